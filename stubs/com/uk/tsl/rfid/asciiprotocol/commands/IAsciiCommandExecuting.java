package com.uk.tsl.rfid.asciiprotocol.commands;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): what executes commands on a reader.
 */
public interface IAsciiCommandExecuting
{
    void executeCommand(IAsciiCommand command);
}
