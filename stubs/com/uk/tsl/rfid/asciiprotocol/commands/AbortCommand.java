package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the .ab command, which stops what the reader is doing.
 */
public class AbortCommand extends AsciiSelfResponderCommandBase
{
    public AbortCommand()
    {
        super(".ab");
    }

    public static AbortCommand synchronousCommand()
    {
        AbortCommand command = new AbortCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }
}
