package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Responder that parses the battery status value response
 * 
 */
public class BatteryStatusResponder extends AsciiCommandResponderBase
{
	/**
	 * Holds the last level received; it stays 0 until a BP line has been processed.
	 */
	private int batteryLevel;

	private IBatteryLevelReceivedDelegate batteryLevelReceivedDelegate = null;

	/**
	 * Battery status command response handler
	 */
	public BatteryStatusResponder()
	{
		super(".bl");
	}

	// Note: not currently exposed
	private void setBatteryLevel(int batteryLevel)
	{
		this.batteryLevel = batteryLevel;
	}

	/**
	 * The battery level (percent full)
	 * 
	 * @return the battery level
	 */
	public final int getBatteryLevel()
	{
		return this.batteryLevel;
	}

	/**
	 * The delegate to receive notifications of available battery level data
	 * 
	 * @return null if the delegate is not set
	 */
	public IBatteryLevelReceivedDelegate getBatteryLevelReceivedDelegate()
	{
		return this.batteryLevelReceivedDelegate;
	}

	@Override
	protected boolean processReceivedLine(String line, String tag, String content, boolean isDataLine) throws Exception
	{
		// Lines the base class consumes are reported here as not handled, so the BP check only
		// sees lines the base class ignored.
		boolean result = super.processReceivedLine(line, tag, content, isDataLine);
		if (result)
		{
			// super handled
			return false;
		}

		// The battery percentage line arrives before the response has started
		if (!getResponseStarted() && "BP".equals(tag))
		{
			// Content must contain '%'; otherwise indexOf returns -1 and substring throws. For
			// example "85%" gives 85.
			int percent = content.indexOf('%');
			String part = content.substring(0, percent);
			// The level is stored before the delegate is called, so the delegate and
			// getBatteryLevel agree.
			setBatteryLevel(Integer.parseInt(part));

			// Pass the battery level to the delegate
			if (getBatteryLevelReceivedDelegate() != null)
			{
				getBatteryLevelReceivedDelegate().batteryLevelReceived(getBatteryLevel());
			}
			// Returning true marks the BP line as consumed by this responder.
			return true;
		}

		return false;
	}

	/**
	 * Set the delegate to receive notifications of available batteryLevel data
	 */
	public void setBatteryLevelReceivedDelegate(IBatteryLevelReceivedDelegate batteryLevelReceivedDelegate)
	{
		this.batteryLevelReceivedDelegate = batteryLevelReceivedDelegate;
	}

}
