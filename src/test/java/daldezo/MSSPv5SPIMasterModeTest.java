/*
 * Tests MSSPv5SPIMasterMode against a PCGManager that is started fresh before each test. Each test
 * opens the mode in the host's order: reloadConfiguration only when a kept configuration is given,
 * then enableMode, additionalActions and getViewer. It then drives the viewer's Swing controls,
 * which the helpers reach by reflection on private field names. Assertions read back the selected
 * Initializer of the MSSPDefaultModel, the frequency label, the claimed pins, the alerts, the
 * generate list and the files rendered into a temporary folder. Each test starts from a 16 MHz
 * clock, with the Timer2 output / 2 at 16e6/4/256/2 = 7.8125 kHz.
 */
package daldezo;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.modules.models.MSSPDefaultModel;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Drives the mode as PCG does, on the stand-in of PCG with the PIC18F46K22, through the viewer's own controls. */
public class MSSPv5SPIMasterModeTest {
    /**
     * These are reassigned by startHost and open; keptConfigurationComesBackInAFreshHost calls
     * both a second time, so afterwards they refer to the second host and mode.
     */
    PCGManager manager;
    Module mssp1;
    MSSPv5SPIMasterMode mode;
    MSSPv5SPIMasterModeViewer viewer;

    /**
     * Holds the generated sources and the saved configuration file; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startHost() {
        // start replaces the static manager, so the mode's calls to PCGManager.getManager reach
        // this host and no state carries over between tests.
        manager = PCGManager.start();
        mssp1 = manager.getModule("MSSP1");
    }

    /** Creates the mode and opens it in the host's order. */
    void open() {
        open(null);
    }

    /**
     * With kept non-null the saved configuration is applied before enableMode, so enabling works
     * on the restored initializers rather than on a default one.
     */
    void open(ReloadModuleData kept) {
        mode = new MSSPv5SPIMasterMode(mssp1);
        if (kept != null) {
            mode.reloadConfiguration(kept);
        }
        mode.enableMode();
        mode.additionalActions();
        // The cast fails with ClassCastException if the mode hands back a different viewer type.
        viewer = (MSSPv5SPIMasterModeViewer) mode.getViewer();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws ReflectiveOperationException {
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // Object has no superclass, so once Object has no such field the
                // NoSuchFieldException is rethrown.
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    MSSPDefaultModel model() {
        return (MSSPDefaultModel) mode.getDataModel();
    }

    Initializer selected() {
        return model().getSelectedInitializer();
    }

    String shownFrequency() throws ReflectiveOperationException {
        return this.<JLabel>field(viewer, "spiFrequency").getText();
    }

    /**
     * setSelectedItem fires the combo's listeners as a user's pick would; the item must equal an
     * entry's text exactly, because a non-editable JComboBox ignores an item it does not hold.
     */
    void choose(String combo, String item) throws ReflectiveOperationException {
        this.<JComboBox<?>>field(viewer, combo).setSelectedItem(item);
    }

    /**
     * setText alone fires no ActionEvent; postActionEvent plays the Enter key, which is what the
     * action listeners on these fields react to.
     */
    void type(String textField, String text) throws ReflectiveOperationException {
        JTextField field = field(viewer, textField);
        field.setText(text);
        field.postActionEvent();
    }

    /**
     * doClick runs the button's action listeners and, on a toggle button, also flips its selected
     * state.
     */
    void click(String button) throws ReflectiveOperationException {
        this.<AbstractButton>field(viewer, button).doClick();
    }

    /**
     * Renders every mode currently on the generate list into the folder, overwriting earlier
     * output, then reads the one file back as UTF-8.
     */
    String generated(String file) throws Exception {
        manager.generate(folder.getRoot());
        return new String(Files.readAllBytes(new File(folder.getRoot(), file).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void opensWithDefaultInitializerAndClaimsPins() throws Exception {
        open();
        assertEquals(1, model().getInitializers().size());
        assertEquals("InitializerDefault", selected().getName());
        assertEquals("FOSC/4", selected().getOptionByAlias("SSPM"));
        assertEquals("4.0 MHz", selected().getAdditionalSettingOption("frequency"));
        assertEquals("4.0 MHz", shownFrequency());
        // This array runs parallel to pins: SCK and SDO are driven by the master, and SDI is an
        // input.
        int[] directions = {Pin.OUTPUT, Pin.OUTPUT, Pin.INPUT};
        String[] pins = {"pinSCK", "pinSDO", "pinSDI"};
        for (int i = 0; i < pins.length; i++) {
            Pin pin = field(mode, pins[i]);
            assertSame(mssp1, pin.getOwner());
            assertEquals(directions[i], pin.getDirection());
        }
        assertTrue(mode.getAlerts().isEmpty());
    }

    @Test
    public void reportsSckAlertWhenAnotherModuleHoldsThePin() throws Exception {
        // RC3 is given to another module before the mode opens, so the mode finds SCK taken: alert
        // id 0 is set and pinSCK stays null.
        manager.movePin("RC3", manager.getModule("Pin Module"), "GPIO");
        open();
        assertEquals("The SCK pin is already used", mode.getAlerts().get(0));
        assertNull(field(mode, "pinSCK"));
    }

    @Test
    public void viewerSettingsReachTheSelectedInitializer() throws Exception {
        open();
        // The combo text "Fosc/16" is stored as option FOSC/16; 16 MHz / 16 = 1.0 MHz.
        choose("spiClock", "Fosc/16");
        assertEquals("FOSC/16", selected().getOptionByAlias("SSPM"));
        assertEquals("1.0 MHz", shownFrequency());
        click("enableSPIMaster");
        assertEquals("enabled", selected().getOption("SSPEN"));

        choose("spiClock", "Fosc/(4*(SSPADD + 1))");
        // 0x1f = 31, giving 16e6 / (4 * (31 + 1)) = 125 kHz.
        type("brgValue", "0x1f");
        assertEquals("FOSC/4_SSPxADD", selected().getOptionByAlias("SSPM"));
        assertEquals("31", selected().getOptionByAlias("SSPADD"));
        assertEquals("125.0 kHz", shownFrequency());
        // 0x1ff = 511 is above the 8-bit range, so the stored value is clamped to 255, which the
        // viewer reports as 0xff.
        type("brgValue", "0x1ff");
        assertEquals("255", selected().getOptionByAlias("SSPADD"));
        assertEquals("0xff", viewer.getSSPADD());
        // Text that is not hex leaves the model at 255, while the viewer's getSSPADD gives 0x0.
        type("brgValue", "fast");
        assertEquals("0x0", viewer.getSSPADD());
        assertEquals("255", selected().getOptionByAlias("SSPADD"));
    }

    @Test
    public void addsRenamesCommentsSelectsAndRemovesInitializers() throws Exception {
        open();
        // Each add appends an initializer named InitializerNew, then InitializerNew1, and selects
        // the newest one, index 2.
        click("addButton");
        click("addButton");
        List<String> names = new ArrayList<>();
        for (Initializer initializer : model().getInitializers()) {
            names.add(initializer.getName());
        }
        assertEquals(Arrays.asList("InitializerDefault", "InitializerNew", "InitializerNew1"), names);
        assertEquals(2, model().getSelectedInitializerIndex());

        type("initializerName", "Fast");
        type("initializerComment", "to the flash memory");
        assertEquals("Fast", selected().getName());
        assertEquals("to the flash memory", selected().getComment());
        assertEquals("Fast", this.<JList<?>>field(viewer, "initializerList").getModel().getElementAt(2));

        // Selecting a row fires the list's selection listener, which makes the mode switch the
        // selected initializer.
        this.<JList<?>>field(viewer, "initializerList").setSelectedIndex(0);
        assertEquals("InitializerDefault", selected().getName());
        // Once index 0 is removed, the initializer that moves into index 0, InitializerNew,
        // becomes selected.
        click("removeButton");
        assertEquals("InitializerNew", selected().getName());
        assertEquals(2, model().getInitializers().size());
    }

    @Test
    public void followsTimer2WhileItIsTheClockSource() throws Exception {
        open();
        // With Timer2 as the clock source the mode requests TMR2, and the SPI clock equals TMR2's
        // property, 7.8125 kHz at reset.
        choose("spiClock", "TMR2 output / 2");
        assertTrue(mode.usesModule("TMR2"));
        assertEquals("7.8125 kHz", shownFrequency());
        // setProperty sends moduleChanged to the mode, which recomputes the frequency of the
        // initializer using Timer2.
        manager.getModule("TMR2").setProperty(PCGManager.TMR2_FREQUENCY, "15.625 kHz");
        assertEquals("15.625 kHz", shownFrequency());
        assertEquals("15.625 kHz", selected().getAdditionalSettingOption("frequency"));
        // The new initializer starts on FOSC/4, so it shows 4.0 MHz and ignores Timer2.
        // Initializer 0 is not selected but still on Timer2, and it takes the 31.25 kHz.
        click("addButton");
        manager.getModule("TMR2").setProperty(PCGManager.TMR2_FREQUENCY, "31.25 kHz");
        assertEquals("4.0 MHz", shownFrequency());
        assertEquals("4.0 MHz", selected().getAdditionalSettingOption("frequency"));
        assertEquals("31.25 kHz", model().getInitializers().get(0).getAdditionalSettingOption("frequency"));

        this.<JList<?>>field(viewer, "initializerList").setSelectedIndex(0);
        // Leaving Timer2 releases TMR2, so the later Timer2 change has no effect: 16 MHz / 64 =
        // 250 kHz.
        choose("spiClock", "Fosc/64");
        assertFalse(mode.usesModule("TMR2"));
        manager.getModule("TMR2").setProperty(PCGManager.TMR2_FREQUENCY, "1.0 kHz");
        assertEquals("250.0 kHz", shownFrequency());
    }

    @Test
    public void systemClockChangeRecomputesSpiClock() throws Exception {
        open();
        choose("spiClock", "Fosc/16");
        choose("clockPolarityCmbBx", "Idle:High, Active:Low");
        click("addButton");
        this.<JList<?>>field(viewer, "initializerList").setSelectedIndex(0);
        // At 8 MHz, initializer 0 (FOSC/16) becomes 500 kHz and initializer 1 (FOSC/4) becomes 2.0
        // MHz. The selection, the clock source and CKP must survive this recomputation.
        manager.setClockFrequency(8000000f);
        assertEquals("500.0 kHz", selected().getAdditionalSettingOption("frequency"));
        assertEquals("500.0 kHz", shownFrequency());
        assertEquals("2.0 MHz", model().getInitializers().get(1).getAdditionalSettingOption("frequency"));
        assertEquals(0, this.<JList<?>>field(viewer, "initializerList").getSelectedIndex());
        assertEquals("FOSC/16", selected().getOptionByAlias("SSPM"));
        assertEquals("Idle:High, Active:Low", selected().getOption("CKP"));
    }

    @Test
    public void pinManagerTakesSdoAndGivesItBack() throws Exception {
        open();
        // Taking RC5 away raises alert id 1 for SDO; handing it back as SDO1 clears that alert and
        // restores pinSDO as the same Pin object, driven as an output.
        manager.movePin("RC5", manager.getModule("Pin Module"), "GPIO");
        assertEquals("The SDO pin is already used", mode.getAlerts().get(1));
        Pin sdo = manager.movePin("RC5", mssp1, "SDO1");
        assertFalse(mode.getAlerts().containsKey(1));
        assertSame(sdo, field(mode, "pinSDO"));
        assertEquals(Pin.OUTPUT, sdo.getDirection());
    }

    @Test
    public void interruptSettingAddsAndRemovesTheSspiSource() {
        open();
        // These events are sent to the mode directly; true adds the SSPI interrupt source and
        // false removes it again.
        mode.viewerChanged(new ViewerEvent("setting", "interrupt", true));
        assertTrue(model().getUseInterrupt());
        mode.viewerChanged(new ViewerEvent("setting", "interrupt", false));
        assertFalse(model().usesInterrupt("SSPI"));
    }

    @Test
    public void cleanUpReleasesPinsAndInterruptSources() {
        open();
        mode.viewerChanged(new ViewerEvent("setting", "interrupt", true));
        mode.cleanUp();
        Module other = manager.getModule("Pin Module");
        // isPinAvailable is true only if a pin has no owner or is owned by the module asked about;
        // these pins belonged to MSSP1, so true shows each was released.
        for (String function : new String[] {"SCK1", "SDO1", "SDI1"}) {
            assertTrue(manager.isPinAvailable(function, other));
        }
        assertFalse(model().usesInterrupt("SSPI"));
        assertFalse(manager.getGenerateList().contains(mode));
    }

    @Test
    public void generatesTheDriverFromTheConfiguration() throws Exception {
        open();
        click("enableSPIMaster");
        choose("spiClock", "Fosc/16");
        String c = generated("spi1.c");
        // SSP1CON1 = 0x21 combines SSPEN (bit 5, 0x20) with SSPM FOSC/16 = 1. SSP1STAT is 0
        // because SMP is at the middle (0) and the default CKE "Idle to Active" is 0.
        assertTrue(c.contains("void spi1_InitializerDefault(void)\n{\n"
            + "    SSP1STAT = 0x00;\n    SSP1CON1 = 0x21;\n    SSP1ADD = 0x00;\n"));
        assertTrue(c.contains("uint8_t spi1_Exchange8bit(uint8_t data)"));
        assertTrue(generated("spi1.h").contains("void spi1_InitializerDefault(void);"));
        // After a successful generate the mode is off the list; changing a setting such as the
        // sample point puts it back.
        assertFalse(manager.getGenerateList().contains(mode));
        click("samplePointEnd");
        assertTrue(manager.getGenerateList().contains(mode));

        mode.viewerChanged(new ViewerEvent("setting", "interrupt", true));
        choose("bufferSizeWrite", "16");
        choose("bufferSizeRead", "32");
        c = generated("spi1.c");
        // Sampling at the end sets SMP, bit 7, giving 0x80.
        assertTrue(c.contains("SSP1STAT = 0x80;"));
        assertTrue(c.contains("static uint8_t spi1_writeBuffer[16];\nstatic uint8_t spi1_readBuffer[32];"));
        assertTrue(c.contains("void spi1_StartStopISR(void)"));
        // The buffer-full handler only appears once the BCLI action is enabled.
        assertFalse(c.contains("BufferFullISR"));
        mode.viewerChanged(new ViewerEvent("action", "BCLI", "enabled"));
        assertTrue(generated("spi1.h").contains("void spi1_BufferFullISR(void);"));
    }

    @Test
    public void keptConfigurationComesBackInAFreshHost() throws Exception {
        open();
        type("initializerComment", "to the flash memory");
        choose("spiClock", "TMR2 output / 2");
        click("addButton");
        type("initializerName", "Fast");
        click("samplePointEnd");
        mode.viewerChanged(new ViewerEvent("setting", "interrupt", true));
        mode.viewerChanged(new ViewerEvent("action", "BCLI", "enabled"));
        choose("bufferSizeWrite", "16");
        choose("bufferSizeRead", "32");
        File kept = folder.newFile();
        // The file written here is read back in a new host, so only what the saved configuration
        // holds can come back.
        mode.getSaveConfiguration().write(kept);
        // Keeps the first host's initializer objects so they can be compared field by field after
        // the reload.
        List<Initializer> before = model().getInitializers();

        startHost();
        open(ReloadModuleData.read(kept));
        List<Initializer> after = model().getInitializers();
        assertEquals(2, after.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(before.get(i).getName(), after.get(i).getName());
            assertEquals(before.get(i).getComment(), after.get(i).getComment());
            for (String setting : new String[] {"SMP", "CKE", "SSPEN", "CKP", "SSPM", "SSPADD"}) {
                assertEquals(before.get(i).getOption(setting), after.get(i).getOption(setting));
            }
            assertEquals(before.get(i).getAdditionalSettingOption("frequency"),
                after.get(i).getAdditionalSettingOption("frequency"));
        }
        assertEquals("Fast", after.get(1).getName());
        assertEquals("Sample At End", after.get(1).getOption("SMP"));
        assertEquals("16", model().getWriteBufferSize());
        assertEquals("32", model().getReadBufferSize());
        assertTrue(model().getUseInterrupt());
        assertTrue(model().usesInterrupt("BCLI"));
        assertSame(mssp1, this.<Pin>field(mode, "pinSDI").getOwner());
        // Initializer 0 was left on Timer2, so reloading must request TMR2 again in the new host.
        assertTrue(mode.usesModule("TMR2"));
    }

    @Test
    public void showsTheSpiModeOfTheChosenPolarityAndEdge() throws Exception {
        open();
        // Each row gives CKP, CKE and the SPI mode number expected. With CKE "Active to Idle" = 1,
        // CKP 0 gives mode 0 and CKP 1 gives mode 2; with CKE 0 they give modes 1 and 3.
        String[][] polarityEdgeMode = {
            {"Idle:Low, Active:High", "Active to Idle", "0"},
            {"Idle:Low, Active:High", "Idle to Active", "1"},
            {"Idle:High, Active:Low", "Active to Idle", "2"},
            {"Idle:High, Active:Low", "Idle to Active", "3"}};
        for (String[] row : polarityEdgeMode) {
            choose("clockPolarityCmbBx", row[0]);
            choose("clockEdgeCmbBx", row[1]);
            assertEquals(row[0] + " / " + row[1], row[2], this.<JLabel>field(viewer, "spiMode1").getText());
        }
    }

    @Test
    public void keepsTheSpiClockOfANewClockSourceAcrossInitializers() throws Exception {
        open();
        choose("spiClock", "Fosc/16");
        click("addButton");
        // Returning to initializer 0 must show the 1.0 MHz it got from Fosc/16, not the 4.0 MHz of
        // the initializer just added.
        this.<JList<?>>field(viewer, "initializerList").setSelectedIndex(0);
        assertEquals("1.0 MHz", shownFrequency());
        assertEquals("1.0 MHz", selected().getAdditionalSettingOption("frequency"));
    }
}
