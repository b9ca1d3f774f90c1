package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;
import com.uk.tsl.rfid.asciiprotocol.enumerations.StartStop;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.VolumeLevel;
import com.uk.tsl.rfid.asciiprotocol.parameters.AntennaParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.IAntennaParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.IResponseParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ISelectMaskParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ResponseParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.SelectMaskParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderResponder;

/**
 * Implementation of the .ft command
 */
public class FindTagCommand extends AsciiSelfResponderCommandBase 
                            implements IAntennaParameters, ICommandParameters, IResponseParameters, ISelectMaskParameters, ITransponderReceivedDelegate
{
    // Parameters needing backing fields
    private TriState includeTransponderRssi;
    private TriState includeTransponderRssiPercent;
    private TriState includeEpc;
    private VolumeLevel volumeLevel;
    private StartStop triggerOverride;
    private TriState matchExact;
    private TriState useVisualFeedback;
    private TriState useVariableToneFrequency;
    /**
     * The three sound thresholds use -1 to mean unspecified; only values from 0 to 90 are written
     * to the command line.
     */
    private int soundPercentageThresholdOne;
    private int soundPercentageThresholdTwo;
    private int soundPercentageThresholdThree;
    
    // IAntennaParameters
    private int outputPower;

    // ICommandParameters
    private TriState readParameters;
    private TriState resetParameters;
    private TriState takeNoAction;

    // IResponseParameters
    private TriState includeDateTime;
    private TriState useAlert;

    // ISelectMaskParameters
    private Databank selectBank;
    private String selectData;
    private int selectLength;
    private int selectOffset;

    // ITransponderReceivedDelegate
    /** Delegate to be notified when a transponder response is received as part of this command */
    private ITransponderReceivedDelegate transponderReceivedDelegate;
    
    /** Transponder responder handles the responses */
    private TransponderResponder transponderResponder;

    // Constructor
    /**
     * Constructor
     */
    public FindTagCommand()
    {
        // Each parameter group sets its own defaults through its adaptor before the
        // command-specific fields are set below.
        super(".ft");

        // Setup default parameters through interface adaptors
        AntennaParameters.setDefaultParametersFor(this);
        CommandParameters.setDefaultParametersFor(this);
        ResponseParameters.setDefaultParametersFor(this);
        SelectMaskParameters.setDefaultParametersFor(this);

        // Command specific defaults
        this.includeTransponderRssi = TriState.NOT_SPECIFIED;
        this.includeTransponderRssiPercent = TriState.NOT_SPECIFIED;
        this.includeEpc = TriState.NOT_SPECIFIED;
        this.volumeLevel = VolumeLevel.NOT_SPECIFIED;
        this.triggerOverride = StartStop.NOT_SPECIFIED;
        this.matchExact = TriState.NOT_SPECIFIED;
        this.useVisualFeedback = TriState.NOT_SPECIFIED;
        this.useVariableToneFrequency = TriState.NOT_SPECIFIED;
        // Negative means unspecified, so none of the "-t1", "-t2" or "-t3" arguments is sent by
        // default.
        this.soundPercentageThresholdOne = -1;
        this.soundPercentageThresholdTwo = -1;
        this.soundPercentageThresholdThree = -1;
        
        // Setup class
        transponderReceivedDelegate = null;
        // One responder per command collects the transponder lines; it calls back into this
        // object, which forwards each tag to the optional delegate.
        transponderResponder = new TransponderResponder();
        transponderResponder.setTransponderReceivedHandler(this);
    }
    
    /**
     * Constructor synchronous AsciiCommand
     * @return the command
     */
    public static FindTagCommand synchronousCommand()
    {
        // The command is its own synchronous responder, so replies are parsed into this instance.
        FindTagCommand command = new FindTagCommand();
        command.setSynchronousCommandResponder(command);
        return command;
    }

    // Properties
    /**
     * A value indicating whether to include the current date and time in the response
     */
    public final TriState getIncludeDateTime()
    {
        return includeDateTime;
    }

    /**
     * When true the EPC identifier is reported for each transponder that is received, false excludes the identifier.
     */
    public final TriState getIncludeEpc()
    {
        return includeEpc;
    }

    /**
     * When true the Signal Strength is reported for each transponder that is received, false excludes the signal strength information
     */
    public final TriState getIncludeTransponderRssi()
    {
        return includeTransponderRssi;
    }

    /**
     * When true the percent Signal Strength is reported for each transponder that is received, false excludes the signal strength information
     */
    public final TriState getIncludeTransponderRssiPercent()
    {
        return includeTransponderRssiPercent;
    }

    /**
     * Indicates how the match data is to be interpreted.
     If true: Match when the data identified by the Bank, Offset and Length parameters in a transponder’s response
     matches the select Mask exactly.
     If false: Match when the data identified by the Bank, Offset and Length parameters in a transponder’s response 
     includes the select Mask data
     */
    public final TriState getMatchExact()
    {
        return matchExact;
    }
    
    // IAntennaParameters
    /**
     * An Integer value providing a power level to the class
     */
    public final int getOutputPower()
    {
        return outputPower;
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

    // ISelectMaskParameters
    /**
     * The memory bank within which select will look for the Mask data.
     */
    public final Databank getSelectBank()
    {
        return selectBank;
    }

    /**
     * The transponder data that compared with the transponder data defined by the Bank, Length and Offset parameters to qualify
     query actions.
     Data is a string of hex digits.
     */
    public final String getSelectData()
    {
        return selectData;
    }

    /**
     * The number of bits to match in the Mask that the Select action has to compare to determine whether to set the transponder’s
     inventory flag.
     */
    public final int getSelectLength()
    {
        return selectLength;
    }

    /**
     * The offset within the selected memory bank from which matching will start, matching occurs from selectOffset to selectOffset + selectLength.
     */
    public final int getSelectOffset()
    {
        return selectOffset;
    }

    /**
     * The first of three percentage thresholds (0 to 90) used to trigger the proximity sound.
     A negative value leaves the threshold unspecified.
     */
    public final int getSoundPercentageThresholdOne()
    {
        return soundPercentageThresholdOne;
    }

    /** 
     * @see #getSoundPercentageThresholdOne()
     */
    public final int getSoundPercentageThresholdThree()
    {
        return soundPercentageThresholdThree;
    }

    /** 
     * @see #getSoundPercentageThresholdOne()
     */
    public final int getSoundPercentageThresholdTwo()
    {
        return soundPercentageThresholdTwo;
    }

    /**
     * When true only command shown is executed
     */
    @Override
    public final TriState getTakeNoAction()
    {
        return takeNoAction;
    }

    // ITransponderReceivedDelegate
    /**
     * The delegate notified of each transponder received in the response
     */
    public final ITransponderReceivedDelegate getTransponderReceivedDelegate()
    {
        return transponderReceivedDelegate;
    }

    /**
     * A demand operation mode, or timeout period value used to overwrite the start-stop function of the trigger
     */
    public final StartStop getTriggerOverride()
    {
        return triggerOverride;
    }

    /**
     * When true the alert sounds, false the alert does not sound
     */
    public final TriState getUseAlert()
    {
        return useAlert;
    }

    /**
     * When true the tone sound generated per transponder response will be varied with Signal Strength
     */
    public final TriState getUseVariableToneFrequency()
    {
        return useVariableToneFrequency;
    }

    /**
     * When true the alert provides visual feedback during the execution of the command
     */
    public final TriState getUseVisualFeedback()
    {
        return useVisualFeedback;
    }

    /**
     * The volume of the sound - see common values.
     */
    public final VolumeLevel getVolumeLevel()
    {
        return volumeLevel;
    }

    // AsciiCommandBase
    /**
     * Populates the provided command string
     * @param commandLine
     */
    protected void buildCommandLine(StringBuilder commandLine)
    {
    	// The order of the switch groups fixes the order of the arguments on the line; the
    	// command-specific arguments always follow them.
    	super.buildCommandLine(commandLine);
    	
    	// Add command parameter switches
        AntennaParameters.appendToCommandLine(this, commandLine);
        CommandParameters.appendToCommandLine(this, commandLine);
        // The true flag tells the response-parameter adaptor that select mask parameters are also
        // present on this command.
        ResponseParameters.appendToCommandLine(this, commandLine, true /*fSelectMaskParams*/);
        SelectMaskParameters.appendToCommandLine(this, commandLine);
        
        // When appropriate add command arguments
        if (getIncludeTransponderRssi() != TriState.NOT_SPECIFIED)
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-r%s", getIncludeTransponderRssi().getArgument()));
        if (getIncludeTransponderRssiPercent() != TriState.NOT_SPECIFIED)
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-ip%s", getIncludeTransponderRssiPercent().getArgument()));
        if (getIncludeEpc() != TriState.NOT_SPECIFIED)
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-ie%s", getIncludeEpc().getArgument()));
        if (getVolumeLevel() != VolumeLevel.NOT_SPECIFIED)
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-l%s", getVolumeLevel().getArgument()));
        if (getTriggerOverride() != StartStop.NOT_SPECIFIED)
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-st%s", getTriggerOverride().getArgument()));
        if (getMatchExact() != TriState.NOT_SPECIFIED)
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-me%s", getMatchExact().getArgument()));
        if (getUseVisualFeedback() != TriState.NOT_SPECIFIED)
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-gl%s", getUseVisualFeedback().getArgument()));
        if (getUseVariableToneFrequency() != TriState.NOT_SPECIFIED)
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-to%s", getUseVariableToneFrequency().getArgument()));
        // A threshold is checked only when the line is built, so an out-of-range value is not
        // rejected by the setter but throws here. For example, 95 throws IllegalArgumentException,
        // while 90 gives "-t190".
        if (getSoundPercentageThresholdOne() >= 0)
        {
            if (getSoundPercentageThresholdOne() > 90)
            {
                throw new IllegalArgumentException(String.format("SoundPercentageThresholdOne argument (%s) is invalid", getSoundPercentageThresholdOne()));
            }
            // No separator follows the switch name, so a threshold of 25 is sent as "-t125".
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-t1%d", getSoundPercentageThresholdOne()));
        }
        if (getSoundPercentageThresholdTwo() >= 0)
        {
            if (getSoundPercentageThresholdTwo() > 90)
            {
                throw new IllegalArgumentException(String.format("SoundPercentageThresholdTwo argument (%s) is invalid", getSoundPercentageThresholdTwo()));
            }
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-t2%d", getSoundPercentageThresholdTwo()));
        }
        if (getSoundPercentageThresholdThree() >= 0)
        {
            if (getSoundPercentageThresholdThree() > 90)
            {
                throw new IllegalArgumentException(String.format("SoundPercentageThresholdThree argument (%s) is invalid", getSoundPercentageThresholdThree()));
            }
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-t3%d", getSoundPercentageThresholdThree()));
        }
    }
    
    /**
     * Clear the response.
     * This implementation also clears the transponder responder
     */
    public void clearLastResponse()
    {
    	// The transponder responder keeps its own state, so both must be cleared, or tags from the
    	// previous run would carry over.
    	super.clearLastResponse();
    	transponderResponder.clearLastResponse();
    }
    
    /**
     * Method to allow the command to process a received response line
     * @param line - The complete line to process
     * @param title - The name of the parameter
     * @param value - The value part of the line
     * @param forDescription - True if the line is being processed for this commands description, false for parsing the response line
     */
    protected boolean processReceivedLine(String line, String title, String value, boolean forDescription) throws Exception 
    {
    	// Lines the base class recognises take priority and are never shown to the transponder
    	// responder.
    	if (super.processReceivedLine(line, title, value, forDescription))
    		return true;
    	
        // Transponder lines are accepted only after the response has started; before that they
        // fall through as unhandled.
        if (getResponseStarted())
        {
            if (transponderResponder.processReceivedLine(title, value))
            {
                // A consumed transponder line is still added to the response text so the full
                // reply is kept.
                appendToResponse(line);
                return true;
            }
        }
    	return false;
    }
    
    /**
     * Method called when the response is complete
     * This implementation notifies that the transponder sequence is complete and calls the base class
     * @param success True if the response was complete and successful
     */
    protected void responseDidFinish(boolean success)
    {
        // The transponder sequence is closed before the base class finishes, so the last tag is
        // reported before completion. The false argument is passed whether or not the response
        // succeeded.
        transponderResponder.transponderComplete(false);
        
        super.responseDidFinish(success);
    }

    // AsciiResponderCommandBase
    /**
     * Method to allow the command to process elements of the response.
     * This implementation processes the command parameters
     * @param parameter One of the parameters
     */
    protected boolean responseDidReceiveParameter(String parameter)
    {
        // The adaptors are tried in a fixed order, and the first that accepts the parameter wins.
        // Only then are the command-specific prefixes checked.
        if (!AntennaParameters.parseParameterFor(this, parameter))
        {
	        if (!CommandParameters.parseParameterFor(this, parameter))
	        {
	            if (!ResponseParameters.parseParameterFor(this, parameter))
	            {
		            if (!SelectMaskParameters.parseParameterFor(this, parameter))
		            {
                        // Two-letter prefixes must come before the one-letter "r" and "l" checks.
                        // Otherwise "ie", "ip" and so on would never be matched wrongly, but a new
                        // two-letter prefix starting with r or l would be taken by the
                        // single-letter branches. "t1", "t2" and "t3" are checked after "to" for
                        // the same reason.
                        if (parameter.length() >= 2 && parameter.startsWith("ie"))
                            setIncludeEpc(TriState.Parse(parameter.substring(2)));
                        else
                        if (parameter.length() >= 2 && parameter.startsWith("ip"))
                            setIncludeTransponderRssiPercent(TriState.Parse(parameter.substring(2)));
                        else
                        if (parameter.length() >= 2 && parameter.startsWith("st"))
                            setTriggerOverride(StartStop.Parse(parameter.substring(2)));
                        else
                        if (parameter.length() >= 2 && parameter.startsWith("me"))
                            setMatchExact(TriState.Parse(parameter.substring(2)));
                        else
                        if (parameter.length() >= 2 && parameter.startsWith("gl"))
                            setUseVisualFeedback(TriState.Parse(parameter.substring(2)));
                        else
                        if (parameter.length() >= 2 && parameter.startsWith("to"))
                            setUseVariableToneFrequency(TriState.Parse(parameter.substring(2)));
                        else
                        if (parameter.length() >= 2 && parameter.startsWith("t1"))
                            setSoundPercentageThresholdOne(Integer.parseInt(parameter.substring(2).trim()));
                        else
                        if (parameter.length() >= 2 && parameter.startsWith("t2"))
                            setSoundPercentageThresholdTwo(Integer.parseInt(parameter.substring(2).trim()));
                        else
                        if (parameter.length() >= 2 && parameter.startsWith("t3"))
                            setSoundPercentageThresholdThree(Integer.parseInt(parameter.substring(2).trim()));
                        else
                        if (parameter.length() >= 1 && parameter.startsWith("r"))
                            setIncludeTransponderRssi(TriState.Parse(parameter.substring(1)));
                        else
                        if (parameter.length() >= 1 && parameter.startsWith("l"))
                            setVolumeLevel(VolumeLevel.Parse(parameter.substring(1)));
		                else
		                    return super.responseDidReceiveParameter(parameter);
		            }
	            }
	        }
        }
        return true;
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

    // Command specific Properties
    /**
     * Setter for includeDateTime property
     * @param includeDateTime - The value to set
     */
    public final void setIncludeDateTime(TriState includeDateTime)
    {
        this.includeDateTime = includeDateTime;
    }

    /**
     * Setter for includeEpc property
     * @param includeEpc - The value to set
     */
    public final void setIncludeEpc(TriState includeEpc)
    {
        this.includeEpc = includeEpc;
    }

    /**
     * Setter for includeTransponderRssi property
     * @param includeTransponderRssi - The value to set
     */
    public final void setIncludeTransponderRssi(TriState includeTransponderRssi)
    {
        this.includeTransponderRssi = includeTransponderRssi;
    }

    /**
     * Setter for includeTransponderRssiPercent property
     * @param includeTransponderRssiPercent - The value to set
     */
    public final void setIncludeTransponderRssiPercent(TriState includeTransponderRssiPercent)
    {
        this.includeTransponderRssiPercent = includeTransponderRssiPercent;
    }

    /**
     * Setter for matchExact property
     * @param matchExact - The value to set
     */
    public final void setMatchExact(TriState matchExact)
    {
        this.matchExact = matchExact;
    }

    // IAntennaParameters
    /**
     * Setter for outputPower property
     * @param outputPower - The output power to set
     */
    public final void setOutputPower(int outputPower)
    {
        this.outputPower = outputPower;
    }

    // ISelectMaskParameters
    /**
     * Setter for selectBank property
     * @param selectBank - The value to set
     */
    public final void setSelectBank(Databank selectBank)
    {
        this.selectBank = selectBank;
    }

    /**
     * Setter for selectData property
     * @param selectData - The value to set
     */
    public final void setSelectData(String selectData)
    {
        this.selectData = selectData;
    }

    /**
     * Setter for selectLength property
     * @param selectLength - The value to set
     */
    public final void setSelectLength(int selectLength)
    {
        this.selectLength = selectLength;
    }

    /**
     * Setter for selectOffset property
     * @param selectOffset - The value to set
     */
    public final void setSelectOffset(int selectOffset)
    {
        this.selectOffset = selectOffset;
    }

    // Command specific Properties
    /**
     * Setter for soundPercentageThresholdOne property
     * @param soundPercentageThresholdOne - The value to set
     */
    public final void setSoundPercentageThresholdOne(int soundPercentageThresholdOne)
    {
        this.soundPercentageThresholdOne = soundPercentageThresholdOne;
    }

    /**
     * Setter for soundPercentageThresholdThree property
     * @param soundPercentageThresholdThree - The value to set
     */
    public final void setSoundPercentageThresholdThree(int soundPercentageThresholdThree)
    {
        this.soundPercentageThresholdThree = soundPercentageThresholdThree;
    }

    /**
     * Setter for soundPercentageThresholdTwo property
     * @param soundPercentageThresholdTwo - The value to set
     */
    public final void setSoundPercentageThresholdTwo(int soundPercentageThresholdTwo)
    {
        this.soundPercentageThresholdTwo = soundPercentageThresholdTwo;
    }

    // ICommandParameters
    /**
     * Setter for takeNoAction property
     * @param takeNoAction - The value to set
     */
    public final void setTakeNoAction(TriState takeNoAction)
    {
        this.takeNoAction = takeNoAction;
    }

    // ITransponderReceivedDelegate
    /**
     * Setter for transponderReceivedDelegate property
     */
    public final void setTransponderReceivedDelegate(ITransponderReceivedDelegate transponderReceivedDelegate)
    {
        this.transponderReceivedDelegate = transponderReceivedDelegate;
    }

    // Command specific Properties
    /**
     * Setter for triggerOverride property
     * @param triggerOverride - The value to set
     */
    public final void setTriggerOverride(StartStop triggerOverride)
    {
        this.triggerOverride = triggerOverride;
    }

    // IResponseParameters
    /**
     * Setter for useAlert property
     * @param useAlert - The value to set
     */
    public final void setUseAlert(TriState useAlert)
    {
        this.useAlert = useAlert;
    }

    // Command specific Properties
    /**
     * Setter for useVariableToneFrequency property
     * @param useVariableToneFrequency - The value to set
     */
    public final void setUseVariableToneFrequency(TriState useVariableToneFrequency)
    {
        this.useVariableToneFrequency = useVariableToneFrequency;
    }

    /**
     * Setter for useVisualFeedback property
     * @param useVisualFeedback - The value to set
     */
    public final void setUseVisualFeedback(TriState useVisualFeedback)
    {
        this.useVisualFeedback = useVisualFeedback;
    }

    /**
     * Setter for volumeLevel property
     * @param volumeLevel - The value to set
     */
    public final void setVolumeLevel(VolumeLevel volumeLevel)
    {
        this.volumeLevel = volumeLevel;
    }

    // ITransponderReceivedDelegate

    /**
     * Processes a transponder response
     * @param transponderData The details of the transponder received
     * @param moreAvailable True if there are more transponder responses in this sequence
     */
    public void transponderReceived(TransponderData transponderData, boolean moreAvailable)
    {
        // With no delegate set, received transponders are dropped silently.
        if (transponderReceivedDelegate != null)
        {
            transponderReceivedDelegate.transponderReceived(transponderData, moreAvailable);
        }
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
        // Unlike the echo and factory defaults commands, this command offers the take-no-action
        // switch.
        return true;
    }
}
