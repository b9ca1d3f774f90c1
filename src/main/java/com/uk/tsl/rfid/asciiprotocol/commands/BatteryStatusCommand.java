package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.ChargeState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.BatteryHealthData;
import com.uk.tsl.rfid.asciiprotocol.parameters.BatteryServiceData;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * Command to query the battery status
 */
public class BatteryStatusCommand extends AsciiSelfResponderCommandBase implements ICommandParameters
{

    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;

    private BatteryHealthData batteryHealthData;
    private BatteryServiceData batteryServiceData;
    private int batteryLevel;
    private ChargeState chargeStatus;
    private TriState readBatteryData;
    private TriState asynchronousReportingEnabled;

    /**
     * Constructor
     */
    public BatteryStatusCommand()
    {
        super(".bl");

        CommandParameters.setDefaultParametersFor(this);
        // -1 marks a level that has not been read yet. clearLastResponse sets it back to -1.
        batteryLevel = -1;
        chargeStatus = ChargeState.NOT_SPECIFIED;
        readBatteryData = TriState.NOT_SPECIFIED;
        asynchronousReportingEnabled = TriState.NOT_SPECIFIED;
    }

    /**
     * For internal use only
     * 
     * @param value The last read value for battery level.
     */
    private void setBatteryLevel(int value)
    {
        batteryLevel = value;
    }

    /**
     * @return A pre-configured command for immediate synchronous execution
     */
    public static BatteryStatusCommand synchronousCommand()
    {
        BatteryStatusCommand command = new BatteryStatusCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }

    /**
     * Implementation of ICommand method
     */
    @Override
    protected void buildCommandLine(StringBuilder commandBuilder)
    {
        super.buildCommandLine(commandBuilder);
        CommandParameters.appendToCommandLine(this, commandBuilder);

        // Any value other than NOT_SPECIFIED is sent, so NO is written explicitly to turn
        // asynchronous reporting off.
        if (getAsynchronousReportingEnabled() != TriState.NOT_SPECIFIED)
        {
            commandBuilder.append(String.format(Constants.COMMAND_LOCALE, "-a%s", getAsynchronousReportingEnabled().getArgument()));
        }
        if (getReadBatteryData() == TriState.YES)
        {
            commandBuilder.append("-bh");
        }
    }

    /**
     * Implementation of ICommand method
     */
    @Override
    public void clearLastResponse()
    {
        super.clearLastResponse();

        // The charge status is not reset here, so it keeps the value from the previous response
        // until a new CH line arrives.
        setBatteryLevel(-1);
        setBatteryHealthData((BatteryHealthData) null);
        setBatteryServiceData((BatteryServiceData) null);
    }

    public final TriState getAsynchronousReportingEnabled()
    {
        return asynchronousReportingEnabled;
    }

    /**
     * @return The last read battery health values if received, otherwise null
     */
    public BatteryHealthData getBatteryHealthData()
    {
        return batteryHealthData;
    }

    /**
     * @return The last read battery percentage
     */
    public final int getBatteryLevel()
    {
        return batteryLevel;
    }

    /**
     * @return The last read battery service values if received, otherwise null
     */
    public BatteryServiceData getBatteryServiceData()
    {
        return batteryServiceData;
    }

    /**
     * 
     * @return The last read charge status value
     */
    public final ChargeState getChargeStatus()
    {
        return chargeStatus;
    }

    public final TriState getReadBatteryData()
    {
        return readBatteryData;
    }

    //region ICommandParameters implementation
    /**
     * Implements the ICommandParameters method
     */
    @Override
    public final boolean implementsReadParameters()
    {
        return true;
    }
    //endregion

    //region ICommandParameters implementation
    // Parameter holder implementations
    @Override
    public final TriState getReadParameters()
    {
        return this.readParameters;
    }
    @Override
    public final void setReadParameters(TriState value)
    {
        this.readParameters = value;
    }
    //endregion

    //region ICommandParameters implementation
    /**
     * Implements the ICommandParameters method
     */
    @Override
    public final boolean implementsResetParameters()
    {
        return true;
    }
    //endregion

    //region ICommandParameters implementation
    // Parameter holder implementations
    @Override
    public final TriState getResetParameters()
    {
        return this.resetParameters;
    }
    @Override
    public final void setResetParameters(TriState value)
    {
        this.resetParameters = value;
    }
    //endregion

    //region ICommandParameters implementation
    /**
     * Implements the ICommandParameters method
     */
    @Override
    public final boolean implementsTakeNoAction()
    {
        return true;
    }
    //endregion

    //region ICommandParameters implementation
    // Parameter holder implementations
    @Override
    public final TriState getTakeNoAction()
    {
        return this.takeNoAction;
    }
    @Override
    public final void setTakeNoAction(TriState value)
    {
        this.takeNoAction = value;
    }
    //endregion

    /**
     * Implementation of ICommand method
     */
    @Override
    protected boolean processReceivedLine(String fullLine, String line, String data, boolean isLast) throws Exception
    {
        if (super.processReceivedLine(fullLine, line, data, isLast))
        {
            return true;
        }
        // Is this a data line we are looking for?
        if ("BP".equals(line))
        {
            // BP data is expected to hold the number followed by '%'. For example "85%" gives 85.
            // If there is no '%', indexOf returns -1, substring throws, and the exception leaves
            // this method.
            int percentIndex = data.indexOf('%');

            String percentage = data.substring(0, percentIndex);
            // parseInt also throws on surrounding spaces or non-digits, because BP data is not
            // trimmed, unlike the other fields.
            setBatteryLevel(Integer.parseInt(percentage));
        }
        else if ("CH".equals(line))
        {
            setChargeStatus(ChargeState.Parse(data.trim()));
        }
        else if ("BH".equals(line))
        {
            setBatteryHealthData(BatteryHealthData.parse(data.trim()));
        }
        else if ("BS".equals(line))
        {
            setBatteryServiceData(BatteryServiceData.parse(data.trim()));
        }
        else
        {
            // Not handled for this command
            return false;
        }

        // Only recognised data lines are added to the response text; lines that are not handled
        // return false above and are left to the caller.
        appendToResponse(fullLine);
        return true;
    }

    /**
     * Implementation of ICommand method
     */
    @Override
    protected boolean responseDidReceiveParameter(String parameter)
    {

        // Shared parameters such as reset, read and take-no-action are tried first, so their
        // letters never reach the command-specific checks below.
        if (CommandParameters.parseParameterFor(this, parameter))
        {
            return true;
        }
        else if (parameter.length() > 1)
        {
            // Any parameter starting with 'a' is treated as asynchronous reporting, with the rest
            // as its TriState argument, for example "ay" gives YES.
            if (parameter.startsWith("a"))
            {
                setAsynchronousReportingEnabled(TriState.Parse(parameter.substring(1)));
            }
            else if (parameter.startsWith("bh"))
            {
                // An echoed -bh switch means the command asked for battery data, so the read flag
                // is restored as YES.
                setReadBatteryData(TriState.YES);
            }
            else
            {
                return super.responseDidReceiveParameter(parameter);
            }
        }
        else
        {
            return super.responseDidReceiveParameter(parameter);
        }
        return true;
    }

    public final void setAsynchronousReportingEnabled(TriState value)
    {
        this.asynchronousReportingEnabled = value;
    }

    public final void setReadBatteryData(TriState value)
    {
        this.readBatteryData = value;
    }

    /**
     * For internal use only
     */
    private void setChargeStatus(ChargeState status)
    {
        chargeStatus = status;
    }

    /**
     * For internal use only
     */
    private void setBatteryHealthData(BatteryHealthData value)
    {
        this.batteryHealthData = value;
    }

    /**
     * For internal use only
     */
    private void setBatteryServiceData(BatteryServiceData value)
    {
        this.batteryServiceData = value;
    }
}
