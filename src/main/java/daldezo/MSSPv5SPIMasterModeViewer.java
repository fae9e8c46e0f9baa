/*
 * Builds a Swing settings panel for an MSSP SPI peripheral and routes its settings between the
 * host and the user. The panel covers the enable bit, the input sample point, clock polarity and
 * edge, the clock source and an SSPADD divider, plus buffer-size and interrupt controls that stay
 * hidden. The constructor builds the widgets through initComponents, fills the polarity list and
 * installs a verifier on the divider field. The host then pushes stored values in through
 * displayCurrentInitializerSettings and the setters. In the other direction, each listener turns
 * its widget into a name and value (SSPEN, SMP, CKP, CKE, SSPM, or an action name) and passes it
 * to the inherited fireViewerEvent. The clockEdge and clockPolarity fields are shared between the
 * combo listeners and displayMSSPSPIMode, which turns them into the SPI mode number shown on the
 * label.
 */
package daldezo;

import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class MSSPv5SPIMasterModeViewer extends com.microchip.mplab.modules.pcg.core.ModeContainer{
    Color unpressed;
    
    public static final String INTERRUPT_CHANGED = "interrupt";
    /**
     * Inclusive bounds applied by the divider field's verifier: parsed values below 0 are raised
     * to 0, and values above 0xFF (255) are lowered to 255.
     */
    public static final int MAX_BAUD_VALUE = 0xFF;
    public static final int MIN_BAUD_VALUE = 0;
    public static final int MIN_BUFFER_SIZE = 1;
    public static final int MAX_BUFFER_SIZE = 999;
    
    /**
     * These five labels must match the spiClock model entries in initComponents character for
     * character. spiClockItemStateChanged compares the selected text against them, and
     * displayCurrentInitializerSettings selects items by them, so a mismatch would send every
     * unmatched choice down the SSPADD branch.
     */
    public final String SPI_SSPM_FOSC_4                    = "Fosc/4";
    public final String SPI_SSPM_FOSC_16                   = "Fosc/16";
    public final String SPI_SSPM_FOSC_64                   = "Fosc/64";
    public final String SPI_SSPM_FOSC_TMR2_2               = "TMR2 output / 2";
    public final String SPI_SSPM_FOSC_SSPADD               = "Fosc/(4*(SSPADD + 1))";

    /**
     * Holds a 0/1 bit set by clockEdgeCmbBxItemStateChanged as the inverse of the combo index.
     * Index 0 gives 1 and index 1 gives 0. displayMSSPSPIMode reads it.
     */
    private int clockEdge              = 0;
    /**
     * Holds a 0/1 bit set by clockPolarityCmbBxItemStateChanged, also inverted from the combo
     * index (index 0 gives 1). displayMSSPSPIMode pairs it with clockEdge to pick the mode number.
     */
    private int clockPolarity          = 0;

    /**
     * Mode text last computed by displayMSSPSPIMode. With both bits at their starting value of 0
     * it becomes "1" the first time that method runs.
     */
    private String toDisplay;
    
    /**
     * The arguments clock and baudValue are accepted but not read here. The edge Setting backs its
     * combo through a model, whereas the polarity options are copied in as plain names.
     */
    public MSSPv5SPIMasterModeViewer(List<Initializer> initList, Setting clock, Setting baudValue,
            boolean spiMode, Option[] clkPolarity, Setting clkEdge, String writebuffer, String readbuffer) {
        //INITIALIZE GUI COMPONENTS AND LISTENERS
        initComponents();
        // initComponents has to run first, because every line after it uses widgets that it
        // creates.
        super.relayout();
        super.setInitializers(initList);
        // If the look-and-feel defaults have no value for this key, color is null, and Swing then
        // lets both panels inherit their parent's background.
        Color color = (Color) UIManager.getDefaults().get ( "PCG.backgroundColor" );
        this.setBackground(color);
        this.settings.setBackground(color);
        this.clockEdgeCmbBx.setModel(new SettingComboBoxModel(clkEdge));
        //add the SPI Clock Polarity option settings to the dropdown box
        for (int i = 0; i < (clkPolarity.length); i++) {
            // Only polarity options whose names contain neither "Clock Enable" nor "Clock Stretch"
            // are offered. The combo's index order therefore follows the filtered order, which
            // clockPolarityCmbBxItemStateChanged relies on when it maps index 0 and index 1 to
            // bits.
            if (!clkPolarity[i].getName().contains("Clock Enable") && !clkPolarity[i].getName().contains("Clock Stretch"))
              this.clockPolarityCmbBx.addItem(clkPolarity[i].getName());
        }
        // Parses the divider text as hex if it contains "0x", otherwise as decimal, then clamps
        // and rewrites it as lowercase hex. For example, "0x1A" becomes 26 and is shown as "0x1a",
        // "300" is clamped and shown as "0xff", and "-5" becomes "0x0". Only a successful parse
        // fires baudratechanged with the integer value.
        this.brgValue.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent jc) {
                JTextField tf = (JTextField) jc;
                String newValue = tf.getText();
                int value;
                try {
                    // Uses contains rather than a prefix test, so for text like "10x5" the two
                    // characters after the first two are parsed and fail. Upper-case "0X1A" falls
                    // to the decimal branch and fails as well.
                    if (newValue.contains("0x")) {
                        // The hex value is turned back into a decimal string so that both branches
                        // leave newValue in the same form for the single parse below.
                        newValue = Integer.toString(Integer.parseInt(newValue.substring(2), 16));
                    }
                    else {
                        newValue = Integer.toString(Integer.parseInt(newValue));
                    }
                    value = Integer.parseInt(newValue);
                    if (value < MIN_BAUD_VALUE) {
                        value = MIN_BAUD_VALUE;
                    } else if (value > MAX_BAUD_VALUE) {
                        value = MAX_BAUD_VALUE;
                    }
                    brgValue.setText("0x" + Integer.toHexString(value));
                } catch (NumberFormatException e) {
                    value = MIN_BAUD_VALUE;
                    brgValue.setText("0x" + Integer.toHexString(value));
                    return false;
                }
                fireViewerEvent("action", "baudratechanged", value);
                return true;
            }
        });
        // Selects the stored buffer sizes. A value that is not one of "8", "16", "32" or "64"
        // leaves the previous selection in place under the default combo model.
        bufferSizeWrite.setSelectedItem(writebuffer);
        bufferSizeRead.setSelectedItem(readbuffer);
        // Sets the enabled state of the buffer controls, which are then hidden along with the
        // interrupt checkbox. Their enabled state still changes through setSpiModeInt and the
        // interrupt handler.
        setSpiModeInt(spiMode);
        this.interruptEnable.setVisible(false);
        this.readBufferSize.setVisible(false);
        this.writeBufferSize.setVisible(false);
        this.bytesRead.setVisible(false);
        this.bytesWrite.setVisible(false);
        this.bufferSizeRead.setVisible(false);
        this.bufferSizeWrite.setVisible(false);
    }
    
    /**
     * Called to ensure the state of the viewer matches current init selection
     * 
     * @param selectedInitializer index of the initializer to select
     * @param spiEnable String to determine if MSSP is enabled
     * @param samplePoint String value to determine which option is selected for the input data sample point
     * @param spiClkPol String value to determine which option is selected for the SPI Clock Polarity setting
     * @param spiClkEdge String value to determine which option is selected for the SPI Clock Edge
     * @param clockInput String value to determine which option is used as the clock source
     * @param baudrate String value for the current baudrate reload value 
     * @param frequency String value for the resulting SPI clock frequency
     */    
    public void displayCurrentInitializerSettings(int selectedInitializer, String spiEnable, String samplePoint, String spiClkPol, String spiClkEdge, String clockInput,
            String baudrate, String frequency) {
        super.setSelectedInitializer(selectedInitializer);
        // Only the exact string "enabled" ticks the box; any other value clears it.
        if (spiEnable.equals("enabled")) this.enableSPIMaster.setSelected(true);
        else this.enableSPIMaster.setSelected(false);
        // Any value other than "Sample At End" falls back to the Middle button. The two buttons
        // share groupSamplePoint, so selecting one deselects the other.
        if (samplePoint.equals("Sample At End")) this.samplePointEnd.setSelected(true);
        else this.samplePointMiddle.setSelected(true);
        // Both combos are selected by item text, so the strings passed in must equal the displayed
        // option names.
        this.clockEdgeCmbBx.setSelectedItem(spiClkEdge);
        this.clockPolarityCmbBx.setSelectedItem(spiClkPol);
        // The mode label is recomputed from the clockEdge and clockPolarity fields as they stand
        // after the selections above. The label is refreshed here and nowhere else in the shown
        // code.
        displayMSSPSPIMode();
        // Scales the system clock frequency into a display range. For example, 32000000 becomes 32
        // with " MHz", 500 stays 500 with " Hz", and anything at or above 1e9 leaves the suffix
        // null.
        double freq = PCGManager.getManager().getClockFrequency();
        String suffix;
        if (freq < 1000) {
            suffix = " Hz";
        } else if (freq < 1000000) {
            suffix = " kHz";
            freq /= 1000;
        } else if (freq < 1000000000) {
            suffix = " MHz";
            freq /= 1000000;
        } else {
            suffix = null;
        }
        // The stored divider is treated as decimal. For example, "18" is shown as "0x12". Text
        // that is not a decimal integer makes Integer.parseInt throw here.
        this.brgValue.setText("0x" + Integer.toHexString(Integer.parseInt(baudrate)));
        // The frequency text is shown exactly as given; no scaling is applied to it.
        this.spiFrequency.setText(frequency);
        // Maps the register-style names back to the display labels. An unrecognised clockInput
        // leaves spiClock unchanged. A changed selection runs spiClockItemStateChanged, which
        // sends an SSPM event and toggles the divider controls to match.
        if (clockInput.equals("FOSC/4")) this.spiClock.setSelectedItem(SPI_SSPM_FOSC_4);
        else if (clockInput.equals("FOSC/16")) this.spiClock.setSelectedItem(SPI_SSPM_FOSC_16);
        else if (clockInput.equals("FOSC/64")) this.spiClock.setSelectedItem(SPI_SSPM_FOSC_64);
        else if (clockInput.equals("TMR2")) this.spiClock.setSelectedItem(SPI_SSPM_FOSC_TMR2_2);
        else if (clockInput.equals("FOSC/4_SSPxADD")) this.spiClock.setSelectedItem(SPI_SSPM_FOSC_SSPADD);
    }
    
    /**
     * Figures out the SPI mode from the current clock edge and clock polarity
     * and displays it on the left panel of the mode viewer.
     */
    void displayMSSPSPIMode() {
        // Mode numbers by polarity bit and edge bit: (0,1) gives "0", (0,0) gives "1", (1,1) gives
        // "2" and (1,0) gives "3". Values other than 0 or 1 would leave toDisplay as it was.
        if (clockPolarity == 0) {
            if (clockEdge == 1) {
                toDisplay = "0";
            } else if (clockEdge == 0) {
                toDisplay = "1";
            }
        } else if (clockPolarity == 1) {
            if (clockEdge == 0) {
                toDisplay = "3";
            } else if (clockEdge == 1) {
                toDisplay = "2";
            }
        }
        this.spiMode1.setText(toDisplay);
    }
    
    /**
     * Enables or disables the buffer size controls used in interrupt mode
     * @param mode true to enable the buffer size controls
     */
    public void setSpiModeInt(boolean mode) {
        // Moves the six buffer-size widgets (labels, byte captions and combos) together, so they
        // are either all enabled or all disabled.
        if (mode == true) {
            this.writeBufferSize.setEnabled(true);this.bytesWrite.setEnabled(true);
            this.readBufferSize.setEnabled(true);this.bytesRead.setEnabled(true);
            this.bufferSizeWrite.setEnabled(true);this.bufferSizeRead.setEnabled(true);
        } else {
            this.writeBufferSize.setEnabled(false);this.bytesWrite.setEnabled(false);
            this.readBufferSize.setEnabled(false);this.bytesRead.setEnabled(false);
            this.bufferSizeWrite.setEnabled(false);this.bufferSizeRead.setEnabled(false);
        }
    }
    
    /** 
     * Gets the String value for the Baudrate box in the SPI section of the UI
     * @return String value inputed into the baudrate box 
     */
    public String getBaudrateValue() {
        // An empty field is reported as "0". Otherwise the raw text is returned, normally in the
        // "0x.." form that the verifier writes, so callers must handle the hex prefix.
        String val = this.brgValue.getText();
        if (val.isEmpty()) {
            return "0";
        } else {
            return val;
        }
    }
    
    /** 
     * Sets the input frequency value for the SPI modes.  
     * @param freq to be set for the input frequency 
     */
    public void setFrequency(String freq) {
        this.spiFrequency.setText(freq);
    }
    
    /** 
     * Sets the initial read buffer size for the SPI configuration 
     * @param buffer the size to select in the combo box bufferSizeRead
     */
    public void setReadBuffer(String buffer) {       
        this.bufferSizeRead.setSelectedItem(buffer);
    }
    
    /** 
     * Sets the initial write buffer size for the SPI configuration 
     * @param buffer the size to select in the combo box bufferSizeWrite
     */
    public void setWriteBuffer(String buffer) {
        this.bufferSizeWrite.setSelectedItem(buffer);
    }
    
    /** 
     * Gets the current read buffer size that is selected by the user 
     * @return String the size selected in the combo box bufferSizeRead
     */
    public String getReadBuffer() {
        // Returns the selected entry's text, such as "16". The value comes straight from the combo
        // and does not go through the buffer-size event.
        return this.bufferSizeRead.getSelectedItem().toString();
    }
    
    /** 
     * Gets the current write buffer size that is selected by the user. 
     * @return String the size selected in the combo box bufferSizeWrite
     */
    public String getWriteBuffer() {
        return this.bufferSizeWrite.getSelectedItem().toString();
    }
    
    /**
     * Returns the display label, such as "Fosc/64", rather than the register-style name that is
     * sent in SSPM events.
     */
    public String getClockOption() {
        return this.spiClock.getSelectedItem().toString();
    }
    
    /** 
     * Enables SSPADD input for the UI
     * @param enable
     */
    public void enableSSPADD(boolean enable) {
        // Enables or disables the divider field together with its caption and the two range labels
        // showing 0x00 and 0xff, keeping all four in step.
        this.brgValue.setEnabled(enable);
        this.jLabel8.setEnabled(enable);
        this.jLabel9.setEnabled(enable);
        this.jLabel10.setEnabled(enable);
    }
    
    /** 
     * Sets the String value for the Baudrate box in the SPI section of the UI
     * @param value value to put into the baudrate box 
     */
    public void setSSPADD(String value) {
        // Writes the text directly, without going through the verifier, so nothing is clamped or
        // reformatted and no baudratechanged event is fired.
        this.brgValue.setText(value);
    }
    
    /** 
     * Gets the String value for the Baudrate box in the SPI section of the UI
     * @return String value inputed into the baudrate box 
     */
    public String getSSPADD() {
        // Unlike getBaudrateValue, this returns the field text unchanged, even when it is empty.
        return this.brgValue.getText();
    }
    
    @Override
    protected void cleanUp() {
        // The superclass cleanup runs before the child widgets are removed from this container.
        super.cleanUp();
        this.removeAll();
    }
            
    /**
     * Creates every widget, wires each listener to its handler, and lays them out with
     * GroupLayout. The settings panel holds the enable and sample-point row above the SPI Mode and
     * SPI Clock panels. The buffer and interrupt row sits below the settings panel.
     */
    private void initComponents() {

        groupSpiEnable = new javax.swing.ButtonGroup();
        groupSamplePoint = new javax.swing.ButtonGroup();
        groupClockEdge = new javax.swing.ButtonGroup();
        groupClockPolarity = new javax.swing.ButtonGroup();
        spiMode = new javax.swing.ButtonGroup();
        settings = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        samplePointMiddle = new javax.swing.JRadioButton();
        samplePointEnd = new javax.swing.JRadioButton();
        enableSPIMaster = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        jLabel13 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        clockEdgeCmbBx = new com.microchip.mplab.modules.pcg.core.ui.WideComboBox();
        clockPolarityCmbBx = new com.microchip.mplab.modules.pcg.core.ui.WideComboBox();
        jLabel14 = new javax.swing.JLabel();
        spiMode1 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        spiClock = new com.microchip.mplab.modules.pcg.core.ui.WideComboBox();
        jLabel7 = new javax.swing.JLabel();
        brgValue = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        spiFrequency = new javax.swing.JLabel();
        writeBufferSize = new javax.swing.JLabel();
        bytesWrite = new javax.swing.JLabel();
        readBufferSize = new javax.swing.JLabel();
        bytesRead = new javax.swing.JLabel();
        bufferSizeWrite = new javax.swing.JComboBox<String>();
        bufferSizeRead = new javax.swing.JComboBox<String>();
        interruptEnable = new javax.swing.JCheckBox();

        // Draws a one-pixel black line on the left, bottom and right sides only; the top side is
        // left open.
        settings.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 1, 1, 1, new java.awt.Color(0, 0, 0)));
        settings.setMaximumSize(new java.awt.Dimension(370, 376));

        jLabel3.setText("Input Data Sampled at");

        groupSamplePoint.add(samplePointMiddle);
        // Middle is the default sample point until displayCurrentInitializerSettings selects
        // otherwise.
        samplePointMiddle.setSelected(true);
        samplePointMiddle.setText("Middle");
        samplePointMiddle.setToolTipText("SPI Data Input Sample");
        samplePointMiddle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                samplePointMiddleActionPerformed(evt);
            }
        });

        groupSamplePoint.add(samplePointEnd);
        samplePointEnd.setText("End");
        samplePointEnd.setToolTipText("SPI Data Input Sample");
        samplePointEnd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                samplePointEndActionPerformed(evt);
            }
        });

        enableSPIMaster.setText("Enable SPI ");
        enableSPIMaster.setBorder(null);
        enableSPIMaster.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        enableSPIMaster.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableSPIMasterActionPerformed(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("SPI Mode"));

        jLabel13.setText("Clock Polarity");

        jLabel4.setText("Clock Edge");

        // No state-change filter is applied here, unlike the spiClock listener, so this handler
        // runs on both deselect and select events.
        clockEdgeCmbBx.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                clockEdgeCmbBxItemStateChanged(evt);
            }
        });

        clockPolarityCmbBx.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                clockPolarityCmbBxItemStateChanged(evt);
            }
        });
        // This action listener is registered next to the item listener, but the polarity bit and
        // the CKP event come only from the item listener.
        clockPolarityCmbBx.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clockPolarityCmbBxActionPerformed(evt);
            }
        });

        jLabel14.setText("SPI Mode");

        // Starting text for the mode label, shown until displayMSSPSPIMode first writes to it.
        spiMode1.setText("0");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel13)
                        .addGap(18, 18, 18)
                        .addComponent(clockPolarityCmbBx, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4)
                            .addComponent(jLabel14))
                        .addGap(30, 30, 30)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(spiMode1, javax.swing.GroupLayout.PREFERRED_SIZE, 127, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 18, Short.MAX_VALUE))
                            .addComponent(clockEdgeCmbBx, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addGap(9, 9, 9))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel13)
                    .addComponent(clockPolarityCmbBx, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(clockEdgeCmbBx, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(spiMode1))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("SPI Clock"));

        // The entry order and text must stay in step with the SPI_SSPM_* fields. The fifth entry
        // is the only one that enables the divider field.
        spiClock.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Fosc/4", "Fosc/16", "Fosc/64", "TMR2 output / 2", "Fosc/(4*(SSPADD + 1))" }));
        spiClock.setToolTipText("select the SPI clock input");
        spiClock.setPrototypeDisplayValue("Fosc/4");
        // Listens for item events so that programmatic selections from
        // displayCurrentInitializerSettings also reach the handler.
        spiClock.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                spiClockItemStateChanged(evt);
            }
        });

        jLabel7.setText("Clock Source");

        brgValue.setHorizontalAlignment(JTextField.CENTER);
        brgValue.setToolTipText("SSPADD register value");
        // The divider field and its three labels start disabled. enableSSPADD turns them on only
        // while the SSPADD-based clock is selected.
        brgValue.setEnabled(false);
        brgValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                brgValueActionPerformed(evt);
            }
        });

        jLabel8.setText("Clock Divider");
        jLabel8.setEnabled(false);

        // The Unicode escape renders a less-than-or-equal sign, so the two labels frame the field
        // as 0x00 ≤ value ≤ 0xff, matching MIN_BAUD_VALUE and MAX_BAUD_VALUE.
        jLabel9.setText("0x00 \u2264");
        jLabel9.setEnabled(false);

        jLabel10.setText("\u2264 0xff");
        jLabel10.setEnabled(false);

        jLabel11.setText("SPI Clock");

        spiFrequency.setText(" ");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel8)
                        .addGap(24, 24, 24)
                        .addComponent(jLabel9))
                    .addComponent(jLabel11)
                    .addComponent(jLabel7))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(brgValue)
                            .addComponent(spiClock, javax.swing.GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel10))
                    .addComponent(spiFrequency, javax.swing.GroupLayout.PREFERRED_SIZE, 98, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(spiClock, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(brgValue, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9)
                    .addComponent(jLabel10))
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel11)
                    .addComponent(spiFrequency))
                .addGap(0, 10, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout settingsLayout = new javax.swing.GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setHorizontalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(enableSPIMaster)
                        .addGap(43, 43, 43)
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(samplePointMiddle)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(samplePointEnd))
                    .addGroup(settingsLayout.createSequentialGroup()
                        .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)
                        .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        settingsLayout.setVerticalGroup(
            settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(settingsLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(enableSPIMaster)
                    .addComponent(jLabel3)
                    .addComponent(samplePointMiddle)
                    .addComponent(samplePointEnd))
                .addGap(10, 10, 10)
                .addGroup(settingsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10))
        );

        writeBufferSize.setText("Write Buffer Size:");

        bytesWrite.setText("bytes");

        readBufferSize.setText("Read Buffer Size:");

        bytesRead.setText("bytes");

        // Both buffer combos offer the same four sizes as strings, and the getters and events pass
        // the chosen string on unchanged.
        bufferSizeWrite.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "8", "16", "32", "64" }));
        bufferSizeWrite.setToolTipText("Select the size of the SPI write buffer in bytes");
        bufferSizeWrite.setBorder(null);
        // The prototype value sizes the combo to the widest entry without scanning the model.
        bufferSizeWrite.setPrototypeDisplayValue("64");
        bufferSizeWrite.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                bufferSizeWriteItemStateChanged(evt);
            }
        });

        bufferSizeRead.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "8", "16", "32", "64" }));
        bufferSizeRead.setToolTipText("Select the size of the SPI read buffer in bytes");
        bufferSizeRead.setBorder(null);
        bufferSizeRead.setPrototypeDisplayValue("64");
        bufferSizeRead.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                bufferSizeReadItemStateChanged(evt);
            }
        });

        interruptEnable.setText("Enable SPI Interrupt");
        interruptEnable.setBorder(null);
        interruptEnable.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        interruptEnable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                interruptEnableActionPerformed(evt);
            }
        });

        // The top-level layout is installed on the container returned by getIt(). The settings
        // panel fills the width, and the interrupt and buffer row sits beneath it.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(interruptEnable)
                .addGap(25, 25, 25)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(readBufferSize)
                    .addComponent(writeBufferSize))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(bufferSizeRead, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(bufferSizeWrite, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bytesRead))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(bytesWrite)))
                .addGap(0, 0, Short.MAX_VALUE))
            .addComponent(settings, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(settings, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(readBufferSize)
                    .addComponent(bytesRead)
                    .addComponent(bufferSizeRead, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(interruptEnable))
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(writeBufferSize)
                    .addComponent(bytesWrite)
                    .addComponent(bufferSizeWrite, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void samplePointMiddleActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_samplePointMiddleActionPerformed
        // Each sample-point button sends the SMP setting with the same strings that
        // displayCurrentInitializerSettings recognises, so a value sent here reads back to the
        // same button.
        fireViewerEvent("setting", "SMP", "Sample At Middle");
    }//GEN-LAST:event_samplePointMiddleActionPerformed

    private void samplePointEndActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_samplePointEndActionPerformed
        fireViewerEvent("setting", "SMP", "Sample At End");
    }//GEN-LAST:event_samplePointEndActionPerformed

    private void brgValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_brgValueActionPerformed
        // Pressing Enter runs the same verifier that runs on focus loss, so the text is clamped
        // and baudratechanged is fired without leaving the field. The boolean result is discarded.
        brgValue.getInputVerifier().verify(brgValue);
    }//GEN-LAST:event_brgValueActionPerformed

    private void enableSPIMasterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_enableSPIMasterActionPerformed
        // Sends SSPEN as "enabled" or "disabled", the same pair of strings that
        // displayCurrentInitializerSettings tests when restoring the checkbox.
        fireViewerEvent("setting", "SSPEN", (enableSPIMaster.isSelected()) ? "enabled" : "disabled");
    }//GEN-LAST:event_enableSPIMasterActionPerformed

    private void clockPolarityCmbBxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clockPolarityCmbBxActionPerformed
        
    }//GEN-LAST:event_clockPolarityCmbBxActionPerformed

    private void spiClockItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_spiClockItemStateChanged
        // Swing sends a deselect event for the old item and a select event for the new one.
        // Filtering on SELECTED makes each change send exactly one SSPM event.
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            // The divider controls are switched off first and then switched back on only in the
            // SSPADD branch. This way a move away from the SSPADD clock always greys them out.
            if (brgValue.isEnabled()) enableSSPADD(false);
            Object state;
            if (spiClock.getSelectedItem().toString().equals(SPI_SSPM_FOSC_4)) {
                state = "FOSC/4";
            } else if (spiClock.getSelectedItem().toString().equals(SPI_SSPM_FOSC_16)) {
                state = "FOSC/16";
            }  else if (spiClock.getSelectedItem().toString().equals(SPI_SSPM_FOSC_64)) {
                state = "FOSC/64";
            } else if (spiClock.getSelectedItem().toString().equals(SPI_SSPM_FOSC_TMR2_2)) {
                state = "TMR2";
            } else {
                state = "FOSC/4_SSPxADD";
                if (!brgValue.isEnabled()) enableSSPADD(true);
            }
            fireViewerEvent("setting", "SSPM", state);
        }
    }//GEN-LAST:event_spiClockItemStateChanged

    private void bufferSizeWriteItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_bufferSizeWriteItemStateChanged
        // Fires writechanged with the newly selected size string, such as "32", only on the select
        // half of the change.
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) 
            fireViewerEvent("action","writechanged",this.bufferSizeWrite.getSelectedItem().toString());
    }//GEN-LAST:event_bufferSizeWriteItemStateChanged

    private void bufferSizeReadItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_bufferSizeReadItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) 
            fireViewerEvent("action","readchanged",this.bufferSizeRead.getSelectedItem().toString());
    }//GEN-LAST:event_bufferSizeReadItemStateChanged

    private void clockEdgeCmbBxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_clockEdgeCmbBxItemStateChanged
        // Index 0 sets the edge bit to 1 and index 1 sets it to 0. Any other index, including -1
        // when nothing is selected, leaves the bit unchanged. The CKE event carries the selected
        // item object rather than the bit.
        switch (clockEdgeCmbBx.getSelectedIndex()) {
            case 0:
                clockEdge = 1;
                break;
            case 1:
                clockEdge = 0;
                break;
        }
        fireViewerEvent("setting", "CKE", this.clockEdgeCmbBx.getSelectedItem());
    }//GEN-LAST:event_clockEdgeCmbBxItemStateChanged

    private void clockPolarityCmbBxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_clockPolarityCmbBxItemStateChanged
        // Same inverted mapping as the edge handler: index 0 sets the bit to 1 and index 1 sets it
        // to 0. The index refers to the filtered list built in the constructor.
        switch (clockPolarityCmbBx.getSelectedIndex()) {
            case 0:
                clockPolarity = 1;
                break;
            case 1:
                clockPolarity = 0;
                break;
        }
        fireViewerEvent("setting", "CKP", this.clockPolarityCmbBx.getSelectedItem());
    }//GEN-LAST:event_clockPolarityCmbBxItemStateChanged

    private void interruptEnableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_interruptEnableActionPerformed
        //SPI Interrupt Enable, if true the check box is set and the read and write buffer sizes are enabled
        
        if (interruptEnable.isSelected()) {
            
            // Enables the same six widgets as setSpiModeInt(true). In addition, the handler
            // reports the "interrupt-driven" mode to the host.
            writeBufferSize.setEnabled(true);
            bytesWrite.setEnabled(true);

            readBufferSize.setEnabled(true);
            bytesRead.setEnabled(true);
            
            bufferSizeRead.setEnabled(true);
            bufferSizeWrite.setEnabled(true);

            fireViewerEvent("action", "mode", "interrupt-driven");

        } else {    //False SPI Interrupt configuration

            // Mirrors setSpiModeInt(false) and reports the "polled" mode instead.
            writeBufferSize.setEnabled(false);
            bytesWrite.setEnabled(false);

            readBufferSize.setEnabled(false);
            bytesRead.setEnabled(false);
            
            bufferSizeRead.setEnabled(false);
            bufferSizeWrite.setEnabled(false);

            fireViewerEvent("action", "mode", "polled");
        }
        
    }//GEN-LAST:event_interruptEnableActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField brgValue;
    private javax.swing.JComboBox<String> bufferSizeRead;
    private javax.swing.JComboBox<String> bufferSizeWrite;
    private javax.swing.JLabel bytesRead;
    private javax.swing.JLabel bytesWrite;
    private com.microchip.mplab.modules.pcg.core.ui.WideComboBox clockEdgeCmbBx;
    private com.microchip.mplab.modules.pcg.core.ui.WideComboBox clockPolarityCmbBx;
    private javax.swing.JCheckBox enableSPIMaster;
    private javax.swing.ButtonGroup groupClockEdge;
    private javax.swing.ButtonGroup groupClockPolarity;
    private javax.swing.ButtonGroup groupSamplePoint;
    private javax.swing.ButtonGroup groupSpiEnable;
    private javax.swing.JCheckBox interruptEnable;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel readBufferSize;
    private javax.swing.JRadioButton samplePointEnd;
    private javax.swing.JRadioButton samplePointMiddle;
    private javax.swing.JPanel settings;
    private com.microchip.mplab.modules.pcg.core.ui.WideComboBox spiClock;
    private javax.swing.JLabel spiFrequency;
    /**
     * spiMode is a ButtonGroup, while spiMode1 is the label that displayMSSPSPIMode writes the
     * mode number into.
     */
    private javax.swing.ButtonGroup spiMode;
    private javax.swing.JLabel spiMode1;
    private javax.swing.JLabel writeBufferSize;
    // End of variables declaration//GEN-END:variables
    
}
