package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * Implementation of the .ec command
 */
public class EchoCommand extends AsciiSelfResponderCommandBase implements ICommandParameters
{
    // Parameters needing backing fields
    private TriState enableEcho = TriState.NOT_SPECIFIED;

    // ICommandParameters
    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;

    // Constructor
    /**
     * Constructor
     */
    public EchoCommand()
    {
        // Fields for read, reset and take-no-action are set here, as in
        // FactoryDefaultsCommand, through
        // CommandParameters.setDefaultParametersFor; the base class gets only the command name.
        super(".ec");
        CommandParameters.setDefaultParametersFor(this);
    }
    
    /**
     * Constructor synchronous AsciiCommand
     * @return the command
     */
    public static EchoCommand synchronousCommand()
    {
        EchoCommand command = new EchoCommand();
        // The command registers itself as its own synchronous responder, so the response lines are
        // parsed back into this object's properties.
        command.setSynchronousCommandResponder(command);
        return command;
    }

    // Properties
    /**
     * Method to determine if the device will echo received characters.
     * The property will be ignored if NOT_SPECIFIED
     */
    public final TriState getEnableEcho()
    {
        return enableEcho;
    }

    // ICommandParameters
    /**
     * When true the command parameters should be returned in the response.
     */
    @Override
    public final TriState getReadParameters()
    {
        return readParameters;
    }

    /**
     * When true resets the command parameters to defaults
     */
    @Override
    public final TriState getResetParameters()
    {
        return resetParameters;
    }

    /**
     * When true only command shown is executed
     */
    @Override
    public final TriState getTakeNoAction()
    {
        return takeNoAction;
    }

    // ICommandParameters
    /**
     * Setter for readParameters property
     * @param readParameters - The value to set
     */
    public final void setReadParameters(TriState readParameters)
    {
        this.readParameters = readParameters;
    }

    /**
     * Setter for resetParameters property
     * @param resetParameters - The value to set
     */
    public final void setResetParameters(TriState resetParameters)
    {
        this.resetParameters = resetParameters;
    }

    /**
     * Setter for takeNoAction property
     * @param takeNoAction - The value to set
     */
    public final void setTakeNoAction(TriState takeNoAction)
    {
        this.takeNoAction = takeNoAction;
    }

    // AsciiCommandBase
    
    /**
     * Populates the provided command string
     * @param commandLine
     */
    protected void buildCommandLine(StringBuilder commandLine)
    {
    	// The base part of the line is written first; the parameter switches and the echo argument
    	// are appended after it in this order.
    	super.buildCommandLine(commandLine);
    	
        // Add command parameter switches
        CommandParameters.appendToCommandLine(this, commandLine);
        
        // When appropriate add command arguments
        if (getEnableEcho() != TriState.NOT_SPECIFIED)
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-e%s", getEnableEcho().getArgument()));
    }

    // Command specific Properties
    /**
     * Setter for enableEcho property
     * @param enableEcho - The value to set
     */
    public final void setEnableEcho(TriState enableEcho)
    {
        this.enableEcho = enableEcho;
    }

    // AsciiResponderCommandBase
    /**
     * Method to allow the command to process elements of the response.
     * This implementation processes the command parameters
     * @param parameter One of the parameters
     */
    protected boolean responseDidReceiveParameter(String parameter)
    {
        // Common command parameters are tried first, so a shared switch is never taken as the echo
        // value.
        if (!CommandParameters.parseParameterFor(this, parameter))
        {
        	// A single character such as "e" carries no value, so it goes to the base class
        	// instead of being parsed as an empty state.
        	if (parameter.length() > 1) // Make sure there is a character to inspect
        	{
        		switch(parameter.charAt(0)) 
        		{
        		case 'e':
                    setEnableEcho(TriState.Parse(parameter.substring(1)));
                    break;

                default:
                	// Any other leading letter with a value is reported as not handled and is not
                	// passed to the base class.
                	return false;
            }
        	}
        	else
        		return super.responseDidReceiveParameter(parameter);
        }
        return true;
    }

    // ICommandParameters
    @Override
    public final boolean implementsReadParameters()
    {
        return true;
    }

    @Override
    public final boolean implementsResetParameters()
    {
        return true;
    }

    @Override
    public final boolean implementsTakeNoAction()
    {
        // False here: this command never offers the take-no-action switch, even though the field
        // and its setter exist.
        return false;
    }
}
