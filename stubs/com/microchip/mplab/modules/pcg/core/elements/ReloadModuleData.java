/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: a kept configuration, read back for a mode. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReloadModuleData {
    private final List<ReloadedInitializer> initializers = new ArrayList<>();
    private final Map<String, String> otherSettings = new HashMap<>();

    /** Reads a file that {@link SaveConfigurationData#write(File)} wrote. */
    public static ReloadModuleData read(File file) throws IOException {
        ReloadModuleData data = new ReloadModuleData();
        ReloadedInitializer initializer = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", 3);
            String rest = line.substring(line.indexOf('\t') + 1);
            switch (fields[0]) {
                case "initializer":
                    initializer = new ReloadedInitializer(rest);
                    data.initializers.add(initializer);
                    break;
                case "comment":
                    initializer.comment = rest;
                    break;
                case "option":
                    initializer.options.put(fields[1], fields[2]);
                    break;
                case "additional":
                    initializer.additionalSettings.put(fields[1], fields[2]);
                    break;
                case "setting":
                    data.otherSettings.put(fields[1], fields[2]);
                    break;
                default:
                    throw new IOException("Not a kept configuration line: " + line);
            }
        }
        return data;
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        return initializers.iterator();
    }

    public String getOtherSettingOption(String name) {
        return otherSettings.get(name);
    }

    public static class ReloadedInitializer {
        private final String name;
        private String comment = "";
        private final Map<String, String> options = new LinkedHashMap<>();
        private final Map<String, String> additionalSettings = new LinkedHashMap<>();

        ReloadedInitializer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public Iterator<String> getSettings() {
            return options.keySet().iterator();
        }

        public String getOption(String setting) {
            return options.get(setting);
        }

        public Iterator<String> getAdditionalSettings() {
            return additionalSettings.keySet().iterator();
        }

        public String getAdditionalSetting(String setting) {
            return additionalSettings.get(setting);
        }
    }
}
