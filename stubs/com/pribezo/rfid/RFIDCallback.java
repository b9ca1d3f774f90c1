/*
 * Stand-in for the Alien handheld SDK's RFIDCallback (vendor SDK, not on any registry): receives each tag an inventory finds.
 */
package com.pribezo.rfid;

public interface RFIDCallback {
    void onTagRead(Tag tag);
}
