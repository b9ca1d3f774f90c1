package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the .rd command, which reads words of a memory bank
 * (-db) from offset (-do, words) for a length (-dl, words) of each transponder that answers;
 * inventory-only (-io) just lists them. A negative offset or length leaves it unspecified.
 */
public class ReadTransponderCommand extends TransponderCommandBase
{
    private TriState inventoryOnly = TriState.NOT_SPECIFIED;
    private Databank bank = Databank.NOT_SPECIFIED;
    private int offset = -1;
    private int length = -1;

    public ReadTransponderCommand()
    {
        super(".rd");
    }

    public static ReadTransponderCommand synchronousCommand()
    {
        ReadTransponderCommand command = new ReadTransponderCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }

    public final void setInventoryOnly(TriState value) { inventoryOnly = value; }

    public final void setBank(Databank value) { bank = value; }

    public final void setOffset(int value) { offset = value; }

    public final void setLength(int value) { length = value; }

    @Override
    protected void buildCommandLine(StringBuilder commandLine)
    {
        super.buildCommandLine(commandLine);
        if (inventoryOnly != TriState.NOT_SPECIFIED)
        {
            commandLine.append("-io").append(inventoryOnly.getArgument());
        }
        if (bank != Databank.NOT_SPECIFIED)
        {
            commandLine.append("-db").append(bank.getArgument());
        }
        if (offset >= 0)
        {
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-do%04x", offset));
        }
        if (length >= 0)
        {
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-dl%02x", length));
        }
    }

    @Override
    protected boolean responseDidReceiveParameter(String parameter)
    {
        if (super.responseDidReceiveParameter(parameter))
        {
            return true;
        }
        if (parameter.startsWith("io"))
        {
            inventoryOnly = TriState.Parse(parameter.substring(2));
            return true;
        }
        if (parameter.startsWith("db"))
        {
            bank = Databank.Parse(parameter.substring(2));
            return true;
        }
        if (parameter.matches("do[0-9a-fA-F]+"))
        {
            offset = Integer.parseInt(parameter.substring(2), 16);
            return true;
        }
        if (parameter.matches("dl[0-9a-fA-F]+"))
        {
            length = Integer.parseInt(parameter.substring(2), 16);
            return true;
        }
        return false;
    }
}
