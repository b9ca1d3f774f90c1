/*
 * Stand-in (Honeywell AIDC SDK): a menu-command response as hex text.
 */
package com.honeywell.aidc;

public class MenuCommandEvent {
    private final String res;

    public MenuCommandEvent(String res) {
        this.res = res;
    }

    public String getMenuCommandRes() {
        return res;
    }
}
