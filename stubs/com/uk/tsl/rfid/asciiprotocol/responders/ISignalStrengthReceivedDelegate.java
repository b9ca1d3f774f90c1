package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): receives each signal strength, or null when the signal is lost.
 */
public interface ISignalStrengthReceivedDelegate
{
    void signalStrengthReceived(Integer level);
}
