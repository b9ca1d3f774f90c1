package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.BlockPermalockMode;
import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QAlgorithm;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.AntennaParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.IAntennaParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.IQAlgorithmParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.IQueryParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.IResponseParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ISelectControlParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ISelectMaskParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ITransponderParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.QAlgorithmParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.QueryParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ResponseParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.SelectControlParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.SelectMaskParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.TransponderParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderResponder;
import com.uk.tsl.utils.HexEncoding;

/**
 * Executes a blockPermalock operation on the Transponders present.
 */
public class BlockPermalockTransponderCommand extends AsciiSelfResponderCommandBase
                                              implements IAntennaParameters,
                                                         ICommandParameters,
                                              			 IQAlgorithmParameters,
                                              			 IQueryParameters,
                                              			 IResponseParameters,
                                              			 ISelectControlParameters,
                                              			 ISelectMaskParameters,
                                              			 ITransponderParameters,
                                              			 ITransponderReceivedDelegate {

	// ISelectControlParameters
	/** The Select Use Alert parameter (see setUseAlert) */
	private TriState useAlert;
    /** Optional Select Target parameter (see setSelectTarget) */
    private SelectTarget selectTarget;
    /** Optional Select Action parameter (see setSelectAction)*/
    private SelectAction selectAction;
    /** Optional Select Bank parameter (see setSelectBank) */
    private Databank selectBank;
    /** Optional Select Offset parameter (see setSelectOffset) */
    private int selectOffset;
    /** Optional Select Length parameter (see setSelectLength) */
    private int selectLength;
    /** Optional Select Mask parameter (see setSelectData) */
    private String selectData;

	// ICommandParameters
    /** The Take No Action parameter (see setTakeNoAction)*/
    private TriState takeNoAction;
	/** The Reset Parameters parameter (see setResetParameters) */
	private TriState resetParameters;
	/** The Read parameters parameter (see setReadParameters) */
	private TriState readParameters;
	
	// IQueryParameters
    /** Optional Query Select parameter (see setQuerySelect) */
    private QuerySelect querySelect;
    /** Optional Query Session parameter (see setQuerySession) */
    private QuerySession querySession;
    /** Optional Query Target parameter (see setQueryTarget) */
    private QueryTarget queryTarget;
	
	// IQAlgorithmParameters
    /** Optional Query Q Algorithm parameter (see setQAlgorithm) */
    private QAlgorithm qAlgorithm;
    /** Optional Query Q value parameter (see setQValue) */
    private int qValue;
	
    /** Optional Data Mask parameter (see setMask) */
    private byte[] mask;
    /** Optional Length parameter (see setLength) */
    private int length;
    /** Optional Offset parameter (see setOffset) */
    private int offset;
    
	// IAntennaParameters
    /** Optional Output Power Power level used when transmitting (see setOutputPower) */
    private int outputPower;
	
    /** Optional Access Password Password used to unlock a secure transponder */
    private String accessPassword;

	// ITransponderParameters
    /** Optional - include the transponder checksum as the last parameter returned with transponder data. */
    private TriState includeChecksum;
    /** Optional - include an index number on the response line with transponder data. */
    private TriState includeIndex;
    /** Optional - include the transponder PC value in the response line with transponder data. */
    private TriState includePC;
    /** Optional - include the transponder rssi (received signal strength indication) in the response line with transponder data. */
    private TriState includeTransponderRssi;
	
	// IResponseParameters
    /** Optional - include the date/time in the response line with transponder data. */
    private TriState includeDateTime;

    /** The handler for transponder reporting */
    private ITransponderReceivedDelegate transponderReceivedDelegate;

	// Variant specific command parameters
    private TriState inventoryOnly;

    /**
     * Null and BlockPermalockMode.NOT_SPECIFIED both mean "not sent"; buildCommandLine checks for
     * both because the constructor leaves this field null.
     */
    private BlockPermalockMode mode;
 
    /**
     * This responder parses transponder lines on behalf of the command and reports each tag back
     * through transponderReceived on this object.
     */
    private TransponderResponder transponderResponder;
    
    /**
     * Default constructor.
     */
    public BlockPermalockTransponderCommand() {
        super( ".bp");
        
		// Each helper puts its own group of parameters into the "not specified" state, so a new
		// command sends only what the caller sets later.
		AntennaParameters.setDefaultParametersFor(this);
		CommandParameters.setDefaultParametersFor(this);
		QAlgorithmParameters.setDefaultParametersFor(this);
		QueryParameters.setDefaultParametersFor(this);
		ResponseParameters.setDefaultParametersFor(this);
		SelectControlParameters.setDefaultParametersFor(this);
		SelectMaskParameters.setDefaultParametersFor(this);
        TransponderParameters.setDefaultParametersFor(this);
		
        // With no delegate set, transponderReceived drops every tag, although the lines are still
        // appended to the response.
        transponderReceivedDelegate = null;
        setMode(BlockPermalockMode.NOT_SPECIFIED);
        setMask(null);
        // -1 is the "not specified" marker. buildCommandLine sends the offset only when it is zero
        // or more, so any negative value leaves it out.
        setOffset(-1);//NOT_SPECIFIED
        // Uses the same -1 marker as the offset. Only a length of zero or more is written as -dl.
        setLength(-1);//NOT_SPECIFIED
        inventoryOnly = TriState.NOT_SPECIFIED;
        
        // This overwrites the NOT_SPECIFIED set a few lines above, so a new command holds a null
        // mode. Both values leave -m off the command line.
        mode = null;

        transponderResponder = new TransponderResponder();
        // The responder calls back into this command, which in turn forwards each tag to the
        // delegate set by the caller.
        transponderResponder.setTransponderReceivedHandler(this);
    }

    /**
     * Create a new instance of the command suitable for use with the CommandExecuter
     * */
    public static BlockPermalockTransponderCommand synchronousCommand()
    {
        BlockPermalockTransponderCommand result = new BlockPermalockTransponderCommand();
        // The command acts as its own synchronous responder, so the CommandExecuter can wait on
        // this one object for the whole response.
        result.setSynchronousCommandResponder( result);

        return result;
    }

    /**
     * Build the command line parameters for the command
     * <br><param name="buffer">receives the command line parameters
     */
    @Override
    protected void buildCommandLine(StringBuilder buffer)
    {
        // The base class writes the command name first; each helper then appends its own switches
        // after it.
        super.buildCommandLine(buffer);
        // Parameter groups are written in this order, with the variant-specific switches at the
        // end.
        CommandParameters.appendToCommandLine(this, buffer);
        TransponderParameters.appendToCommandLine(this, buffer);
        // The false argument sets an option whose meaning is defined by ResponseParameters, which
        // is not shown here.
        ResponseParameters.appendToCommandLine(this, buffer, false);
        AntennaParameters.appendToCommandLine(this, buffer);
        QueryParameters.appendToCommandLine(this, buffer);
        QAlgorithmParameters.appendToCommandLine(this, buffer, false);
        SelectControlParameters.appendToCommandLine(this, buffer);
        SelectMaskParameters.appendToCommandLine(this, buffer);

        // Variant specific command parameters
        if( getInventoryOnly() != TriState.NOT_SPECIFIED)
        {
        	// Unlike the other switches, this format call passes no locale. %s only inserts the
        	// argument text, so the output does not depend on locale.
        	buffer.append( String.format( "-io%s", getInventoryOnly().getArgument()));
        }
        if( getMode() != null && getMode() != BlockPermalockMode.NOT_SPECIFIED)
        {
        	buffer.append( String.format( Constants.COMMAND_LOCALE, "-m%s", getMode().getArgument()));
        }
        // The offset is written as at least four lower-case hex digits. For example, 10 becomes
        // "-do000a", and a value above 0xffff just gets more digits.
        if( getOffset() >= 0)
        {
        	buffer.append( String.format( Constants.COMMAND_LOCALE, "-do%04x", getOffset()));
        }
        // The length is written as at least two hex digits. For example, 16 becomes "-dl10". Zero
        // is still sent, as "-dl00".
        if( getLength() >= 0)
        {
        	buffer.append( String.format( Constants.COMMAND_LOCALE, "-dl%02x", getLength()));
        }
        if( getMask() != null)
        {
        	// The limit is 32 bytes, which is 16 sixteen-bit words. For example, a 33-byte mask
        	// throws here while the command line is being built, so nothing is sent. An empty
        	// array passes the check and sends "-dm" with no data.
        	if( getMask().length > 32)
        	{
        		String msg = String.format( Constants.COMMAND_LOCALE, 
        		    					    "Mask data block too big (%d bytes) should be up to 16 words.",
        		    					    getMask().length);
        		throw new IllegalArgumentException( msg);
        	}
        	buffer.append( "-dm");
        	buffer.append( HexEncoding.bytesToString( getMask()));
        }
    }

    /**
     * Clears the most recent response from the command object to allow the reuse of the object.
     */
    @Override
    public void clearLastResponse()
    {
        super.clearLastResponse();
        transponderResponder.clearLastResponse();
    }
    
	/**
	 * Get the Access Password used to unlock a secure transponder
	 * 
	 * <br>Returns the Access Password used to unlock a secure transponder
	 * @see setAccessPassword
	 */
	@Override
	public final String getAccessPassword() {
		return accessPassword;
	}
	
    /**
     * Get the setting associated with the include transponder checksum parameter of the command.
     * <br>Applies to all transponder data
     * <br><returns>the setting
     * <br><br><see cref="setIncludeChecksum">
     */
	@Override
	public final TriState getIncludeChecksum() {
		return includeChecksum;
	}

    /**
     * Get the setting associated with the include time parameter of the command.
     * <br><returns>the setting
     * <br><br><see cref="setIncludeDateTime(TriState)">
     */
	@Override
	public final TriState getIncludeDateTime() {
		return includeDateTime;
	}

    /**
     * Get setting associated with the include sighting index parameter of the command
     * <br>Applies to all transponder data
     * <br><br><see cref="setIncludeIndex">
     * <br><returns>the setting
     */
	@Override
	public final TriState getIncludeIndex() {
		return includeIndex;
	}

    /**
     * Get setting associated with the include protocol control (PC) parameter of the command
     * <br>Applies to all transponder data
     * <br><br><see cref="setIncludePC">
     */
	@Override
	public final TriState getIncludePC() 
	{
		return includePC;
	}
	
    /**
     * Get setting associated with the include Rssi parameter of the command 
     * <br>Applies to all transponder data
     * <br><br><see cref="setIncludeTransponderRssi">
     * <returns>the setting
     */
	@Override
	public final TriState getIncludeTransponderRssi() 
	{
		return includeTransponderRssi;
	}

    /**
     * Get whether to inventory the selected tag(s).
     */
    public final TriState getInventoryOnly()
    {
        return inventoryOnly;
    }

    /**
     * Get the Length parameter
     * @see setLength
     */
    public final int getLength()
    {
        return length;
    }

	/**
	 * Get the data Mask
	 * @see setMask
	 */
	public final byte[] getMask() {
		return mask;
	}
	
	public BlockPermalockMode getMode() {
		return mode;
	}

    /**
     * Get the Offset parameter
     * @see setOffset
     */
    public final int getOffset()
    {
        return offset;
    }

    /**
     * Gets the power level to transmit with
     */
    @Override
	public final int getOutputPower()
    {
        return outputPower;
    }

    /**
     * Get the current command parameter settings for inventory Q algorithm
     * <br><returns>Algorithm setting
     * <br><br><see cref="setQAlgorithm">
     */
	@Override
	public final QAlgorithm getQAlgorithm() {
		return qAlgorithm;
	}

    /**
     * Get the current command parameter settings for the Q value
     * <br><returns>Q value
     * <br><br><see cref="setQValue">
     */
	@Override
	public final int getQValue() {
		return qValue;
	}

    /**
     * Get the current command parameter settings for the Query Select functionality
     * <br><returns>setting
     * <br><br><see cref="setQuerySelect">
     */
	@Override
	public final QuerySelect getQuerySelect() {
		return querySelect;
	}

    /**
     * Get the current command parameter settings for the Query Session functionality
     * <br><returns>setting
     * <br><br><see cref="setQuerySession">
     */
	@Override
	public final QuerySession getQuerySession() {
		return querySession;
	}

    /**
     * Get the current command parameter settings for the Query Target functionality
     * <br><returns>setting
     * <br><br><see cref="setQueryTarget">
     */
	@Override
	public final QueryTarget getQueryTarget() {
		return queryTarget;
	}

	/**
	 * Get the Tri-state "Read Parameters" flag<br>
	 * If true or {@link TriState#YES}, causes the command to read the current set of parameters 
	 * for the command and return their values. 
	 * @return this TriState
	 * @see ICommandParameters
	 */
	@Override
	public final TriState getReadParameters() {
		return readParameters;
	}

	/**
	 * Get the tri-state "Reset Paramaters" flag<br>
	 * If true, causes the command to reset its parameters before setting any new ones
	 * @return this TriState
	 * @see ICommandParameters
	 */
	@Override
	public final TriState getResetParameters() {
		return resetParameters;
	}

	/**
	 * Get the Select Action parameter for the command
	 * <br><returns>Select Action
	 * @see setSelectAction
	 */
	@Override
	public final SelectAction getSelectAction() {
		return selectAction;
	}

	/**
	 * Get the Select Bank parameter for the command
	 * <br><returns>Select Bank
	 * @see setSelectBank
	 */
	@Override
	public final Databank getSelectBank() {
		return selectBank;
	}

    /**
     * Get the Select Mask parameter for the command
     * <br><returns>Select Mask
     * @see setSelectData
     */
    @Override
	public final String getSelectData()
    {
        return selectData;
    }
 
    /**
     * Get the Select Offset parameter for the command
     * <br><returns>Select Offset
     * @see setSelectOffset
     */
    @Override
	public final int getSelectOffset()
    {
        return selectOffset;
    }

    /**
     * Get the Select Len parameter for the command
     * <br><returns>Select Len
     * @see setSelectLength
     */
    @Override
	public final int getSelectLength()
    {
        return selectLength;
    }
    
	/**
	 * Get the Select Target parameter for the command
	 * <br><returns>Select Target
	 * @see setSelectTarget
	 */
	@Override
	public final SelectTarget getSelectTarget() {
		return selectTarget;
	}

	/**
	 * Get the tri-state "Take No Action" flag<br>
	 * If true, causes the command to read its current parameter settings and return them (but to take no other action). 
	 * @return this TriState
	 * @see ICommandParameters
	 */
	@Override
	public final TriState getTakeNoAction() {
		return takeNoAction;
	}
	
	/**
	 * Get the ITransponderReceivedDelegate for this command
	 */
	public final ITransponderReceivedDelegate getTransponderReceivedDelegate()
	{
	    return transponderReceivedDelegate;
	}
	
    /**
	 * Get the Select Use Alert parameter for the command<br>
	 * @return this TriState
	 */
	@Override
	public final TriState getUseAlert()
	{
		return useAlert;
	}
	
	/**
     * Processes lines received in response to the command.
     * <br><param name="line">an incoming line
     * <br><param name="header">a pre-parsed header
     * <br><param name="value">The content of the line after the header
     * <br><param name="isAlert">Whether this line is part of an alert for this command<br>
     * <br><returns>true if recognised and processed, otherwise false to allow processing by another agent.
     */
    @Override
    protected boolean processReceivedLine(String line, String header, String value, boolean isAlert) throws Exception {
    	// Give the inherited method a chance to consume known basic responses
    	if( super.processReceivedLine( line, header, value, isAlert)) return true;
    	
		// Lines received before the response has started are ignored
    	if( getResponseStarted())
    	{
        	// Only lines the transponder responder recognises are added to the response text. Any
        	// other line returns false so another handler can take it.
        	if( transponderResponder.processReceivedLine( header, value))
        	{
        		appendToResponse( line);
        		return true;
        	}
    	}
    	return false;
    }

    /**
	 * Called when the final response is received and processed
	 * <br><param name="isSuccess">whether the command succeeded.
	 */
	@Override
    protected void responseDidFinish(boolean isSuccess)
    {
        // This flushes any transponder still pending in the responder, so the delegate gets its
        // final callback before the base class marks the response finished.
        this.transponderResponder.transponderComplete(false);
    	super.responseDidFinish( isSuccess);
    }
    
    /**
     * Called when a parameter is received
     * <br><param name="parameter">the parameter
     */
    @Override
    protected boolean responseDidReceiveParameter(String parameter)
    {
    	// Try the IAntenna parameters first
    	if( AntennaParameters.parseParameterFor( this, parameter)) return true;
    	// Then the IResponseParameters parameters
    	if( ResponseParameters.parseParameterFor( this, parameter)) return true;
    	// Then the ITransponderParameters parameters
    	if( TransponderParameters.parseParameterFor( this, parameter)) return true;
    	// Then the IQuery parameters
    	if( QueryParameters.parseParameterFor( this, parameter)) return true;
    	// Then the IQAlgorithm parameters
    	if( QAlgorithmParameters.parseParameterFor( this, parameter)) return true;
    	// Then the ISelectControl parameters
    	if( SelectControlParameters.parseParameterFor( this, parameter)) return true;
    	// Then the ISelectMaskParameters parameters
    	if( SelectMaskParameters.parseParameterFor( this, parameter)) return true;
    	// Then the CommandParameters parameters
    	if( CommandParameters.parseParameterFor( this, parameter)) return true;

		// Does the parameter start with -io (inventory only)?
		else if( parameter.length() >= 2 && parameter.startsWith( "io"))
    	{
			setInventoryOnly(TriState.Parse( parameter.substring( 2)));
    	}
		// Does the parameter start with -m (mode)?
		else if( parameter.length() >= 1 && parameter.startsWith( "m"))
    	{
        	setMode(BlockPermalockMode.Parse( parameter.substring( 1)));
    	}
    	else if( parameter.charAt( 0) == 'd')
    	{
    		switch( parameter.charAt( 1))
    		{
	    	case 'o':
	    		// The offset is read as hex to match the format of -do. For example, "do000a" sets
	    		// the offset to 10. Text that is not hex throws NumberFormatException.
	    		setOffset(Integer.parseInt( parameter.substring( 2).trim(), 16));
	    		break;
	    	case 'l':
	    		setLength(Integer.parseInt( parameter.substring( 2).trim(), 16));
	    		break;
	    	case 'm':
	    		// The mask text is decoded from hex back into bytes, which mirrors
	    		// HexEncoding.bytesToString in buildCommandLine.
	    		setMask(HexEncoding.stringToBytes( parameter.substring( 2).trim()));
	    		break;
	    	default:
	        	return super.responseDidReceiveParameter(parameter);
    		}
    	}
    	else
    	{
    		return super.responseDidReceiveParameter( parameter);
    	}
    	return true;
    }

	/**
	 * Set the password used to unlock a secure transponder
	 * <p>If this property is cleared, no Access Password parameter is sent to the reader.
	 * @see getAccessPassword
	 */
	@Override
	public final void setAccessPassword( String value) {
		accessPassword = value;
	}

    /**
     * Set the command parameter for whether to include the transponder checksum with transponder data.
     * <br><param name="value">the setting
     * <br><br><see cref="getIncludeChecksum">
     */
	@Override
	public final void setIncludeChecksum(TriState value) {
		includeChecksum = value;
	}

    /**
     * Set whether to include time and date in the output.
     * <br><param name="value">the setting
     * <br><br><see cref="getIncludeDateTime">
     */
	@Override
	public final void setIncludeDateTime(TriState value) {
		includeDateTime = value;
	}

    /**
     * Set setting associated with the include sighting index parameter of the command 
     * <br>Applies to all transponder data
     * <br><br><see cref="getIncludeIndex">
     * <br><param name="value">the setting
     */
	@Override
	public final void setIncludeIndex(TriState value) {
		includeIndex = value;
	}

    /**
     * Set setting associated with the include protocol control (PC) parameter of the command 
     * <br>Applies to all transponder data
     * <br><br><see cref="getIncludePC">
     * <br><param name="value">the setting
     */
	@Override
	public final void setIncludePC(TriState value) {
		includePC = value;
	}

    /**
	 * Set the Include Transponder Rssi parameter. 
     * <br><param name="value">the parameter value
     * <br><br><see cref="getIncludeTransponderRssi">
     */
	@Override
	public final void setIncludeTransponderRssi(TriState value) {
		includeTransponderRssi = value;
	}

    /**
     * Set whether to inventory the selected tag(s).
     * <br><param name="value">the setting
     */
    public final void setInventoryOnly(TriState value)
    {
    	inventoryOnly = value;
    }
    
    /**
     * Set the Length parameter.
     * <br><param name="value">the length
     * @see getLength
     */
    public final void setLength(int value)
    {
    	length = value;
    }
    
	/**
	 * Set the Data Mask
	 * <br><param name="bytes">the mask bytes
	 * @see getMask
	 */
	public final void setMask(byte[] bytes) {
		mask = bytes;
	}

	/**
	 * Set the subcommand mode
	 * <br><param name="value">the mode
	 * @see getMode
	 */
	public void setMode( BlockPermalockMode value) {
		mode = value;
	}

    /**
     * Set the Offset parameter
     * <br><param name="value">the offset
     * @see getOffset
     */
    public final void setOffset(int value)
    {
    	offset = value;
    }

    /**
     * Sets the power level to transmit with
     * <br><param name="value">the new value of the parameter
     */
    @Override
	public final void setOutputPower(int value)
    {
        outputPower = value;
    }

    /**
     * Sets the Query Q Algorithm parameter
     * <br><param name="value">the new value of the parameter
     */
	@Override
	public final void setQAlgorithm(QAlgorithm value) {
		qAlgorithm = value;
	}

    /**
     * Sets the Query Q value parameter
     * <br><param name="value">the new value of the parameter
     */
	@Override
	public final void setQValue(int value) {
		qValue = value;
	}

    /**
     * Sets the Query Select parameter
     * <br><param name="value">the new value of the parameter
     */
	@Override
	public final void setQuerySelect(QuerySelect value) {
		querySelect = value;
	}

    /**
     * Sets the Query Session parameter 
     * <br><param name="value">the new value of the parameter
     */
	@Override
	public final void setQuerySession(QuerySession value) {
		querySession = value;
	}

    /**
     * Sets the Query Target parameter
     * <br><param name="value">the new value of the parameter
     */
	@Override
	public final void setQueryTarget(QueryTarget value) {
		queryTarget = value;		
	}

	/**
	 * Set the tri-state "Read Parameters" flag<br>
	 * If true or {@link TriState#YES}, causes the command to read the current set of parameters 
	 * for the command and return their values. 
	 * @param value this TriState
	 * @see ICommandParameters
	 */
	@Override
	public final void setReadParameters(TriState value) {
		readParameters = value;		
	}

	/**
	 * Set the tri-state "Reset Paramaters" flag<br>
	 * If true, causes the command to reset its parameters before setting any new ones
	 * @param value this TriState
	 * @see ICommandParameters
	 */
	@Override
	public final void setResetParameters(TriState value) {
		resetParameters = value;
	}

	/**
	 * Set the Select Action parameter for the command
	 * <br><param name="value">the new value of the parameter
	 * @see getSelectAction
	 */
	@Override
	public final void setSelectAction(SelectAction value) {
		selectAction = value;
	}

	/**
	 * Set the Select Bank parameter for the command
	 * <param name="value">the new value of the parameter
	 * @see getSelectBank
	 */
	@Override
	public final void setSelectBank(Databank value) {
		selectBank = value;
	}

    /**
     * Set the Select Mask parameter for the command
     * <param name="value">the new value of the parameter
     * @see getSelectData
     */
    @Override
	public final void setSelectData(String value)
    {
    	selectData = value;
    }

    /**
     * Sets the Select Offset parameter for the command.
     * <br><param name="value">the new value of the parameter
     */
    @Override
	public final void setSelectOffset(int value)
    {
    	selectOffset = value;
    }

    /**
     * Sets the Select Length parameter for the command.
     * <br><param name="value">the new value of the parameter
     */
    @Override
	public final void setSelectLength(int value)
    {
    	selectLength = value;
    }
    
 	/**
	 * Set the Select Target parameter for the command
	 * <br><param name="value">the new value of the parameter
	 * @see getSelectTarget
	 */
	@Override
	public final void setSelectTarget(SelectTarget value) {
		selectTarget = value;		
	}

	/**
	 * Set the tri-state "Take No Action" flag<br>
	 * If true, causes the command to read its current settings and return them (but to take no other action). 
	 * @param value this TriState
	 * @see ICommandParameters
	 */
	@Override
	public final void setTakeNoAction(TriState value) {
		takeNoAction = value;
	}

	/**
	 * Set the ITransponderReceivedDelegate for this command.
	 * <br><param name="value">A reference to the ITransponderReceivedDelegate implementing object
	 */
	public final void setTransponderReceivedDelegate(ITransponderReceivedDelegate value)
	{
	    transponderReceivedDelegate = value;
	}

	@Override
	public final void setUseAlert( TriState value)
	{
		useAlert = value;
	}
	
    /**
     * These flags report to the command framework which ICommandParameters switches this command
     * accepts.
     */
    @Override
    public final boolean implementsReadParameters() { return true; }

    @Override
    public final boolean implementsResetParameters() { return true; }

    @Override
    public final boolean implementsTakeNoAction() { return true; }
    
    /**
     * Dispatch the transponder receive event to the specified delegate object
     */
    @Override
    public void transponderReceived(TransponderData transponder, boolean moreAvailable)
    {
        ITransponderReceivedDelegate delegate = getTransponderReceivedDelegate(); 
        // When no delegate is set, each tag is dropped silently.
        if( delegate != null) {
            delegate.transponderReceived(transponder, moreAvailable);
        }
    }
    
}
