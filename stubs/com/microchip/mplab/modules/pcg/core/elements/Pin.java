/* Stand-in for PCG (MPLAB Code Configurator), written from its callers: a device pin, owned by one module at a time. */
package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.Module;

public class Pin {
    public static final int INPUT = 0;
    public static final int OUTPUT = 1;
    public static final int BIDIRECTIONAL_OUTPUT = 2;

    private final String name;
    private final String function;
    private Module owner;
    private String nameInUsingModule;
    private String customName;
    private int direction = INPUT;
    private boolean digital;
    private boolean startingValue;
    private boolean wpuEnable;

    /**
     * @param name the pin's name, such as RC3
     * @param function the peripheral function it serves, such as SCK1
     */
    public Pin(String name, String function) {
        this.name = name;
        this.function = function;
    }

    public String getName() {
        return name;
    }

    public String getFunction() {
        return function;
    }

    public Module getOwner() {
        return owner;
    }

    /** Hands the pin to a module (null: to none) that uses it under the given name. */
    public void assign(Module owner, String nameInUsingModule) {
        this.owner = owner;
        this.nameInUsingModule = nameInUsingModule;
    }

    public String getNameInUsingModule() {
        return nameInUsingModule;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /** PPS is not on the devices stood in for: each pin serves fixed functions. */
    public boolean isPPS() {
        return false;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public void setStartingValue(boolean startingValue) {
        this.startingValue = startingValue;
    }

    public void setWpuEnable(boolean wpuEnable) {
        this.wpuEnable = wpuEnable;
    }
}
