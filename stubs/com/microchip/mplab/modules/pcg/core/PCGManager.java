/*
 * Stand-in for PCG (MPLAB Code Configurator), written from its callers: the host's manager of the device (a
 * PIC18F46K22), its system clock, pins and modules, and the host's actions of generating code and keeping a
 * mode's configuration.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PCGManager {
    /** TMR2's configured property: the Timer2 output / 2, as text such as "7.8125 kHz". */
    public static final String TMR2_FREQUENCY = "frequencychanged";

    private static PCGManager manager;

    private float clockFrequency = 16000000f;
    private final Map<String, Module> modules = new HashMap<>();
    private final List<Pin> pins = Arrays.asList(new Pin("RC3", "SCK1"), new Pin("RC4", "SDI1"), new Pin("RC5", "SDO1"));
    private final List<ModuleMode> listeners = new ArrayList<>();
    private final Set<ModuleMode> generateList = new LinkedHashSet<>();

    public static PCGManager getManager() {
        return manager;
    }

    /** Starts the stand-in fresh with the PIC18F46K22 at 16 MHz: its MSSP1 and TMR2 modules and MSSP1's pins. */
    public static PCGManager start() {
        manager = new PCGManager();
        manager.modules.put("MSSP1", new Module("MSSP1", new ModuleData(
            new Register("SSP1STAT", "SSPSTAT",
                new Setting("SMP", 7, "Sample At Middle", new Option("Sample At Middle", 0), new Option("Sample At End", 1)),
                new Setting("CKE", 6, "Idle to Active", new Option("Active to Idle", 1), new Option("Idle to Active", 0))),
            new Register("SSP1CON1", "SSPCON1",
                new Setting("SSPEN", 5, "disabled", new Option("enabled", 1), new Option("disabled", 0)),
                new Setting("CKP", 4, "Idle:Low, Active:High",
                    new Option("Idle:High, Active:Low", 1), new Option("Idle:Low, Active:High", 0)),
                new Setting("SSPM", 0, "FOSC/4", new Option("FOSC/4", 0), new Option("FOSC/16", 1),
                    new Option("FOSC/64", 2), new Option("TMR2", 3), new Option("FOSC/4_SSPxADD", 10))),
            new Register("SSP1ADD", "SSPADD", new Setting("SSPADD", 0, "0")),
            new Register("SSP1BUF", "SSPBUF"),
            new Register("SSP1CON2", "SSPCON2"),
            new Register("SSP1CON3", "SSPCON3"),
            new Register("SSP1MSK", "SSPMSK"))));
        // Timer2 at reset: Fosc/4, prescaler 1:1, PR2 = 0xFF
        manager.getModule("TMR2").setProperty(TMR2_FREQUENCY, frequencyText(manager.clockFrequency / 4 / 256 / 2));
        return manager;
    }

    /** @return the module of that name; one that the device has no data for is created bare */
    public Module getModule(String name) {
        return modules.computeIfAbsent(name, n -> new Module(n, new ModuleData()));
    }

    public float getClockFrequency() {
        return clockFrequency;
    }

    /** Sets the system clock in Hz and sends clockChanged to the listening modes. */
    public void setClockFrequency(float clockFrequency) {
        this.clockFrequency = clockFrequency;
        for (ModuleMode listener : new ArrayList<>(listeners)) {
            listener.pcgSettingChanged(new PCGEvent("clockChanged"));
        }
    }

    public void addPCGListener(ModuleMode listener) {
        listeners.add(listener);
    }

    public void removePCGListener(ModuleMode listener) {
        listeners.remove(listener);
    }

    public boolean isPinAvailable(String function, Module module) {
        Pin pin = pinServing(function);
        return pin != null && (pin.getOwner() == null || pin.getOwner() == module);
    }

    public Pin requestPin(String function, Module module) {
        Pin pin = pinServing(function);
        pin.assign(module, function);
        return pin;
    }

    public void releasePin(Pin pin) {
        pin.assign(null, null);
    }

    /** The pin manager: hands a pin to a module, which uses it as the function given, telling both modes. */
    public Pin movePin(String pinName, Module module, String function) {
        Pin pin = null;
        for (Pin p : pins) {
            if (p.getName().equals(pinName)) {
                pin = p;
            }
        }
        Module from = pin.getOwner();
        pin.assign(module, function);
        if (from != null && from.getMode() != null) {
            from.getMode().pinDeallocated(pin);
        }
        if (module.getMode() != null) {
            module.getMode().pinAllocated(pin);
        }
        return pin;
    }

    private Pin pinServing(String function) {
        for (Pin pin : pins) {
            if (pin.getFunction().equals(function)) {
                return pin;
            }
        }
        return null;
    }

    public Set<ModuleMode> getGenerateList() {
        return generateList;
    }

    /**
     * Renders the C and header templates of each mode on the generate list into the folder, as
     * {@code <api>.c} and {@code <api>.h}, handing them the API name ({@code api}) and the data model ({@code model}).
     */
    public void generate(File folder) throws IOException {
        Files.createDirectories(folder.toPath());
        for (ModuleMode mode : new ArrayList<>(generateList)) {
            Configuration freemarker = new Configuration(Configuration.VERSION_2_3_34);
            freemarker.setClassForTemplateLoading(mode.getClass(), "/");
            Map<String, Object> data = new HashMap<>();
            String api = mode.getGeneratedAPIName();
            data.put("api", api);
            data.put("model", mode.getDataModel());
            try {
                render(freemarker, mode.getCTemplate(), data, new File(folder, api + ".c"));
                render(freemarker, mode.getHTemplate(), data, new File(folder, api + ".h"));
                mode.codeGenerationSuccessful();
            } catch (IOException | TemplateException e) {
                System.out.println(mode.getModuleName() + ": code generation failed: " + e.getMessage());
                mode.codeGenerationFailed();
            }
        }
    }

    private static void render(Configuration freemarker, String template, Object data, File file)
            throws IOException, TemplateException {
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            freemarker.getTemplate(template).process(data, out);
        }
    }

    /** @return a frequency in Hz as text, such as "7.8125 kHz" */
    public static String frequencyText(double hz) {
        return hz >= 1e6 ? hz / 1e6 + " MHz" : hz >= 1e3 ? hz / 1e3 + " kHz" : hz + " Hz";
    }
}
