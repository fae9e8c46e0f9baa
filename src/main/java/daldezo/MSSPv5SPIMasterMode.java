/*
 * Configures an MSSP peripheral for SPI master operation in a code-generation framework, keeping a
 * list of initializers that each hold register settings plus a derived clock-frequency string.
 * enableMode creates a default initializer when there is none, builds the viewer and claims the
 * SCK, SDO and SDI pins; reloadConfiguration rebuilds initializers from saved data instead. Viewer
 * events pass through viewerChanged to viewerAction or viewerSetting, which edit the selected
 * initializer, toggle interrupt sources and request or release TMR2. System clock and TMR2 changes
 * arrive through pcgSettingChanged and moduleChanged, recompute stored frequencies and queue the
 * mode for generation again; cleanUp undoes the pins, listeners, interrupts and viewer.
 */
package daldezo;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.RegisterInterface;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.modules.models.MSSPDefaultModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;

public class MSSPv5SPIMasterMode extends ModuleMode
                                 implements ViewerEventListener, ModuleEventListener {
    /**
     * Created in enableMode and set back to null in cleanUp, so methods that reach it (display,
     * frequency updates) rely on enableMode having run first.
     */
    private MSSPv5SPIMasterModeViewer viewer;
    private MSSPDefaultModel model;
    
    /**
     * Set after a successful generation; viewerChanged clears it and re-queues the mode when the
     * user edits anything other than the initializer selection.
     */
    private boolean codeGenerated;
    /**
     * Aliases of register settings, read and written through the initializers by these names.
     */
    public static final String SAMPLE_POINT              = "SMP";
    public static final String SPI_ENABLE                = "SSPEN";
    public static final String SPI_CLOCK_EDGE            = "CKE";
    public static final String SPI_CLOCK_POLARITY        = "CKP";
    public static final String SPI_CLOCK_SOURCE          = "SSPM";
    /**
     * Option values of the SSPM clock-source setting, compared against by getFrequency and the
     * TMR2 request and release logic.
     */
    public static final String SPI_CLOCK_FOSC_4          = "FOSC/4";
    public static final String SPI_CLOCK_FOSC_16         = "FOSC/16";
    public static final String SPI_CLOCK_FOSC_64         = "FOSC/64";
    public static final String SPI_CLOCK_TMR2_2          = "TMR2";
    public static final String SPI_CLOCK_SSPADD          = "FOSC/4_SSPxADD";
    
    /**
     * Viewer event property names, as opposed to the register aliases paired with them.
     */
    public static final String BAUDRATE_CHANGED          = "baudratechanged";
    public static final String BAUDRATE_VALUE            = "SSPADD";
    
    public static final String FREQUENCY_CHANGED          = "frequencychanged";
    public static final String FREQUENCY_VALUE            = "frequency";
    
    public static final String WRITE_BUFFER_SIZE_CHANGED    = "writechanged";
    public static final String READ_BUFFER_SIZE_CHANGED     = "readchanged";
    /**
     * Not referenced by the code in this class.
     */
    public static final String SETTING_TIMER = "timer";
    
    public static final String SAMPLE_POINT_MIDDLE       = "Sample At Middle";
    public static final String SAMPLE_POINT_END          = "Sample At End";
    public static final String CLOCK_ACTIVE_TO_IDLE      = "Idle to Active";
    public static final String CLOCK_IDLE_TO_ACTIVE      = "Active to Idle";
    public static final String CLOCK_IDLE_POLARITY_HIGH  = "Idle:High, Active:Low";
    public static final String CLOCK_IDLE_POLARITY_LOW   = "Idle:Low, Active:High";
    //Interrupt related constants
    public static final String SPI_INTERRUPT_ENABLE           = "SSPI";
    public static final String SPI_MASTER_SS_INTERRUPT_DISPLAY = "MSSP SPI Master Start/Stop";
    public static final String SPI_MASTER_SS_INTERRUPT_FUNCTION_NAME   = "StartStopISR";
    public static final String SPI_MASTER_BF_INTERRUPT = "BCLI";
    public static final String SPI_MASTER_BF_INTERRUPT_DISPLAY = "MSSP SPI Master Buffer Full";
    public static final String SPI_MASTER_BF_INTERRUPT_FUNCTION_NAME   = "BufferFullISR";
    
    // Buffer size constants
    public static final String WRITE_BUFFER_SIZE  = "WriteBufferSize";
    public static final String READ_BUFFER_SIZE   = "ReadBufferSize";
    
    //Alerts
    private static final int ALERT_ID_NO_SCK_PIN =0;
    private static final String ALERT_MESSAGE_NO_SCK_PIN ="The SCK pin is already used";
    private static final int ALERT_ID_NO_SDO_PIN =1;
    private static final String ALERT_MESSAGE_NO_SDO_PIN ="The SDO pin is already used";
    private static final int ALERT_ID_NO_SDI_PIN =2;
    private static final String ALERT_MESSAGE_NO_SDI_PIN ="The SDI pin is already used";
    
    //Maximum and minimum baudrate values.
    public static final int    MAX_BAUD_VALUE             = 255;
    public static final int    MIN_BAUD_VALUE             = 0;
    
    /**
     * Key under which the interrupt-or-polled choice is saved, and the viewer property carrying
     * the values below.
     */
    public static final String SPI_MODE                 = "mode";
    public static final String SPI_MODE_INT             = "interrupt-driven";
    public static final String SPI_MODE_POLLED          = "polled";
    

    /**
     * Static, so the last TMR2 frequency reported to any instance of this class is shared by all
     * of them.
     */
    public static String timer2FrequencyDiv2 ;
    
    /**
     * Null until a pin is obtained and again after it is deallocated or released in cleanUp;
     * enableMode and reloadConfiguration only request a pin while its field is null.
     */
    private Pin pinSCK;
    private Pin pinSDO;
    private Pin pinSDI;
    
    public MSSPv5SPIMasterMode(Module moduleBase){
        super(moduleBase, "MSSP - Serial Peripheral Interface - Master Mode");
        // The instance number comes from the module name with every "MSSP" removed, so a module
        // named "MSSP1" yields "1" and pin names such as "SCK1".
        model = new MSSPDefaultModel("SPI Master", moduleBase.getModuleName().replaceAll("MSSP", ""));
    }
    
    @Override
    public String pinAllocated(Pin pin) {
        // Each of the three checks runs independently, so one pin whose name contains more than
        // one of these names would be set up for each of them.
        String pinName = "SCK" + model.getInstanceNumber();
        if(pin.getNameInUsingModule().contains(pinName)){
            setSCKPin(pin, pinName);
            removeAlert(ALERT_ID_NO_SCK_PIN);
        }
        
        pinName = "SDO" + model.getInstanceNumber();
        if(pin.getNameInUsingModule().contains(pinName)){
            setSDOPin(pin, pinName);
            removeAlert(ALERT_ID_NO_SDO_PIN);
        }
        
        pinName = "SDI" + model.getInstanceNumber();
        if(pin.getNameInUsingModule().contains(pinName)){
            setSDIPin(pin, pinName);
            removeAlert(ALERT_ID_NO_SDI_PIN);
        }
        
        // Returns null in every case.
        return null;
    }

    @Override
    public void pinDeallocated(Pin pin) {
        // Only the first matching field is cleared because of the else-if chain; an unrelated pin
        // leaves all three untouched.
        if(pin.equals(pinSCK)) {
            reportAlert(ALERT_ID_NO_SCK_PIN, ALERT_MESSAGE_NO_SCK_PIN);
            pinSCK = null;
        }
        else if(pin.equals(pinSDO)) {
            reportAlert(ALERT_ID_NO_SDO_PIN, ALERT_MESSAGE_NO_SDO_PIN);
            pinSDO = null;
        }
        else if(pin.equals(pinSDI)) {
            reportAlert(ALERT_ID_NO_SDI_PIN, ALERT_MESSAGE_NO_SDI_PIN);
            pinSDI = null;
        }
    }
    
    /**
     * Builds an initializer from every module register except those whose alias contains SSPBUF,
     * SSPCON2, SSPCON3 or SSPMSK, then seeds SSPADD to "0" and the clock source to FOSC/4.
     */
    private void addNewInitializer(String name){
        Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while(registersIterator.hasNext()){
            RegisterInterface reg = registersIterator.next().getRegisterInterface();
            if (!reg.getAlias().contains("SSPBUF") && !reg.getAlias().contains("SSPCON2") && !reg.getAlias().contains("SSPCON3") && !reg.getAlias().contains("SSPMSK") ){
                init.add(reg);
            }
        }
        init.setOptionByAlias(BAUDRATE_VALUE, "0");
        init.setOptionByAlias(SPI_CLOCK_SOURCE, SPI_CLOCK_FOSC_4);
        // The frequency is stored as a formatted string; with a 16 MHz system clock FOSC/4 gives
        // 4e6 and is stored as "4.0 MHz".
        init.setAdditionalSetting(FREQUENCY_VALUE,getFrequency(SPI_CLOCK_FOSC_4));
        model.addInitializer(init);
    }
    
    /**
     * Pushes the selected initializer's index, the enable, sample, polarity, edge, clock-source
     * and SSPADD options, and its frequency to the viewer; viewer must not be null here.
     */
    private void displayCurrentInitializerSettings(){
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex,
            initializer.getOption(SPI_ENABLE),
            initializer.getOption(SAMPLE_POINT),
            initializer.getOption(SPI_CLOCK_POLARITY),
            initializer.getOption(SPI_CLOCK_EDGE),
            initializer.getOptionByAlias(SPI_CLOCK_SOURCE),
            initializer.getOptionByAlias(BAUDRATE_VALUE),
            initializer.getAdditionalSettingOption(FREQUENCY_VALUE));
    }

    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    @Override
    public void enableMode() {
        ModuleData data = super.getModuleData();

        // At least one initializer has to exist before index 0 is selected and the viewer is given
        // the list.
        if(model.getInitializers().isEmpty()){
            addNewInitializer("InitializerDefault");
        }
        model.setSelectedInitializer(0);
        
        // The viewer is given the polarity options as an array, whereas the clock source, SSPADD
        // and clock edge are passed as whole settings.
        Option[] polarityOptions = data.getSettingByAlias(SPI_CLOCK_POLARITY).getOptionsAsArray();
        viewer = new MSSPv5SPIMasterModeViewer(model.getInitializers(),
            data.getSettingByAlias(SPI_CLOCK_SOURCE),
            data.getSettingByAlias(BAUDRATE_VALUE),
            model.getUseInterrupt(),
            polarityOptions,
            data.getSettingByAlias(SPI_CLOCK_EDGE),
            model.getWriteBufferSize(),
            model.getReadBufferSize());
            
        // Update viewer with selected initializer values of the first initializer
        displayCurrentInitializerSettings();
        
        //Pin stuff
        String pinName;

        // Each pin is requested only when not already held, so calling enableMode again does not
        // request it twice; an unavailable pin raises its alert instead, and pinAllocated later
        // clears it.
        if(pinSCK == null){
            pinName = "SCK" + model.getInstanceNumber();
            if(PCGManager.getManager().isPinAvailable(pinName, moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setSCKPin(pin, pinName);
            }else{
                reportAlert(ALERT_ID_NO_SCK_PIN, ALERT_MESSAGE_NO_SCK_PIN);
            }
        }
        
        if(pinSDO == null){
            pinName = "SDO" + model.getInstanceNumber();
            if(PCGManager.getManager().isPinAvailable(pinName, moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setSDOPin(pin, pinName);
            }else{
                reportAlert(ALERT_ID_NO_SDO_PIN, ALERT_MESSAGE_NO_SDO_PIN);
            }
        }
        if(pinSDI == null){
            pinName = "SDI" + model.getInstanceNumber();
            if(PCGManager.getManager().isPinAvailable(pinName, moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setSDIPin(pin, pinName);
            }else{
                reportAlert(ALERT_ID_NO_SDI_PIN, ALERT_MESSAGE_NO_SDI_PIN);
            }
        }
        
        // Restores the viewer's interrupt-driven state from whether the model already lists the
        // SSPI source.
        if(model.usesInterrupt(SPI_INTERRUPT_ENABLE)) {
            addToIntSrcList(SPI_INTERRUPT_ENABLE,SPI_MASTER_SS_INTERRUPT_DISPLAY ,SPI_MASTER_SS_INTERRUPT_FUNCTION_NAME);
            viewer.setSpiModeInt(true);
        }else{
            viewer.setSpiModeInt(false);
        }


        viewer.setName(getModuleName());
        // Registering last means viewer events only reach this mode once the viewer shows the
        // initializer settings.
        viewer.addViewerListener(this);
    }

    @Override
    public void additionalActions() {
        PCGManager manager = PCGManager.getManager();
        // This listener registration is what delivers clockChanged events to pcgSettingChanged.
        manager.addPCGListener(this);
        addToGenerateList();
        needsFocus();
    }

    /**
     * Tears down model, viewer, pins, the PCG listener, interrupts and the generate-list entry;
     * each pin and the viewer are nulled so a later enableMode starts fresh.
     */
    @Override
    public void cleanUp() {
        if(model != null){
            model.cleanUp();
        }
        if(viewer != null){
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        
        PCGManager manager = PCGManager.getManager();
        
        if(pinSCK != null){
            manager.releasePin(pinSCK);
            pinSCK = null;
        }
        if(pinSDO != null){
            manager.releasePin(pinSDO);
            pinSDO = null;
        }
        if(pinSDI != null){
            manager.releasePin(pinSDI);
            pinSDI = null;
        }
        
        PCGManager.getManager().removePCGListener(this);
        
        removeAllInterrupts();
        
        removeFromGenerateList();
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        // Flags are saved as "true"/"false" strings, which reloadConfiguration reads back with
        // Boolean.parseBoolean, so a missing entry counts as false.
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.addSetting(SPI_MODE, Boolean.toString(model.getUseInterrupt()));
        retVal.addSetting(SPI_INTERRUPT_ENABLE,Boolean.toString(model.usesInterrupt(SPI_INTERRUPT_ENABLE)));
        retVal.addSetting(SPI_MASTER_BF_INTERRUPT,Boolean.toString(model.usesInterrupt(SPI_MASTER_BF_INTERRUPT)));
        retVal.addSetting(WRITE_BUFFER_SIZE, model.getWriteBufferSize());
        retVal.addSetting(READ_BUFFER_SIZE, model.getReadBufferSize());
        return retVal;
    }

    @Override
    public String getConfigurationDescription() {
        return getModeName(); 
    }

    @Override
    public void codeGenerationSuccessful() {
        // Leaving the generate list until a change re-adds it avoids regenerating unchanged code;
        // codeGenerated lets viewerChanged know to re-add.
        removeFromGenerateList();
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        // Each saved initializer becomes a fresh initializer built from the same register filter
        // as addNewInitializer, then overlaid with the saved values.
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();
        while(initializers.hasNext()){
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while(registersIterator.hasNext()){
                RegisterInterface reg = registersIterator.next().getRegisterInterface();
                if (!reg.getAlias().contains("SSPBUF") && !reg.getAlias().contains("SSPCON2") && !reg.getAlias().contains("SSPCON3") && !reg.getAlias().contains("SSPMSK") ){
                    init.add(reg);
                }
            }
            
            Iterator<String> settings = next.getSettings();
            while(settings.hasNext()){
                String settingName = settings.next();
                // Only saved settings that the fresh initializer contains are copied; others are
                // dropped, whereas every additional setting such as the frequency is copied.
                if(init.containsSetting(settingName)){
                    init.setOption(settingName, next.getOption(settingName));
                }
            }
            settings = next.getAdditionalSettings();
            while(settings.hasNext()){
                String settingName = settings.next();
                init.setAdditionalSetting(settingName, next.getAdditionalSetting(settingName));
            }
            model.addInitializer(init);
        }
        
        // The saved mode flag decides whether the SSPI source is added; it is skipped when the
        // model already lists it, so the source is not added twice.
        boolean useInterrupt = Boolean.parseBoolean(data.getOtherSettingOption(SPI_MODE));
        if(useInterrupt){
            if(!model.usesInterrupt( SPI_INTERRUPT_ENABLE)){
                addToIntSrcList(SPI_INTERRUPT_ENABLE,SPI_MASTER_SS_INTERRUPT_DISPLAY ,SPI_MASTER_SS_INTERRUPT_FUNCTION_NAME);
            }
            String bufferSize = data.getOtherSettingOption(WRITE_BUFFER_SIZE);
            try {
                // Parsed only to check the value; a non-numeric or null string throws
                // NumberFormatException and the buffer size is left unchanged.
                Integer.parseInt(bufferSize);
                model.setWriteBufferSize(bufferSize);
            }
            catch(NumberFormatException ex) {
                // If an exception is thrown invalid write value is ignored.
            }

            bufferSize = data.getOtherSettingOption(READ_BUFFER_SIZE);
            try {
                Integer.parseInt(bufferSize);
                model.setReadBufferSize(bufferSize);
            }
            catch(NumberFormatException ex) {
                // If an exception is thrown invalid read buffer value is ignored.
            }

        }
        useInterrupt = Boolean.parseBoolean(data.getOtherSettingOption(SPI_MASTER_BF_INTERRUPT));
        if(useInterrupt){
            if(!model.usesInterrupt( SPI_MASTER_BF_INTERRUPT)){
                addToIntSrcList(SPI_MASTER_BF_INTERRUPT,SPI_MASTER_BF_INTERRUPT_DISPLAY ,SPI_MASTER_BF_INTERRUPT_FUNCTION_NAME);
            } 
        }

        // These run regardless of the interrupt mode and regardless of whether the value parsed
        // above.
        String buffer = data.getOtherSettingOption(WRITE_BUFFER_SIZE);
        model.setWriteBufferSize(buffer);

        buffer= data.getOtherSettingOption(READ_BUFFER_SIZE);
        model.setReadBufferSize(buffer);
        //pin reloading, checking for empty pins
        if(pinSCK == null){
            String pinName = "SCK" + model.getInstanceNumber();
            if(PCGManager.getManager().isPinAvailable(pinName, moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setSCKPin(pin, pinName);
            }else{
                reportAlert(ALERT_ID_NO_SCK_PIN, ALERT_MESSAGE_NO_SCK_PIN);
            }
        }
        if(pinSDO == null){
            String pinName = "SDO" + model.getInstanceNumber();
            if(PCGManager.getManager().isPinAvailable(pinName, moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setSDOPin(pin, pinName);
            }else{
                reportAlert(ALERT_ID_NO_SDO_PIN, ALERT_MESSAGE_NO_SDO_PIN);
            }
        }
        if(pinSDI == null){
            String pinName = "SDI" + model.getInstanceNumber();
            if(PCGManager.getManager().isPinAvailable(pinName, moduleBase)){
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setSDIPin(pin, pinName);
            }else{
                reportAlert(ALERT_ID_NO_SDI_PIN, ALERT_MESSAGE_NO_SDI_PIN);
            }
        }
        // TMR2 is requested once if any reloaded initializer is clocked from it and the mode does
        // not already use that module.
        if(model.anyInitializerUsesByAlias(SPI_CLOCK_SOURCE, SPI_CLOCK_TMR2_2) && !usesModule("TMR2")){
                requestModule("TMR2", null, this);
                
        }

        return null;
    }
    
    @Override
    public String getCTemplate() {
        // Interrupt-driven and polled configurations are generated from separate template
        // directories.
        if (model.getUseInterrupt()) {
            return "/daldezo/templates/interrupt/template_c.c";
        }else{
            return "/daldezo/templates/polled/template_c.c";
        }
    }

    @Override
    public String getHTemplate() {
        if(model.getUseInterrupt()) {
            return "/daldezo/templates/interrupt/template_h.h";
        }else{
            return "/daldezo/templates/polled/template_h.h";
        }
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        //if the system clock changes, recalculate frequency
        if(evt.getEventType().equals("clockChanged")){
            List<Initializer> initializers = model.getInitializers();
            for(int i = 0; i < initializers.size(); i++){
                Initializer init = initializers.get(i);
                String clock = init.getOptionByAlias(SPI_CLOCK_SOURCE);
                // TMR2-clocked initializers keep their frequency here because it comes from the
                // TMR2 module through moduleChanged.
                if(!clock.equals(SPI_CLOCK_TMR2_2)){
                    clock = getFrequency(clock);
                    init.setAdditionalSetting(FREQUENCY_VALUE, clock);
                    // Only the selected initializer is shown in the viewer; the others are updated
                    // silently.
                    if(i == model.getSelectedInitializerIndex()){
                        viewer.displayCurrentInitializerSettings(i,
                        init.getOptionByAlias(SPI_ENABLE), 
                        init.getOptionByAlias(SAMPLE_POINT),
                        init.getOptionByAlias(SPI_CLOCK_POLARITY),
                        init.getOptionByAlias(SPI_CLOCK_EDGE),
                        init.getOptionByAlias(SPI_CLOCK_SOURCE),
                        init.getOptionByAlias(BAUDRATE_VALUE),
                        init.getAdditionalSettingOption(FREQUENCY_VALUE));
                    }
                }
            }
            // Queues regeneration and requests focus even if every initializer is TMR2-clocked and
            // nothing was recomputed.
            addToGenerateList();
            needsFocus();
       }
    }
    
    /**
     * Divides the current system clock by the divider named by the option and formats the result;
     * with a 16 MHz clock FOSC/64 gives 250000, returned as "250.0 kHz".
     */
    public String getFrequency(String option){
        float freq = PCGManager.getManager().getClockFrequency();

        if(option.equals(SPI_CLOCK_FOSC_4)){
            freq /= 4;
        }
        else if(option.equals(SPI_CLOCK_FOSC_16)){
            freq /= 16;
        }
        else if(option.equals(SPI_CLOCK_FOSC_64)){
            freq /=64;
        }
        else if(option.equals(SPI_CLOCK_TMR2_2)){
            // Timer2 frequency is supplied by the TMR2 module
        }
        else if (option.equals(SPI_CLOCK_SSPADD)){
            // Reads SSPADD from the selected initializer; for a clock of 16 MHz and SSPADD 3 the
            // divisor is 4*(3+1)=16, giving 1e6 and "1.0 MHz". A non-numeric SSPADD throws
            // NumberFormatException.
            freq /=(4*(Integer.parseInt(model.getSelectedInitializer().getOptionByAlias(BAUDRATE_VALUE))+1));
        }  

        return getStringFrequencyFromDouble(freq);
   }

    @Override
    public String getGeneratedAPIName() {
        // Produces names such as "spi1" for instance number "1".
        return "spi" + model.getInstanceNumber();
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String type = ve.getType();
        // Actions and settings go to separate handlers; events of any other type only reach the
        // regeneration check below.
        if (type.equals("action")){
            viewerAction(ve);
        }else if (type.equals("setting")){
            // The interrupt toggle returns early, so it does not mark generated code as stale.
            if(property.equals("interrupt")){
                boolean val = (boolean) ve.getValue(); 
                if (val){
                    addToIntSrcList(SPI_INTERRUPT_ENABLE,SPI_MASTER_SS_INTERRUPT_DISPLAY ,SPI_MASTER_SS_INTERRUPT_FUNCTION_NAME);
                
                }else{
                    removeFromIntSrcList(SPI_INTERRUPT_ENABLE);
                }
                return;
                
            }
            viewerSetting(ve);
        }
        
        // Switching the selected initializer changes no configuration, so it alone does not
        // trigger regeneration.
        if(codeGenerated && !property.equals("initializerChanged")){
            codeGenerated = false;
            addToGenerateList();
        }
    }
    
    private void viewerAction(ViewerEvent ve){
        String property = ve.getProperty().toString();
        
        if(property.equals("addInitializer")){
            // The unique name is derived from "InitializerNew" against the existing list, and the
            // last entry in the list is then selected and shown.
            addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew", model.getInitializers()));
            int selectedInitializer = model.getInitializers().size()-1;
            model.setSelectedInitializer(selectedInitializer);
            displayCurrentInitializerSettings();
            
        }else if(property.equals("removeInit")){
            //if initializer being removed was the only one using timer2, release it
            if(model.getSelectedInitializer().getOptionByAlias(SPI_CLOCK_SOURCE).equals(SPI_CLOCK_TMR2_2) && 
               !model.anyInitializerExceptSelectedUsesByAlias(SPI_CLOCK_SOURCE, SPI_CLOCK_TMR2_2)){
                releaseModule("TMR2",this);
            }
          
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        }else if(property.equals("initializerChanged")){
            // The event value must be an Integer index; another type throws ClassCastException.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
             
            displayCurrentInitializerSettings();
        }else if(property.equals("initializerNameChanged")){
            model.setSelectedInitializerName(ve.getValue().toString());
        }else if(property.equals("initializerComment")){
            
            model.setSelectedInitializerComment(ve.getValue().toString());
        }else if(property.equals(BAUDRATE_CHANGED)){
            model.getSelectedInitializer().setOptionByAlias(BAUDRATE_VALUE, ve.getValue().toString());
            // Uses the system clock divided by 4*(SSPADD+1); SSPADD 0 with a 16 MHz clock gives
            // 4e6, shown as "4.0 MHz". A non-numeric value throws NumberFormatException after
            // SSPADD has already been stored.
            String frequency = computeFrequency(Integer.parseInt(ve.getValue().toString()));
            viewer.setFrequency(frequency);
            model.getSelectedInitializer().setAdditionalSetting(FREQUENCY_VALUE, frequency);
            
            displayCurrentInitializerSettings();
        }
        else if (property.equals(SPI_MODE)) {
            String option = ve.getValue().toString();
            // Switching to interrupt-driven also copies the viewer's current buffer sizes into the
            // model; switching back leaves them as they are.
            if(option.equals(SPI_MODE_INT)){
                addToIntSrcList(SPI_INTERRUPT_ENABLE, SPI_MASTER_SS_INTERRUPT_DISPLAY, SPI_MASTER_SS_INTERRUPT_FUNCTION_NAME);                
                // Update read and write buffer properties for interrupt mode.
                String buffer = viewer.getReadBuffer();
                model.setReadBufferSize(buffer);
                buffer = viewer.getWriteBuffer();
                model.setWriteBufferSize(buffer);
            }
            else{
                removeFromIntSrcList(SPI_INTERRUPT_ENABLE);
            }
        }
        else if (property.equals(SPI_MASTER_BF_INTERRUPT)) {
            String option = ve.getValue().toString();
            // Only the exact value "enabled" adds the buffer-full source; any other value removes
            // it.
            if(option.equals("enabled")){
                addToIntSrcList(SPI_MASTER_BF_INTERRUPT, SPI_MASTER_BF_INTERRUPT_DISPLAY, SPI_MASTER_BF_INTERRUPT_FUNCTION_NAME);               
            }
            else{
                removeFromIntSrcList(SPI_MASTER_BF_INTERRUPT);
            }
            
        }
        else if (property.equals(WRITE_BUFFER_SIZE_CHANGED)) {
            String option = ve.getValue().toString();
            
            model.setWriteBufferSize(option);
        }
        else if (property.equals(READ_BUFFER_SIZE_CHANGED)) {
            String option = ve.getValue().toString();
            
            model.setReadBufferSize(option);
        }
    }
    
    /**
     * Applies one register setting change from the viewer to the selected initializer; a
     * clock-source change also updates TMR2 ownership and the stored frequency.
     */
    private void viewerSetting(ViewerEvent ve){
        String property = ve.getProperty().toString();
        String option = ve.getValue().toString();

        if(property.equals(SPI_CLOCK_SOURCE)){
            //if the selected initializer was the only one using Timer2, release it
            if(model.getSelectedInitializer().getOptionByAlias(SPI_CLOCK_SOURCE).equals(SPI_CLOCK_TMR2_2) && 
               !model.anyInitializerExceptSelectedUsesByAlias(SPI_CLOCK_SOURCE, SPI_CLOCK_TMR2_2) && 
               usesModule("TMR2")){
                releaseModule("TMR2", this);
            }
            String freq = null;
            if (option.equals(SPI_CLOCK_TMR2_2)){
                // The new frequency is read from TMR2's configured property rather than computed,
                // so TMR2 must be requested before that read.
                requestModule("TMR2", null, this);
                freq = getConfiguredProperty("TMR2", FREQUENCY_CHANGED).toString();
            }else{
                if (option.equals(SPI_CLOCK_SSPADD)) {
                    // Switching to the SSPADD divider shows the selected initializer's current
                    // SSPADD value in the viewer before the frequency is computed from it.
                    viewer.setSSPADD(model.getSelectedInitializer().getOptionByAlias(BAUDRATE_VALUE));
                }
                freq = getFrequency(option);
            }
            
            viewer.setFrequency(freq);
            model.getSelectedInitializer().setAdditionalSetting(FREQUENCY_VALUE, freq);
            
        }
        
        viewer.displayMSSPSPIMode();
        model.updateSelectedInitializerByAlias(property, option);
    }
    
    /**
     * Computes the system clock divided by 4*(brgValue+1) and formats it; brgValue 9 at 20 MHz
     * gives 500000, returned as "500.0 kHz".
     */
    private String computeFrequency(int brgValue){
        double devFreq = PCGManager.getManager().getClockFrequency();

        return getStringFrequencyFromDouble(devFreq /(4 * (brgValue + 1)));
    }
    
     
    @Override
    public void moduleChanged(ModuleEvent me) {
        // The event source must be a String module name; only names containing "TMR2" are handled.
        String moduleName = (String)me.getSource();
        if (moduleName.contains("TMR2")){
            if (me.getPropertyName().equals(FREQUENCY_CHANGED)){
                timer2FrequencyDiv2 = me.getNewValue().toString();
                // The viewer shows the new value only when the selected initializer is
                // TMR2-clocked, while every TMR2-clocked initializer has it stored below.
                if(model.getSelectedInitializer().getOptionByAlias(SPI_CLOCK_SOURCE).equals(SPI_CLOCK_TMR2_2)){
                    viewer.setFrequency(timer2FrequencyDiv2);
                }
                List<Initializer> initializers = model.getInitializers();
                for(int i = 0; i < initializers.size(); i++){
                    Initializer init = initializers.get(i);
                    if(init.getOptionByAlias(SPI_CLOCK_SOURCE).equals(SPI_CLOCK_TMR2_2)){
                        init.setAdditionalSetting(FREQUENCY_VALUE, timer2FrequencyDiv2);
                    }
                    
                }
                addToGenerateList();
                needsFocus();
            }
        }
    }
    
    /**
     * Scales to Hz below 1e3, kHz below 1e6 and MHz below 1e9, rounding to three decimals; 1234567
     * becomes 1.234567 MHz and is returned as "1.235 MHz".
     */
    public String getStringFrequencyFromDouble(double freq){
        String suffix = null;
        if(freq < 1e3){
            suffix = " Hz";
        }else{
            if(freq < 1e6){
                suffix = " kHz";
                freq /= 1e3;
            }else{
                if(freq < 1e9){
                    suffix = " MHz";
                    freq /=1e6;
                }
            }
        }
        return Double.toString(roundThreeDecimals(freq)) + suffix;
    }
    
    private void setSCKPin(Pin pin, String pinName){
        pinSCK = pin;
        pinSCK.setCustomName(pinName);
        // A PPS-mapped SCK is set bidirectional output, any other SCK plain output; SCK is the
        // only pin here whose weak pull-up is disabled.
        if(pinSCK.isPPS()){
            pinSCK.setDirection(Pin.BIDIRECTIONAL_OUTPUT);
        }else{
            pinSCK.setDirection(Pin.OUTPUT);
        }
        pinSCK.setDigital(true);
        pinSCK.setStartingValue(false);
        pinSCK.setWpuEnable(false);
    }
    /**
     * SDO is a digital output starting low.
     */
    private void setSDOPin(Pin pin, String pinName){
        pinSDO = pin;
        pinSDO.setCustomName(pinName);
        pinSDO.setDirection(Pin.OUTPUT);
        pinSDO.setDigital(true);
        pinSDO.setStartingValue(false);
    }
    /**
     * SDI is a digital input; a starting value is still set.
     */
    private void setSDIPin(Pin pin, String pinName){
        pinSDI = pin;
        pinSDI.setCustomName(pinName);
        pinSDI.setDirection(Pin.INPUT);
        pinSDI.setDigital(true);
        pinSDI.setStartingValue(false);
    }
    
    /**
     * Formats to at most three decimals and parses back; the separator is forced to '.' so that
     * Double.valueOf accepts the text in locales that use a comma.
     */
    private double roundThreeDecimals(double d) {
        DecimalFormat df = new DecimalFormat("#.###");
        DecimalFormatSymbols dfs= new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return Double.valueOf(df.format(d));
    }
    

}
