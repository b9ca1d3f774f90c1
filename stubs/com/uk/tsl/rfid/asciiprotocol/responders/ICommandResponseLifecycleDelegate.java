package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): told when a response starts and ends.
 */
public interface ICommandResponseLifecycleDelegate
{
    void responseBegan();

    void responseEnded();
}
