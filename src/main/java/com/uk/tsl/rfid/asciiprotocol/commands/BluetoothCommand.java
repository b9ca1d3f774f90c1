package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.AuthenticationChipState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.BluetoothMode;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.CommandParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ICommandParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.AsciiSelfResponderCommandBase;

/**
 * Used to set the modes of operation for Bluetooth enabled modules.
 */
public class BluetoothCommand extends AsciiSelfResponderCommandBase
		                              implements ICommandParameters {
    
	/** Maximum length of a friendly name */
    private static int friendlyNameMaxLength = 20;

    /** Maximum length of a bundle Id */
    private static int bundleIdMaxLength = 80;

    /** Length of a bundle Seed Id */
    private static int bundleSeedIdLength = 10;
    
    /** Length of a pairing code */
    private static int pairingCodeLength = 4;

    
    /** Local copy of the Take No Action parameter */
    private TriState takeNoAction;
    /** Local copy of the Reset Parameters parameter */
    private TriState resetParameters;
    /** Local copy of the Read Parameters parameter */
    private TriState readParameters;
    
    /** Optional Bluetooth Mode parameter (see setMode) */
    private BluetoothMode mode;
	/** Optional Bluetooth Friendly Name parameter (see setFriendlyName) */
	private String friendlyName;
    /** Optional Bluetooth Enabled parameter (see setBluetoothEnabled) */
    private TriState bluetoothEnabled;

    /** The status of the Authentication chip */
    private AuthenticationChipState authenticationChipStatus;
    /** The Bluetooth Address of the reader */
    private String bluetoothAddress;
    /** The Bluetooth version running in the Bluetooth chip */
    private String bluetoothVersion;
    /** Optional Bundle Id parameter (see setBundleId) */
    private String bundleId;
    /** Optional Bundle Seed Id parameter (see setBundleSeedId) */
    private String bundleSeedId;
    /** Optional Pairing Code parameter (see setPairingCode) */
    private String pairingCode;

	/**
	 * Create a new instance of the command
	 * <p>Mode and Bluetooth enabled default to not specified, no friendly name is set.
     */
	public BluetoothCommand()
	{
		super( ".bt");

		// mode is set again below, after the command parameter defaults. The second assignment is
		// the value that remains.
		mode = BluetoothMode.NOT_SPECIFIED;
		// This value stays in place until an "AC" line arrives in a response.
		authenticationChipStatus = AuthenticationChipState.NOT_PRESENT;

		CommandParameters.setDefaultParametersFor( this);

		bluetoothEnabled = TriState.NOT_SPECIFIED;
		mode = BluetoothMode.NOT_SPECIFIED;
		friendlyName = null;
	}
	
	private String getBundleId()
	{
		return bundleId;
	}

	private String getBundleSeedId()
	{
		return bundleSeedId;
	}
	
	private String getPairingCode()
	{
		return pairingCode;
	}

	/**
	 * Create a new instance of the command suitable for use with the CommandExecuter
     */
    public static BluetoothCommand synchronousCommand()
    {
    	BluetoothCommand result = new BluetoothCommand();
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
        super.buildCommandLine(buffer);
        CommandParameters.appendToCommandLine(this, buffer);

		// The switches are appended only when set. Each length check throws
		// IllegalArgumentException before anything is added for that parameter, so a bad value
		// stops the whole command from being built.
		if( getBluetoothEnabled() != TriState.NOT_SPECIFIED)
		{
			buffer.append( String.format( Constants.COMMAND_LOCALE, "-e%s", getBluetoothEnabled().getArgument()));
		}

		if( getMode() != BluetoothMode.NOT_SPECIFIED)
		{
			buffer.append( String.format( Constants.COMMAND_LOCALE, "-m%s", getMode().getArgument()));
		}

		if( getFriendlyName() != null)
		{
			String param = getFriendlyName();
			// Names of up to 20 characters are accepted. The name is sent in double quotes, and
			// any quote inside it is not escaped.
			if( param.length() > friendlyNameMaxLength)
			{
				String msg = String.format( Constants.ERROR_LOCALE, "Bluetooth friendly name too long (%s). Max length: %d", param, friendlyNameMaxLength);
				throw new IllegalArgumentException( msg);
			}
			buffer.append( String.format( Constants.COMMAND_LOCALE, "-f\"%s\"", param));
		}

		if( getPairingCode() != null)
		{
			String param = getPairingCode();
			// The code must be exactly 4 characters. The length is checked, but not whether the
			// characters are digits.
			if( param.length() != pairingCodeLength)
			{
				String msg = String.format( Constants.ERROR_LOCALE, "Bluetooth Pairing Code must be exactly %d digits", pairingCodeLength);
				throw new IllegalArgumentException( msg);
			}
			buffer.append( String.format( Constants.COMMAND_LOCALE, "-w%s", param));
		}

		if( getBundleId() != null)
		{
			String param = getBundleId();
			if( param.length() > bundleIdMaxLength)
			{
				String msg = String.format( Constants.ERROR_LOCALE, "Bluetooth Bundle Id too long (%s). Max length: %d", param, bundleIdMaxLength);
				throw new IllegalArgumentException( msg);
			}
			buffer.append( String.format( Constants.COMMAND_LOCALE, "-bi\"%s\"", param));
		}

		if( getBundleSeedId() != null)
		{
			String param = getBundleSeedId();
			// The Seed Id must be exactly 10 characters, while the Bundle Id above only has an
			// upper limit of 80.
			if( param.length() != bundleSeedIdLength)
			{
				String msg = String.format( Constants.ERROR_LOCALE, "Bluetooth Bundle Seed Id must be exactly %d characters", bundleSeedIdLength);
				throw new IllegalArgumentException( msg);
			}
			buffer.append( String.format( Constants.COMMAND_LOCALE, "-bs\"%s\"", param));
		}
    }
	
	/**
	 * Get the Authentication Chip status<br>
	 * Whether the authentication chip is detected. 
	 * 
	 * @return the status
	 */
	public final AuthenticationChipState getAuthenticationChipStatus()
	{
		return authenticationChipStatus;
	}
	
	/**
	 * Get the Bluetooth Address of the reader
	 * 
	 * @return the bluetooth address, or null if not read from the reader
	 */
	public String getBluetoothAddress()
	{
		return bluetoothAddress;
	}

	public final TriState getBluetoothEnabled()
	{
		return bluetoothEnabled;
	}

    /**
	 * Get the Bluetooth version running in the Bluetooth chip
	 * 
	 * @return the bluetooth version, or null if not read from the reader
	 */
	public String getBluetoothVersion()
	{
		return bluetoothVersion;
	}
	
	public String getFriendlyName()
	{
		return friendlyName;
	}
	
	public final BluetoothMode getMode()
	{
		return mode;
	}

	/**
	 * Get the tri-state "Read Parameters" flag<br>
	 * If true, causes the command to read the current set of parameters 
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
	 * Get the tri-state "Take No Action" flag<br>
	 * If true, causes the command to read its current settings and return them (but to take no other action). 
	 * @return this TriState
	 * @see ICommandParameters
	 */
	@Override
	public final TriState getTakeNoAction() {
		return takeNoAction;
	}
	
	@Override
	protected boolean processReceivedLine(String line, String header, String value, boolean isAlert) throws Exception
	{
    	// Give the inherited method a chance to consume known basic responses
    	if( super.processReceivedLine( line, header, value, isAlert)) return true;

    	// Lines that arrive before the response has started are not claimed by this command. Only
    	// the five headers below are recorded and appended to the response.
    	if( getResponseStarted())
    	{
	    	if( "AC".equals( header))
	    	{
				setAuthenticationChipStatus( AuthenticationChipState.Parse( value));
	    	}
	    	else if( "BA".equals( header))
	    	{
	    		setBluetoothAddress( value);
	    	}
	    	else if( "BV".equals( header))
	    	{
	    		setBluetoothVersion( value);
	    	}
	    	else if( "BM".equals( header))
	    	{
	    		// The value is lower-cased before parsing, unlike the -m parameter path in
	    		// responseDidReceiveParameter, which parses the text as received.
	    		setMode( BluetoothMode.Parse( value.toLowerCase()));
	    	}
		    else if( "FN".equals( header))
	    	{
	    		setFriendlyName( value);
	    	}
		    else
		    {
		    	return false;
		    }
	    	appendToResponse( line);
    		return true;
    	}
    	return false;
	}

    /**
     * Called when a parameter is received
     * <p>(Override for command specific parameters)
     * 
     * @param parameter a possible parameter
     * 
     * @return true if the parameter was recognized and processed
     */
    @Override
    protected boolean responseDidReceiveParameter(String parameter)
    {
    	// This path handles parameters longer than one character. An "e" or "m" prefix is handled
    	// here, and any other prefix returns false without reaching the base class.
    	if( CommandParameters.parseParameterFor( this, parameter)) return true;
    	else if( parameter.length() > 1)
    	{
        	switch( parameter.charAt( 0))
        	{
	       	case 'e':
        		setBluetoothEnabled(TriState.Parse( parameter.substring( 1)));
	    		break;
        	case 'm':
        		setMode(BluetoothMode.Parse( parameter.substring( 1)));
        		break;
        	default:
        		return false;
        	}
        	return true;
    	}
    	else
        {
            // Only empty or single-character parameters fall through to the base class. A bare "e"
            // or "m" ends up here.
            return super.responseDidReceiveParameter( parameter);
        }
    }
	
	public final void setBluetoothEnabled( TriState value)
	{
		bluetoothEnabled = value;
	}
	
	public void setBundleId( String value)
	{
		bundleId = value;
	}

	public void setBundleSeedId( String value)
	{
		bundleSeedId = value;
	}

	public void setFriendlyName( String value)
	{
		friendlyName = value;
	}

	public final void setMode( BluetoothMode value)
	{
		mode = value;
	}
	
	public void setPairingCode( String value)
	{
		pairingCode = value;
	}

	/**
	 * Set the tri-state "Read Parameters" flag<br>
	 * If true or {@link TriState#YES}, causes the command to read the current Bluetooth settings 
	 * for the command and return their values. 
	 * @param value this TriState
	 * @see ICommandParameters
	 */
	@Override
	public final void setReadParameters( TriState value) {
		readParameters = value;		
	}

	/**
	 * Set the tri-state "Reset Paramaters" flag<br>
	 * If true, causes the command to reset its parameters before setting any new ones
	 * @param value this TriState
	 * @see ICommandParameters
	 */
	@Override
	public final void setResetParameters( TriState value) {
		resetParameters = value;		
	}

	/**
	 * Set the tri-state "Take No Action" flag<br>
	 * If true, causes the command to read its current settings and return them (but to take no other action). 
	 * @param value this TriState
	 * @see ICommandParameters
	 */
	@Override
	public final void setTakeNoAction( TriState value) {
		takeNoAction = value;		
	}
	
	private final void setAuthenticationChipStatus( AuthenticationChipState value)
	{
		authenticationChipStatus = value;
	}

	private void setBluetoothVersion( String value)
	{
		bluetoothVersion = value;
	}

	private void setBluetoothAddress( String value)
	{
		bluetoothAddress = value;
	}

    @Override
    public final boolean implementsReadParameters() { return true; }

    @Override
    public final boolean implementsResetParameters() { return true; }

    /**
     * Take No Action is reported as unsupported, even though the field and its accessors exist.
     */
    @Override
    public final boolean implementsTakeNoAction() { return false; }
}
