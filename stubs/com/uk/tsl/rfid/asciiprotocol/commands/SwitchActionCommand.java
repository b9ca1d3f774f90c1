package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the .sa command, which sets what a single (-s) and a
 * double (-d) press of the reader's switch start, and whether the reader reports switch changes (-a).
 */
public class SwitchActionCommand extends AsciiSelfResponderCommandBase
{
    public SwitchActionCommand()
    {
        super(".sa");
    }

    public static SwitchActionCommand synchronousCommand()
    {
        SwitchActionCommand command = new SwitchActionCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }

    private TriState asynchronousReportingEnabled = TriState.NOT_SPECIFIED;
    private SwitchAction singlePressAction = SwitchAction.NOT_SPECIFIED;
    private SwitchAction doublePressAction = SwitchAction.NOT_SPECIFIED;

    public void setAsynchronousReportingEnabled(TriState value)
    {
        asynchronousReportingEnabled = value;
    }

    public void setSinglePressAction(SwitchAction value)
    {
        singlePressAction = value;
    }

    public void setDoublePressAction(SwitchAction value)
    {
        doublePressAction = value;
    }

    @Override
    protected void buildCommandLine(StringBuilder commandLine)
    {
        super.buildCommandLine(commandLine);
        if (asynchronousReportingEnabled != TriState.NOT_SPECIFIED)
        {
            commandLine.append("-a").append(asynchronousReportingEnabled.getArgument());
        }
        if (singlePressAction != SwitchAction.NOT_SPECIFIED)
        {
            commandLine.append("-s").append(singlePressAction.getArgument());
        }
        if (doublePressAction != SwitchAction.NOT_SPECIFIED)
        {
            commandLine.append("-d").append(doublePressAction.getArgument());
        }
    }
}
