/* Stand-in for PCG (MPLAB Code Configurator), written from its callers. */
package com.microchip.mplab.modules.pcg.core.events;

public interface ModuleEventListener {
    void moduleChanged(ModuleEvent event);
}
