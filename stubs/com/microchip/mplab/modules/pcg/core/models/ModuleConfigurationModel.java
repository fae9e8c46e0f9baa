/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: a mode's data model, holding its interrupt sources. */
package com.microchip.mplab.modules.pcg.core.models;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModuleConfigurationModel {
    /** Interrupt source, such as SSPI, and the name of the function that handles it. */
    private final Map<String, String> interruptSources = new LinkedHashMap<>();

    public void addInterruptSource(String source, String functionName) {
        interruptSources.put(source, functionName);
    }

    public void removeInterruptSource(String source) {
        interruptSources.remove(source);
    }

    public void removeAllInterruptSources() {
        interruptSources.clear();
    }

    public boolean usesInterrupt(String source) {
        return interruptSources.containsKey(source);
    }
}
