/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: a change of the host's own settings, such as "clockChanged". */
package com.microchip.mplab.modules.pcg.core.events;

public class PCGEvent {
    private final String eventType;

    public PCGEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
