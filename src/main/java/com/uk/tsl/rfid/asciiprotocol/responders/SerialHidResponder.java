package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 *  Responder that passes received lines to a delegate when enabled
 */
public class SerialHidResponder implements IAsciiCommandResponder
{
	/**
	 * Starts disabled, so no lines are consumed until setEnabled(true) is called.
	 */
	private boolean _enabled = false;
	
	private ILineReceivedDelegate lineReceivedDelegate = null;
	   
	/**
	 * Default Constructor
	 */
    public SerialHidResponder()
	{
	}
    
    /**
     * There is no stored response to clear.
     */
    @Override
    public void clearLastResponse()
    {
        // Do nothing
    }

	/**
	 * The delegate to receive notifications of available line data
	 * @return null if the delegate is not set
	 */
	public ILineReceivedDelegate getLineReceivedDelegate()
	{
		return this.lineReceivedDelegate;
	}

	/**
	 * A true value indicates the responder is enabled
	 * @return true if the responder is enabled
	 */
	public boolean isEnabled()
	{
		return this._enabled;
	}

    @Override
	public boolean isResponseFinished()
	{
	    // Never reports a finished response
	    return false;
	}

	@Override
	public boolean processReceivedLine(String line, boolean isDataLine) throws Exception
	{
        // Both conditions are required; when enabled but with no delegate, lines are not consumed.
        if (isEnabled() && (getLineReceivedDelegate() != null) )
        {
    		// Every line is forwarded unchanged, whether or not it is a data line.
    		getLineReceivedDelegate().fileLineReceived( line );
            return true;
        }
        return false;
	}

	/**
	 * Set the enabled state of the responder
	 * Only when the responder is enabled will it process received lines
	 * @param enabled true to enable the responder
	 */
	public void setEnabled(boolean enabled)
	{
		this._enabled = enabled;
	}

	/**
	 * Set the delegate to receive notifications of available line data
	 */
	public void setLineReceivedDelegate(ILineReceivedDelegate lineReceivedDelegate)
	{
		this.lineReceivedDelegate = lineReceivedDelegate;
	}
}
