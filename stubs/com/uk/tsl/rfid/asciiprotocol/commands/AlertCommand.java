package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.AlertDuration;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the .al command, which sounds an alert of the set duration (-d).
 */
public class AlertCommand extends AsciiSelfResponderCommandBase
{
    public AlertCommand()
    {
        super(".al");
    }

    public static AlertCommand synchronousCommand()
    {
        AlertCommand command = new AlertCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }

    private AlertDuration duration = AlertDuration.NOT_SPECIFIED;

    public void setDuration(AlertDuration duration)
    {
        this.duration = duration;
    }

    @Override
    protected void buildCommandLine(StringBuilder commandLine)
    {
        super.buildCommandLine(commandLine);
        if (duration != AlertDuration.NOT_SPECIFIED)
        {
            commandLine.append("-d").append(duration.getArgument());
        }
    }
}
