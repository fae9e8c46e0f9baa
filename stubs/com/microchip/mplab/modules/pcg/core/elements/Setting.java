/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: a setting (bit field) of a register. */
package com.microchip.mplab.modules.pcg.core.elements;

public class Setting {
    private final String name;
    private final int position;
    private final String defaultOption;
    private final Option[] options;

    /**
     * @param name the setting's name, which is its alias too on the devices stood in for
     * @param position the bit the setting starts at in its register
     * @param defaultOption the option at reset
     * @param options the options in the device's order; none for a setting that holds a number as decimal text
     */
    public Setting(String name, int position, String defaultOption, Option... options) {
        this.name = name;
        this.position = position;
        this.defaultOption = defaultOption;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public String getDefaultOption() {
        return defaultOption;
    }

    public Option[] getOptionsAsArray() {
        return options.clone();
    }

    /** @return the value the option gives this setting, shifted to its position in the register */
    public int getRegisterBits(String option) {
        int value = options.length == 0 ? Integer.parseInt(option) : 0;
        for (Option o : options) {
            if (o.getName().equals(option)) {
                value = o.getValue();
            }
        }
        return value << position;
    }
}
