package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): receives each transponder of a response.
 */
public interface ITransponderReceivedDelegate
{
    void transponderReceived(TransponderData transponder, boolean moreAvailable);
}
