package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): receives each battery level (percent) the reader reports.
 */
public interface IBatteryLevelReceivedDelegate
{
    void batteryLevelReceived(int level);
}
