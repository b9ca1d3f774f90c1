package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a command that can be sent to the reader.
 */
public interface IAsciiCommand
{
    String getCommandLine();

    /**
     * @return the responder that takes the response while the sender waits, or null when the
     *         sender does not wait
     */
    IAsciiCommandResponder getSynchronousCommandResponder();

    /**
     * @return seconds to wait for the response
     */
    double getMaxSynchronousWaitTime();
}
