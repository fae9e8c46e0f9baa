/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: an option of a setting. */
package com.microchip.mplab.modules.pcg.core.elements;

public class Option {
    private final String name;
    private final int value;

    public Option(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /** @return the bits this option writes into its setting */
    public int getValue() {
        return value;
    }
}
