/*
 * Example: does the host's part, that PCG (MPLAB Code Configurator) does, to start the SPI master mode on the
 * stand-in of PCG in stubs/, and shows its viewer in a window with the host's clock, Timer2 and interrupt settings.
 */
package daldezo;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Example {
    /** @param args the folder to generate into and keep the configuration in, by default "generated" */
    public static void main(String[] args) throws IOException {
        // Uses the first argument as the output folder, or "generated" relative to the working
        // directory when no argument is given.
        File folder = new File(args.length > 0 ? args[0] : "generated");
        File kept = new File(folder, "MSSP1.config");
        PCGManager manager = PCGManager.start();
        MSSPv5SPIMasterMode mode = new MSSPv5SPIMasterMode(manager.getModule("MSSP1"));
        // Reloads only when the saved configuration exists as a regular file; on a first run the
        // mode starts from whatever the manager's module holds.
        if (kept.isFile()) {
            mode.reloadConfiguration(ReloadModuleData.read(kept));
            System.out.println("Reloaded the configuration kept in " + kept);
        }
        // The window is built on the Swing event thread, so enableMode, additionalActions and
        // every listener below run there too.
        EventQueue.invokeLater(() -> show(manager, mode, folder, kept));
    }

    private static void show(PCGManager manager, MSSPv5SPIMasterMode mode, File folder, File kept) {
        mode.enableMode();
        mode.additionalActions();

        // %.0f rounds the clock to whole hertz, so 16000000.4 shows as "16000000".
        JTextField clock = new JTextField(String.format("%.0f", manager.getClockFrequency()), 9);
        // Fires when Enter is pressed; text that is not a number makes Float.parseFloat throw
        // NumberFormatException before setClockFrequency is called, so the clock is left
        // unchanged.
        clock.addActionListener(e -> manager.setClockFrequency(Float.parseFloat(clock.getText())));
        Module timer2 = manager.getModule("TMR2");
        JTextField timer2Output = new JTextField(timer2.getProperty(PCGManager.TMR2_FREQUENCY).toString(), 9);
        // The field's text is handed to the module as a string, without parsing.
        timer2Output.addActionListener(e -> timer2.setProperty(PCGManager.TMR2_FREQUENCY, timer2Output.getText()));
        JCheckBox interrupt = new JCheckBox("MSSP1 interrupt", mode.getDataModel().usesInterrupt("SSPI"));
        // Each toggle sends the box's new state to the mode as a viewer event.
        interrupt.addActionListener(e -> mode.viewerChanged(new ViewerEvent("setting", "interrupt", interrupt.isSelected())));
        JButton generate = new JButton("Generate");
        generate.addActionListener(e -> {
            // Read before generate runs, so the message reports whether the mode was queued before
            // this run.
            boolean pending = manager.getGenerateList().contains(mode);
            try {
                manager.generate(folder);
                // Runs only if generate did not throw; an IOException from either call skips to
                // the message below.
                mode.getSaveConfiguration().write(kept);
                System.out.println((pending ? "Generated spi1.c and spi1.h in " + folder : "Nothing new to generate")
                    + "; kept the configuration in " + kept);
            } catch (IOException ex) {
                System.out.println("Could not write to " + folder + ": " + ex.getMessage());
            }
        });

        JPanel host = new JPanel();
        host.add(new JLabel("System clock (Hz)"));
        host.add(clock);
        host.add(new JLabel("TMR2 output / 2"));
        host.add(timer2Output);
        host.add(interrupt);
        host.add(generate);
        JFrame frame = new JFrame("MSSP1 SPI master on the PCG stand-in");
        frame.add(host, BorderLayout.NORTH);
        frame.add(mode.getViewer(), BorderLayout.CENTER);
        // Closing disposes the window instead of exiting, and windowClosed then lets the mode
        // clean up.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                mode.cleanUp();
            }
        });
        // Sizes the window to the preferred sizes of the host row and the viewer.
        frame.pack();
        frame.setVisible(true);
    }
}
