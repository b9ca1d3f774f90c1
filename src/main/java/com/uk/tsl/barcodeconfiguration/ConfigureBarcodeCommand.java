/*
 * Builds and parses the ".xb" reader command, which reads or writes one barcode configuration
 * address. When buildCommandLine renders the line, isWritePermanent chooses between a read, a
 * permanent write and a temporary write. A reply line "XB" is parsed back into value. Through
 * synchronousCommand the command serves as its own responder, and of the common command parameters
 * it reports only read parameters as supported.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

public class ConfigureBarcodeCommand extends AsciiSelfResponderCommandBase implements ICommandParameters
{
    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;

    private int address;
    private int value;
    private TriState isWritePermanent;

    public int getAddress()
    {
        return address;
    }
    public void setAddress( int address )
    {
        this.address = address;
    }

    public TriState getIsWritePermanent()
    {
        return isWritePermanent;
    }
    public void setIsWritePermanent( TriState isWritePermanent )
    {
        this.isWritePermanent = isWritePermanent;
    }

    public int getValue()
    {
        return value;
    }
    public void setValue( int value )
    {
        this.value = value;
    }

    /**
     * A new command defaults to a read of address 0, because NOT_SPECIFIED selects the -r form.
     */
    public ConfigureBarcodeCommand()
    {
        super(".xb");
        CommandParameters.setDefaultParametersFor(this);
        setIsWritePermanent(TriState.NOT_SPECIFIED);
        setAddress(0);
        setValue(0);
    }

    /**
     * Registers the command as the responder for its own replies, so one object both sends the
     * command and collects the answer.
     */
    public static ConfigureBarcodeCommand synchronousCommand()
    {
        ConfigureBarcodeCommand command = new ConfigureBarcodeCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }

    @Override protected void buildCommandLine( StringBuilder commandLine)
    {
        super.buildCommandLine(commandLine);
        CommandParameters.appendToCommandLine(this, commandLine);

        // Addresses below 0x100 take two hex digits and others take four; the value takes at least
        // two. Address 0x18 with value 5, written permanently, gives " -wp1805"; 0xf141 with value
        // 2, written temporarily, gives " -wtf14102"; a read of 0xf098 gives " -rf098". Any state
        // other than NOT_SPECIFIED and YES falls through to the temporary write.
        if( getIsWritePermanent() == TriState.NOT_SPECIFIED )
        {
            String template = (getAddress() < 0x100) ? " -r%02x" : " -r%04x";
            String buffer = String.format( Constants.COMMAND_LOCALE, template, getAddress());
            commandLine.append(buffer);
        }
        else if( getIsWritePermanent() == TriState.YES )
        {
            String template = (getAddress() < 0x100) ? " -wp%02x%02x" : " -wp%04x%02x";
            String buffer = String.format( Constants.COMMAND_LOCALE, template, getAddress(), getValue());
            commandLine.append(buffer);
        }
        else
        {
            String template = (getAddress() < 0x100) ? " -wt%02x%02x" : " -wt%04x%02x";
            String buffer = String.format( Constants.COMMAND_LOCALE, template, getAddress(), getValue());
            commandLine.append(buffer);
        }
        commandLine.append("\r\n");
    }

    @Override public void clearLastResponse()
    {
        super.clearLastResponse();
    }

    @Override protected boolean processReceivedLine( String tag, String line, String parameter, boolean isEvent)
            throws Exception
    {
        if( super.processReceivedLine( tag, line, parameter, isEvent ))
        {
            // Command handled line
            return true;
        }

        // The reply is hex, with or without a lower-case 0x prefix: "0x1A" and "1A" both store 26,
        // and "37" stores 55. A malformed number throws NumberFormatException out of this method.
        // The parsed value overwrites the one set for writing, so reusing the command for a write
        // needs setValue again.
        if( "XB".equals(line) )
        {
            // If prefixed with "0x" then remove before parsing
            setValue( Integer.parseInt( parameter.startsWith("0x") ? parameter.substring(2) : parameter, 16 ));
            appendToResponse( tag );
            return true;
        }
        return false;
    }

    /**
     * Accepts echoed parameters in this order: the common ones, then any single character, then
     * anything starting with wp or wt. A read echo such as "r18" matches none of these and goes to
     * the base class.
     */
    @Override protected boolean responseDidReceiveParameter( String parameter )
    {
        if( CommandParameters.parseParameterFor(this, parameter))
        {
            return true;
        }
        else if( parameter.length() == 1 )
        {
            // single-character parameters are accepted
            return true;
        }
        else if( parameter.length() >= 2 )
        {
            if( parameter.startsWith("wp") || parameter.startsWith("wt") )
            {
                // ignore permanent or temporary
                return true;
            }
        }
        return super.responseDidReceiveParameter(parameter);
    }

    /**
     * Only read parameters is reported as implemented; the take-no-action and reset values are
     * still stored but reported as unsupported.
     */
    @Override public final boolean implementsTakeNoAction()
    {
        return false;
    }

    @Override public final TriState getTakeNoAction()
    {
        return takeNoAction;
    }

    @Override public final void setTakeNoAction( TriState value )
    {
        takeNoAction = value;
    }

    @Override public final boolean implementsReadParameters()
    {
        return true;
    }

    @Override public final TriState getReadParameters()
    {
        return readParameters;
    }

    @Override public final void setReadParameters( TriState value )
    {
        readParameters = value;
    }

    @Override public final boolean implementsResetParameters()
    {
        return false;
    }

    @Override public final TriState getResetParameters()
    {
        return resetParameters;
    }

    @Override public final void setResetParameters( TriState value )
    {
        resetParameters = value;
    }

}
