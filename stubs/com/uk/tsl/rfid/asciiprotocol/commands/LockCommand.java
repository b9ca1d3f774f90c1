package com.uk.tsl.rfid.asciiprotocol.commands;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the .lo command, which applies a Gen2 lock payload (-lp, 20 bits
 * in hex: ten mask bits then ten action bits) to each transponder that answers.
 */
public class LockCommand extends TransponderCommandBase
{
    private String lockPayload = null;

    public LockCommand()
    {
        super(".lo");
    }

    public static LockCommand synchronousCommand()
    {
        LockCommand command = new LockCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }

    public final void setLockPayload(String value) { lockPayload = value; }

    @Override
    protected void buildCommandLine(StringBuilder commandLine)
    {
        super.buildCommandLine(commandLine);
        if (lockPayload != null)
        {
            commandLine.append("-lp").append(lockPayload);
        }
    }

    @Override
    protected boolean responseDidReceiveParameter(String parameter)
    {
        if (super.responseDidReceiveParameter(parameter))
        {
            return true;
        }
        if (parameter.startsWith("lp"))
        {
            lockPayload = parameter.substring(2).trim();
            return true;
        }
        return false;
    }
}
