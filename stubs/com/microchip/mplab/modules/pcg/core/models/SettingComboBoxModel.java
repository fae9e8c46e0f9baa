/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: a setting's options for a combo box. */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Option;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import javax.swing.DefaultComboBoxModel;

public class SettingComboBoxModel extends DefaultComboBoxModel<String> {
    /** Lists the setting's option names in the device's order, with none selected. */
    public SettingComboBoxModel(Setting setting) {
        for (Option option : setting.getOptionsAsArray()) {
            addElement(option.getName());
        }
        setSelectedItem(null);
    }
}
