/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: the data model of an MSSP mode. */
package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.ArrayList;
import java.util.List;

public class MSSPDefaultModel extends ModuleConfigurationModel {
    /** The interrupt source whose use makes the mode interrupt-driven. */
    private static final String INTERRUPT_SOURCE = "SSPI";

    private final String instanceNumber;
    private final List<Initializer> initializers = new ArrayList<>();
    private int selectedInitializer;
    private String writeBufferSize = "8";
    private String readBufferSize = "8";

    /**
     * @param modeName the mode's short name, such as "SPI Master"
     * @param instanceNumber the module's instance number, such as "1" for MSSP1
     */
    public MSSPDefaultModel(String modeName, String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    public List<Initializer> getInitializers() {
        return initializers;
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selectedInitializer);
    }

    public int getSelectedInitializerIndex() {
        return selectedInitializer;
    }

    public void setSelectedInitializer(int index) {
        selectedInitializer = index;
    }

    /** Removes the selected initializer and selects the one now at its place, or the last one. */
    public void removeSelectedInitializer() {
        initializers.remove(selectedInitializer);
        selectedInitializer = Math.min(selectedInitializer, initializers.size() - 1);
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializerByAlias(String alias, String option) {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    public boolean anyInitializerUsesByAlias(String alias, String option) {
        for (Initializer initializer : initializers) {
            if (option.equals(initializer.getOptionByAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    public boolean anyInitializerExceptSelectedUsesByAlias(String alias, String option) {
        for (int i = 0; i < initializers.size(); i++) {
            if (i != selectedInitializer && option.equals(initializers.get(i).getOptionByAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    public String getWriteBufferSize() {
        return writeBufferSize;
    }

    public void setWriteBufferSize(String writeBufferSize) {
        this.writeBufferSize = writeBufferSize;
    }

    public String getReadBufferSize() {
        return readBufferSize;
    }

    public void setReadBufferSize(String readBufferSize) {
        this.readBufferSize = readBufferSize;
    }

    /** @return true while the mode is interrupt-driven: its SSPI source is in use */
    public boolean getUseInterrupt() {
        return usesInterrupt(INTERRUPT_SOURCE);
    }

    /** Drops the initializers and interrupt sources of a mode that is closed. */
    public void cleanUp() {
        initializers.clear();
        removeAllInterruptSources();
    }
}
