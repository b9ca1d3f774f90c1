package com.uk.tsl.rfid.asciiprotocol.responders;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommand;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a command that also parses its
 * own response. Its command line is the command name followed by what buildCommandLine appends.
 * It follows only responses that echo its own command line, unless it is set to capture the
 * responses of commands the library did not send (e.g. started by the reader's switch).
 */
public abstract class AsciiSelfResponderCommandBase extends AsciiCommandResponderBase implements IAsciiCommand
{
    private IAsciiCommandResponder synchronousCommandResponder = null;
    private boolean captureNonLibraryResponses = false;
    private double maxSynchronousWaitTime = 5.0;

    protected AsciiSelfResponderCommandBase(String commandName)
    {
        super(commandName);
    }

    protected void buildCommandLine(StringBuilder commandLine)
    {
        commandLine.append(getCommandName());
    }

    @Override
    public String getCommandLine()
    {
        StringBuilder commandLine = new StringBuilder();
        buildCommandLine(commandLine);
        return commandLine.toString();
    }

    @Override
    public IAsciiCommandResponder getSynchronousCommandResponder()
    {
        return synchronousCommandResponder;
    }

    public void setSynchronousCommandResponder(IAsciiCommandResponder responder)
    {
        synchronousCommandResponder = responder;
    }

    @Override
    public double getMaxSynchronousWaitTime()
    {
        return maxSynchronousWaitTime;
    }

    public void setCaptureNonLibraryResponses(boolean capture)
    {
        captureNonLibraryResponses = capture;
    }

    @Override
    protected boolean isResponseOwner(String echoedCommandLine)
    {
        return captureNonLibraryResponses || echoedCommandLine.equals(getCommandLine().trim());
    }
}
