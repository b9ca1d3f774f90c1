/*
 * Decodes SW: lines into a SwitchState. Each line first goes to the base class; only a line it
 * does not take, with the SW prefix and before the response has started, is parsed. The parsed
 * state is then stored and passed to an optional delegate.
 */
package com.uk.tsl.rfid.asciiprotocol.responders;

import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;

/**
 * Custom command responder to decode the SwitchCommand response
 */
public class SwitchResponder extends AsciiCommandResponderBase
	{
	
	// ====================================================
	// Instance Variables
	private SwitchState switchState;
	private ISwitchStateReceivedDelegate switchStateReceivedDelegate = null;

	
	// ====================================================
	// Construction
	public SwitchResponder()
		{
		super(".ss");
		}
	
	// ====================================================
	// Methods
	
	/**
	 * @return the state
	 */
	public SwitchState getState()
		{
		return switchState;
		}
	
	/**
	 * Get the delegate for state received 
	 */
	public ISwitchStateReceivedDelegate getSwitchStateReceivedDelegate()
		{
		return switchStateReceivedDelegate;
		}

	@Override
	protected boolean processReceivedLine(String line, String prefix, String data, boolean hasTerminator) throws Exception
		{
		// A line taken by the base class still makes this method return false.
		if (super.processReceivedLine(line, prefix, data, hasTerminator))
			{
			return false;
			}
		else if (!getResponseStarted() && "SW".equals(prefix))
			{
			// The state is stored before the delegate runs, so getState() inside the callback
			// already returns the new value.
			setState(SwitchState.Parse(data));

			if (getSwitchStateReceivedDelegate() != null)
				{
				getSwitchStateReceivedDelegate().switchStateReceived(getState());
				}
			// True marks the SW line as consumed by this responder.
			return true;
			}
		else
			{
			return false;
			}
		}
	
	protected void setState(SwitchState state)
		{
		this.switchState = state;
		}
	
	/**
	 * Set the delegate for state received 
	 */
	public void setSwitchStateReceivedDelegate(ISwitchStateReceivedDelegate switchStateReceivedDelegate)
		{
		this.switchStateReceivedDelegate = switchStateReceivedDelegate;
		}

	}
