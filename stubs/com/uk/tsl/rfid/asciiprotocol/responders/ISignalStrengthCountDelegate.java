package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): receives the number of signal strength lines of a response.
 */
public interface ISignalStrengthCountDelegate
{
    void signalStrengthCount(Integer count);
}
