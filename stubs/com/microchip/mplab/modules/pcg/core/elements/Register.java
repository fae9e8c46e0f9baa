/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: a register of a module. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.List;

public class Register implements RegisterInterface {
    private final String name;
    private final String alias;
    private final List<Setting> settings;

    public Register(String name, String alias, Setting... settings) {
        this.name = name;
        this.alias = alias;
        this.settings = Arrays.asList(settings);
    }

    public RegisterInterface getRegisterInterface() {
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public List<Setting> getSettings() {
        return settings;
    }
}
