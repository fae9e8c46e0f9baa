/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: what an initializer takes of a register. */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.List;

public interface RegisterInterface {
    String getName();

    String getAlias();

    List<Setting> getSettings();
}
