package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.IBarcodeReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the .bc command, which scans a barcode and hands each one
 * read to the delegate. With the escape character on (-e) the reader sends the data after an
 * escape character instead of a BC: header, so that no barcode can pass for a response line.
 */
public class BarcodeCommand extends AsciiSelfResponderCommandBase
{
    public BarcodeCommand()
    {
        super(".bc");
    }

    public static BarcodeCommand synchronousCommand()
    {
        BarcodeCommand command = new BarcodeCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }

    private TriState useEscapeCharacter = TriState.NOT_SPECIFIED;
    private IBarcodeReceivedDelegate barcodeReceivedDelegate = null;

    public void setUseEscapeCharacter(TriState value)
    {
        useEscapeCharacter = value;
    }

    public void setBarcodeReceivedDelegate(IBarcodeReceivedDelegate delegate)
    {
        barcodeReceivedDelegate = delegate;
    }

    @Override
    protected void buildCommandLine(StringBuilder commandLine)
    {
        super.buildCommandLine(commandLine);
        if (useEscapeCharacter != TriState.NOT_SPECIFIED)
        {
            commandLine.append("-e").append(useEscapeCharacter.getArgument());
        }
    }

    @Override
    protected boolean processReceivedLine(String line, String header, String value, boolean moreLinesAvailable) throws Exception
    {
        if (super.processReceivedLine(line, header, value, moreLinesAvailable))
        {
            return true;
        }
        if (!getResponseStarted() || !(line.startsWith(Constants.BARCODE_ESCAPE_CHARACTER) || "BC".equals(header)))
        {
            return false;
        }
        if (barcodeReceivedDelegate != null)
        {
            barcodeReceivedDelegate.barcodeReceived("BC".equals(header) ? value : line.substring(1));
        }
        appendToResponse(line);
        return true;
    }
}
