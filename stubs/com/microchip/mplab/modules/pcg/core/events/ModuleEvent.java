/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: a property change of a module, its source the module's name. */
package com.microchip.mplab.modules.pcg.core.events;

import java.beans.PropertyChangeEvent;

public class ModuleEvent extends PropertyChangeEvent {
    public ModuleEvent(String moduleName, String propertyName, Object oldValue, Object newValue) {
        super(moduleName, propertyName, oldValue, newValue);
    }
}
