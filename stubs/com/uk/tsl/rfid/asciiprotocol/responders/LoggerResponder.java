package com.uk.tsl.rfid.asciiprotocol.responders;

import android.util.Log;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): logs every received line and
 * leaves it to the rest of the chain.
 */
public class LoggerResponder implements IAsciiCommandResponder
{
    @Override
    public boolean processReceivedLine(String line, boolean moreLinesAvailable)
    {
        Log.d("LoggerResponder", line);
        return false;
    }

    @Override
    public boolean isResponseFinished()
    {
        return false;
    }

    @Override
    public void clearLastResponse()
    {
    }
}
