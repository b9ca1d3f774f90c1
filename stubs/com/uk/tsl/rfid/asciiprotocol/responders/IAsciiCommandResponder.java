package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a link of the responder chain that AsciiCommander passes each received line to.
 */
public interface IAsciiCommandResponder
{
    /**
     * @return true when the line was handled, which ends its way down the chain
     */
    boolean processReceivedLine(String line, boolean moreLinesAvailable) throws Exception;

    boolean isResponseFinished();

    void clearLastResponse();
}
