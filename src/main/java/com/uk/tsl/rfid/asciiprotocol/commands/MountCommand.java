/*
 * Builds the ".mt" command line and handles its reply. The command line is the base command, then
 * the common parameters written by CommandParameters, then an optional mount switch chosen from a
 * TriState. Reply parameters go to CommandParameters first, and any it does not consume go to the
 * base responder. Of the common options, only read-parameters is reported as implemented.
 */
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * .mt command
 */
public class MountCommand extends AsciiSelfResponderCommandBase implements ICommandParameters
{
    /**
     * These three fields back the ICommandParameters accessors, and the constructor passes this
     * object to CommandParameters to set their defaults.
     */
    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;
    /**
     * Only setMountStorage writes this field, so it stays null until then, and a null value adds
     * no switch to the command line.
     */
    private TriState mountStorage;

    /**
     * mt command for an asynchronous responder
     */
    public MountCommand()
    {
        super(".mt"); // NON-NLS
        // Sets the common parameter defaults on the new object before any setter is used.
        CommandParameters.setDefaultParametersFor(this);
    }

    /**
     * mt command for a synchronous responder
     */
    public static MountCommand synchronousCommand()
    {
        MountCommand result = new MountCommand();
        // The command is registered as its own synchronous responder, so the reply is parsed back
        // into this same object.
        result.setSynchronousCommandResponder(result);
        return result;
    }

    @Override
    protected void buildCommandLine(StringBuilder sb)
    {
        super.buildCommandLine(sb);
        // Common parameters follow the base command and come before the mount switch, which always
        // goes last.
        CommandParameters.appendToCommandLine(this, sb);

        // A null or unspecified mount state adds no switch, so the command line carries only the base
        // command and the common parameters; YES appends -m, and NO appends -d.
        if (getMountStorage() != null && getMountStorage() != TriState.NOT_SPECIFIED)
        {
            
            if (getMountStorage() == TriState.YES)
            {
                sb.append("-m");
            }
            else
            {
                sb.append("-d");
            }
        }
    }
    
    public final TriState getMountStorage()
    {
        return mountStorage;
    }
    
    @Override
    public final TriState getReadParameters()
    {
        return readParameters;
    }
    
    @Override
    public final TriState getResetParameters()
    {
        return resetParameters;
    }
    
    @Override
    public final TriState getTakeNoAction()
    {
        return takeNoAction;
    }
    
    @Override
    public final boolean implementsReadParameters()
    {
        // Only read-parameters is reported as implemented; the reset and no-action flags both
        // return false.
        return true;
    }
    
    @Override
    public final boolean implementsResetParameters()
    {
        return false;
    }
    
    @Override
    public final boolean implementsTakeNoAction()
    {
        return false;
    }

    
    @Override
    protected boolean responseDidReceiveParameter(String parameter)
    {
        // A parameter that CommandParameters recognises stops here; any other falls through to the
        // base class handling.
        if (CommandParameters.parseParameterFor(this, parameter))
        {
            return true;
        }
         else
         {
            return super.responseDidReceiveParameter(parameter);
        }
    }

    public final void setMountStorage(TriState mountStorage)
    {
        this.mountStorage = mountStorage;
    }
    
    @Override
    public final void setReadParameters(TriState readParameters)
    {
        this.readParameters = readParameters;
    }
    
    @Override
    public final void setResetParameters(TriState resetParameters)
    {
        this.resetParameters = resetParameters;
    }
    
    @Override
    public final void setTakeNoAction(TriState takeNoAction)
    {
        this.takeNoAction = takeNoAction;
    }
}
