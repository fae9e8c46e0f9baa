/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: PCG's combo box, a plain raw JComboBox here. */
package com.microchip.mplab.modules.pcg.core.ui;

import javax.swing.JComboBox;

@SuppressWarnings("rawtypes")
public class WideComboBox extends JComboBox {
}
