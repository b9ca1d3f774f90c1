package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the .vr command, which reports the reader's serial number (US:) and Bluetooth address (BA:).
 */
public class VersionInformationCommand extends AsciiSelfResponderCommandBase
{
    public VersionInformationCommand()
    {
        super(".vr");
    }

    public static VersionInformationCommand synchronousCommand()
    {
        VersionInformationCommand command = new VersionInformationCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }

    private String serialNumber = null;
    private String bluetoothAddress = null;

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public String getBluetoothAddress()
    {
        return bluetoothAddress;
    }

    @Override
    protected boolean processReceivedLine(String line, String header, String value, boolean moreLinesAvailable) throws Exception
    {
        if (super.processReceivedLine(line, header, value, moreLinesAvailable))
        {
            return true;
        }
        // Only the US: and BA: lines are kept here, and other lines of the response are passed
        // back to the base class; the SDK's command also exposes other version values, such as the
        // firmware version.
        if (getResponseStarted() && "US".equals(header))
        {
            serialNumber = value;
        }
        else if (getResponseStarted() && "BA".equals(header))
        {
            bluetoothAddress = value;
        }
        else
        {
            return false;
        }
        appendToResponse(line);
        return true;
    }
}
