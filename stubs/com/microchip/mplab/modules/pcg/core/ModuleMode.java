/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: the base of a module's mode, and what the host does for it. */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class ModuleMode {
    protected Module moduleBase;
    private final String modeName;
    private final Map<Integer, String> alerts = new TreeMap<>();
    private final Set<String> requestedModules = new HashSet<>();

    public ModuleMode(Module moduleBase, String modeName) {
        this.moduleBase = moduleBase;
        this.modeName = modeName;
        moduleBase.setMode(this);
    }

    /** @return null, or why the pin can't be taken */
    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);

    public abstract ModeContainer getViewer();

    public abstract void enableMode();

    public abstract void additionalActions();

    public abstract void cleanUp();

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract ModuleConfigurationModel getDataModel();

    /** @return null, or why the configuration can't be taken */
    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    public abstract void pcgSettingChanged(PCGEvent event);

    public abstract String getGeneratedAPIName();

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public String getModuleName() {
        return moduleBase.getModuleName();
    }

    public String getModeName() {
        return modeName;
    }

    /** Keeps the alert until it is removed, and prints it. */
    public void reportAlert(int id, String message) {
        alerts.put(id, message);
        System.out.println(getModuleName() + " alert: " + message);
    }

    public void removeAlert(int id) {
        alerts.remove(id);
    }

    /** @return the alerts in force, by id */
    public Map<Integer, String> getAlerts() {
        return alerts;
    }

    /** Uses an interrupt source; what the mode generates changes with it, so the mode is generated again. */
    public void addToIntSrcList(String source, String display, String functionName) {
        getDataModel().addInterruptSource(source, functionName);
        addToGenerateList();
    }

    public void removeFromIntSrcList(String source) {
        getDataModel().removeInterruptSource(source);
        addToGenerateList();
    }

    public void removeAllInterrupts() {
        getDataModel().removeAllInterruptSources();
    }

    public void addToGenerateList() {
        PCGManager.getManager().getGenerateList().add(this);
    }

    public void removeFromGenerateList() {
        PCGManager.getManager().getGenerateList().remove(this);
    }

    /** PCG brings the mode's tab to the front; the stand-in shows one mode only, so there is nothing to do. */
    public void needsFocus() {
    }

    /** Follows another module: the listener gets its moduleChanged events. */
    public void requestModule(String name, String mode, ModuleEventListener listener) {
        PCGManager.getManager().getModule(name).addListener(listener);
        requestedModules.add(name);
    }

    public void releaseModule(String name, ModuleEventListener listener) {
        PCGManager.getManager().getModule(name).removeListener(listener);
        requestedModules.remove(name);
    }

    public boolean usesModule(String name) {
        return requestedModules.contains(name);
    }

    public Object getConfiguredProperty(String module, String property) {
        return PCGManager.getManager().getModule(module).getProperty(property);
    }
}
