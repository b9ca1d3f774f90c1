package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the link of the responder chain
 * that passes lines to the responder of the synchronous command being executed, and reports when
 * that response has finished.
 */
public class SynchronousDispatchResponder implements IAsciiCommandResponder
{
    private volatile IAsciiCommandResponder synchronousCommandResponder = null;

    public IAsciiCommandResponder getSynchronousCommandResponder()
    {
        return synchronousCommandResponder;
    }

    public void setSynchronousCommandResponder(IAsciiCommandResponder responder)
    {
        synchronousCommandResponder = responder;
    }

    @Override
    public boolean processReceivedLine(String line, boolean moreLinesAvailable) throws Exception
    {
        IAsciiCommandResponder responder = synchronousCommandResponder;
        return responder != null && responder.processReceivedLine(line, moreLinesAvailable);
    }

    @Override
    public boolean isResponseFinished()
    {
        IAsciiCommandResponder responder = synchronousCommandResponder;
        return responder != null && responder.isResponseFinished();
    }

    @Override
    public void clearLastResponse()
    {
        IAsciiCommandResponder responder = synchronousCommandResponder;
        if (responder != null)
        {
            responder.clearLastResponse();
        }
    }
}
