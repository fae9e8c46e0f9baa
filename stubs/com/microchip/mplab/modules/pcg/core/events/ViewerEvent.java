/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: what a viewer sends its mode. */
package com.microchip.mplab.modules.pcg.core.events;

public class ViewerEvent {
    private final String type;
    private final String property;
    private final Object value;

    /**
     * @param type "action" or "setting"
     * @param property what changed, such as a setting's alias
     * @param value its new value
     */
    public ViewerEvent(String type, String property, Object value) {
        this.type = type;
        this.property = property;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}
