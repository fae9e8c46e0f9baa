/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: the configuration a mode keeps in the project. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SaveConfigurationData {
    private final List<Initializer> initializers;
    private final Map<String, String> settings = new LinkedHashMap<>();

    public SaveConfigurationData(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    public void addSetting(String name, String value) {
        settings.put(name, value);
    }

    /**
     * Writes the configuration as plain text, a line each: {@code initializer <name>}, {@code comment <text>},
     * {@code option <setting> <option>}, {@code additional <setting> <value>} and {@code setting <name> <value>},
     * the fields separated by tabs. {@link ReloadModuleData#read(File)} reads it back.
     */
    public void write(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Initializer initializer : initializers) {
            text.append("initializer\t").append(initializer.getName()).append('\n');
            text.append("comment\t").append(initializer.getComment()).append('\n');
            append(text, "option", initializer.options);
            append(text, "additional", initializer.additionalSettings);
        }
        append(text, "setting", settings);
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void append(StringBuilder text, String kind, Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(kind).append('\t').append(entry.getKey()).append('\t').append(entry.getValue()).append('\n');
        }
    }
}
