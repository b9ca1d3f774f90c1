/*
 * Stand-in (Honeywell SDK): handle button and mode events; each method does nothing here.
 */
package com.honeywell;

public abstract class HoneyCallback {
    public void onInventoryBegin() {
    }

    public void onInventoryStop() {
    }

    public void onScanBegin() {
    }

    public void onScanStop() {
    }

    public void onModeSwitch(int mode) {
    }

    public void onModeSwitchEnable(boolean enable) {
    }
}
