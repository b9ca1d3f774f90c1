package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): told when a responder throws while processing a line.
 */
public interface IResponderChainErrorDelegate
{
    void onError(IAsciiCommandResponder responder, String line, Exception exception);
}
