/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: a named set of options for a module's registers. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Initializer {
    private String name;
    private String comment = "";
    private final List<RegisterInterface> registers = new ArrayList<>();
    final Map<String, String> options = new LinkedHashMap<>();
    final Map<String, String> additionalSettings = new LinkedHashMap<>();

    public Initializer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** Takes in the register's settings, each at its default option. */
    public void add(RegisterInterface register) {
        registers.add(register);
        for (Setting setting : register.getSettings()) {
            options.put(setting.getName(), setting.getDefaultOption());
        }
    }

    public boolean containsSetting(String setting) {
        return options.containsKey(setting);
    }

    public String getOption(String setting) {
        return options.get(setting);
    }

    /** Sets the option of a setting this initializer holds; others are ignored. */
    public void setOption(String setting, String option) {
        options.replace(setting, option);
    }

    /** Settings are named by their alias on the devices stood in for. */
    public String getOptionByAlias(String alias) {
        return getOption(alias);
    }

    public void setOptionByAlias(String alias, String option) {
        setOption(alias, option);
    }

    public void setAdditionalSetting(String setting, String value) {
        additionalSettings.put(setting, value);
    }

    public String getAdditionalSettingOption(String setting) {
        return additionalSettings.get(setting);
    }

    /** @return each register's name and the value its settings' options give, as hex text such as 0x0A */
    public Map<String, String> getRegisterValues() {
        Map<String, String> values = new LinkedHashMap<>();
        for (RegisterInterface register : registers) {
            int value = 0;
            for (Setting setting : register.getSettings()) {
                value += setting.getRegisterBits(options.get(setting.getName()));
            }
            values.put(register.getName(), String.format("0x%02X", value));
        }
        return values;
    }

    /** @return base, or base followed by the lowest number, that no initializer of the list is named */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        String candidate = base;
        for (int i = 1; isNameUsed(candidate, initializers); i++) {
            candidate = base + i;
        }
        return candidate;
    }

    private static boolean isNameUsed(String name, List<Initializer> initializers) {
        for (Initializer initializer : initializers) {
            if (initializer.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
