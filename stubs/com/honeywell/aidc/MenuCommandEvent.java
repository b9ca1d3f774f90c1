package com.honeywell.aidc;

/** Stand-in (Honeywell AIDC SDK): a menu-command response as hex text. */
public class MenuCommandEvent {
    private final String res;

    public MenuCommandEvent(String res) {
        this.res = res;
    }

    public String getMenuCommandRes() {
        return res;
    }
}
