package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.PopLoqMode;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * Implementation of the .fd command
 */
public class FactoryDefaultsCommand extends AsciiSelfResponderCommandBase  implements ICommandParameters
{
    /**
     * This initial value is replaced in the constructor by NOT_SPECIFIED, so by default no "-ep"
     * argument is sent.
     */
    private PopLoqMode popLoqMode = PopLoqMode.getValues()[0];

    // ICommandParameters
    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;


    // Constructor
    /**
     * Constructor
     */
    public FactoryDefaultsCommand()
    {
        super(".fd");
        // Setup default parameters through interface adaptors
        CommandParameters.setDefaultParametersFor(this);
        // Set after the shared defaults so the command starts with no POP/LOQ argument unless the
        // caller chooses one.
        setPopLoqMode(PopLoqMode.NOT_SPECIFIED);        
    }
    
    /**
     * Constructor synchronous AsciiCommand
     * @return the command
     */
    public static FactoryDefaultsCommand synchronousCommand()
    {
        FactoryDefaultsCommand command = new FactoryDefaultsCommand();
        // The command is its own synchronous responder, so response parameters update this
        // instance.
        command.setSynchronousCommandResponder(command);
        return command;
    }

    // Properties
    /**
     * The mode to set POP and LOQ library entries to, if not Unspecified
     */
    public final PopLoqMode getPopLoqMode()
    {
        return popLoqMode;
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
    	// The base text comes first; the shared switches and then the optional "-ep" argument are
    	// appended after it.
    	super.buildCommandLine(commandLine);
    	
        // Add command parameter switches
        CommandParameters.appendToCommandLine(this, commandLine);
        
        // When appropriate add command arguments
        if (getPopLoqMode() != PopLoqMode.NOT_SPECIFIED)
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-ep%s", getPopLoqMode().getArgument()));
    }

    // Command specific Properties
    /**
     * Setter for popLoqMode property
     * @param popLoqMode - The value to set
     */
    public final void setPopLoqMode(PopLoqMode popLoqMode)
    {
        this.popLoqMode = popLoqMode;
    }

    // AsciiResponderCommandBase
    /**
     * Method to allow the command to process elements of the response.
     * This implementation processes the command parameters
     * @param parameter One of the parameters
     */
    protected boolean responseDidReceiveParameter(String parameter)
    {
        // Shared command parameters are matched before the "ep" prefix is checked.
        if (!CommandParameters.parseParameterFor(this, parameter))
        {
            // "ep" on its own passes the length check and is parsed with an empty value; anything
            // else goes to the base class.
            if (parameter.length() >= 2 && parameter.startsWith("ep"))
                setPopLoqMode(PopLoqMode.Parse(parameter.substring(2)));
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
        // Take-no-action is not offered for this command.
        return false;
    }
}
