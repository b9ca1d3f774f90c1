package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): receives received lines unchanged.
 */
public interface ILineReceivedDelegate
{
    void fileLineReceived(String line);
}
