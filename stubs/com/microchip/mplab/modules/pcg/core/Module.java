/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: a peripheral module of the device. */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Module {
    private final String moduleName;
    private final ModuleData moduleData;
    private final Map<String, Object> properties = new HashMap<>();
    private final Set<ModuleEventListener> listeners = new LinkedHashSet<>();
    private ModuleMode mode;

    public Module(String moduleName, ModuleData moduleData) {
        this.moduleName = moduleName;
        this.moduleData = moduleData;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ModuleData getModuleData() {
        return moduleData;
    }

    /** @return the mode created for this module, or null */
    public ModuleMode getMode() {
        return mode;
    }

    void setMode(ModuleMode mode) {
        this.mode = mode;
    }

    void addListener(ModuleEventListener listener) {
        listeners.add(listener);
    }

    void removeListener(ModuleEventListener listener) {
        listeners.remove(listener);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /** Sets a configured property and sends moduleChanged to the modes that requested this module. */
    public void setProperty(String name, Object value) {
        Object oldValue = properties.put(name, value);
        for (ModuleEventListener listener : new ArrayList<>(listeners)) {
            listener.moduleChanged(new ModuleEvent(moduleName, name, oldValue, value));
        }
    }
}
