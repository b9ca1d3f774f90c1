package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;
import com.uk.tsl.utils.HexEncoding;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the .wr command, which writes data (-da) into a memory
 * bank (-db) from offset (-do, words) of each transponder that answers. A negative offset or
 * length leaves it unspecified.
 */
public class WriteTransponderCommand extends TransponderCommandBase
{
    private Databank bank = Databank.NOT_SPECIFIED;
    private int offset = -1;
    private int length = -1;
    private byte[] data = null;

    public WriteTransponderCommand()
    {
        super(".wr");
    }

    public static WriteTransponderCommand synchronousCommand()
    {
        WriteTransponderCommand command = new WriteTransponderCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }

    public final void setBank(Databank value) { bank = value; }

    public final void setOffset(int value) { offset = value; }

    public final void setLength(int value) { length = value; }

    public final byte[] getData() { return data; }
    public final void setData(byte[] value) { data = value; }

    @Override
    protected void buildCommandLine(StringBuilder commandLine)
    {
        super.buildCommandLine(commandLine);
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
        if (data != null)
        {
            commandLine.append("-da").append(HexEncoding.bytesToString(data));
        }
    }

    @Override
    protected boolean responseDidReceiveParameter(String parameter)
    {
        if (super.responseDidReceiveParameter(parameter))
        {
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
        if (parameter.startsWith("da"))
        {
            data = HexEncoding.stringToBytes(parameter.substring(2).trim());
            return true;
        }
        return false;
    }
}
