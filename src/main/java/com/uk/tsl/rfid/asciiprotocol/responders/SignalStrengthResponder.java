package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Custom command responder for the {@link SignalStrengthCommand} class. It processes
 * RI: and RP: responses delivering them to a {@link ISignalStrengthReceivedDelegate}.<br/>
 * <br/>
 * It can also monitor the number of RI: and RP: responses received before a terminator/error response and notify a {@link ISignalStrengthCountDelegate}<br/>
 * <br/>
 * If the signal strength disappears (ER:005) the delegates receive null data  
 *
 */
public class SignalStrengthResponder implements IAsciiCommandResponder
	{
	private int responseCount = 0;
	private boolean countingEnabled = false;
	
	private String lastPrefix = "";
	
	private ISignalStrengthReceivedDelegate rawSignalStrengthReceivedDelegate = null;
	private ISignalStrengthReceivedDelegate percentageSignalStrengthReceivedDelegate = null;
	private ISignalStrengthCountDelegate signalStrengthCountDelegate;
	
	/**
	 * Get the current delegate receiving responses with percentage signal strength values
	 */
	public ISignalStrengthReceivedDelegate getPercentageSignalStrengthReceivedDelegate()
		{
		return percentageSignalStrengthReceivedDelegate;
		}

	/**
	 * Get the current delegate receiving responses with raw signal strength values
	 */
	public ISignalStrengthReceivedDelegate getRawSignalStrengthReceivedDelegate()
		{
		return rawSignalStrengthReceivedDelegate;
		}

	/**
	 * Get the current signal strength count delegate
	 */
	public ISignalStrengthCountDelegate getSignalStrengthCountDelegate()
		{
		return signalStrengthCountDelegate;
		}
	
	@Override
	public void clearLastResponse() { }

	@Override
	public boolean processReceivedLine(String line, boolean hasTerminator) throws Exception
		{
		// This method never sets the flag, so it always returns false and never claims a line.
		// This lets other responders also see every line.
		boolean responderFinished = false;
		
		if (line.startsWith("CS:"))
			{
			// Responses are only counted if there is an iv or ft parameter
			
			// Skip to the parameters to detect iv and ft
			int indexDot = line.indexOf('.');
			
			// Both searches start at the first '.', so index 1 means "iv" or "ft" directly follows
			// a dot. If the line has no dot, indexDot is -1 and substring throws an exception.
			int indexIv = line.substring(indexDot).indexOf("iv");
			int indexFt = line.substring(indexDot).indexOf("ft");
			// Only the first parameter after the first dot is checked, so an iv or ft that appears
			// later leaves counting disabled.
			countingEnabled = (indexIv == 1) || (indexFt == 1);
			
			// A new CS: line starts a new command, so the count and the prefix tracking are reset.
			responseCount = 0;
			lastPrefix = "";
			}
		else if (line.startsWith("RI:"))
			{
			// Only the first response type seen is counted. Once RI: has been recorded, later RP:
			// lines are still delivered but add nothing to the count, and the reverse also holds.
			if ((lastPrefix.isEmpty())  || lastPrefix.startsWith("RI:"))
				{
				responseCount++;
				lastPrefix = "RI:";
				}
			
			// Only report if have a receiver
			if (getRawSignalStrengthReceivedDelegate() != null)
				{
				String responseData = line.substring(3).trim();
			
				// Text after the prefix must be an integer. Otherwise parseInt throws a
				// NumberFormatException, which propagates out of this method.
				getRawSignalStrengthReceivedDelegate().signalStrengthReceived(Integer.parseInt(responseData));
				}
			}
		else if (line.startsWith("RP:"))
			{
			if ((lastPrefix.isEmpty())  || lastPrefix.startsWith("RP:"))
				{
				responseCount++;
				lastPrefix = "RP:";
				}
			
			// Only report if have a receiver
			if (getPercentageSignalStrengthReceivedDelegate() != null)
				{
				String responseData = line.substring(3).trim();
			
				getPercentageSignalStrengthReceivedDelegate().signalStrengthReceived(Integer.parseInt(responseData));
				}
			}
		else if (line.startsWith("ER:"))
			{
			// Report the loss of signal to any receivers
			if (line.endsWith("005"))
				{
				if (getRawSignalStrengthReceivedDelegate() != null)
					{
					getRawSignalStrengthReceivedDelegate().signalStrengthReceived(null);
					}
				if (getPercentageSignalStrengthReceivedDelegate() != null)
					{
					getPercentageSignalStrengthReceivedDelegate().signalStrengthReceived(null);
					}
				}

			// An error line also ends the command, so the count gathered so far is still reported.
			if (countingEnabled && (getSignalStrengthCountDelegate() != null))
				{
				getSignalStrengthCountDelegate().signalStrengthCount(responseCount);
				}
			}
		else if (line.startsWith("OK:"))
			{
			if (countingEnabled && (getSignalStrengthCountDelegate() != null))
				{
				getSignalStrengthCountDelegate().signalStrengthCount(responseCount);
				}
			}

		return responderFinished;
		}
	
	@Override
	public boolean isResponseFinished()
	{
		// This responder never reports itself as finished.
		return false;
	}

	/**
	 * Set the delegate to receive responses with percentage signal strength values
	 */
	public void setPercentageSignalStrengthReceivedDelegate(ISignalStrengthReceivedDelegate percentageSignalStrengthReceivedDelegate)
		{
		this.percentageSignalStrengthReceivedDelegate = percentageSignalStrengthReceivedDelegate;
		}

	/**
	 * Set the delegate to receive responses with raw signal strength values
	 */
	public void setRawSignalStrengthReceivedDelegate(ISignalStrengthReceivedDelegate rawSignalStrengthReceivedDelegate)
		{
		this.rawSignalStrengthReceivedDelegate = rawSignalStrengthReceivedDelegate;
		}

	/**
	 * Set the current signal strength count delegate
	 */
	public void setSignalStrengthCountDelegate(ISignalStrengthCountDelegate signalStrengthCountDelegate)
		{
		this.signalStrengthCountDelegate = signalStrengthCountDelegate;
		}
	}
