package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): receives each line of a file the reader sends, then null when the file ends.
 */
public interface IFileLineReceivedDelegate
{
    void fileLineReceived(String line, boolean moreLinesAvailable);
}
