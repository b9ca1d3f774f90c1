package com.uk.tsl.rfid.asciiprotocol.responders;

import java.util.ArrayList;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): follows the responses of one
 * command. A response starts with the reader's echo of the command line (CS:), may carry a
 * parameter line (PR:) and messages (ME:), and ends with OK: or ER:. Those lines are handled here;
 * the parameters of the echo and of PR: lines go to responseDidReceiveParameter, and subclasses
 * handle the data lines.
 */
public abstract class AsciiCommandResponderBase implements IAsciiCommandResponder
{
    private final String commandName;
    private final ArrayList<String> response = new ArrayList<>();
    private boolean responseStarted = false;
    private boolean responseFinished = false;
    private boolean successful = false;
    private ICommandResponseLifecycleDelegate responseLifecycleDelegate = null;

    protected AsciiCommandResponderBase(String commandName)
    {
        this.commandName = commandName;
    }

    protected String getCommandName()
    {
        return commandName;
    }

    public boolean getResponseStarted()
    {
        return responseStarted;
    }

    @Override
    public boolean isResponseFinished()
    {
        return responseFinished;
    }

    /**
     * True when the last response ended with OK:
     */
    public boolean isSuccessful()
    {
        return successful;
    }

    public void setResponseLifecycleDelegate(ICommandResponseLifecycleDelegate delegate)
    {
        responseLifecycleDelegate = delegate;
    }

    @Override
    public void clearLastResponse()
    {
        response.clear();
        responseStarted = false;
        responseFinished = false;
        successful = false;
    }

    protected void appendToResponse(String line)
    {
        response.add(line);
    }

    /**
     * Splits "XX: value" lines into header and value (other lines have an empty header)
     */
    @Override
    public boolean processReceivedLine(String line, boolean moreLinesAvailable) throws Exception
    {
        String fullLine = line.replaceAll("[\r\n]+$", "");
        boolean hasHeader = fullLine.length() >= 3 && fullLine.charAt(2) == ':';
        return processReceivedLine(fullLine, hasHeader ? fullLine.substring(0, 2) : "", hasHeader ? fullLine.substring(3).trim() : fullLine, moreLinesAvailable);
    }

    protected boolean processReceivedLine(String fullLine, String header, String value, boolean moreLinesAvailable) throws Exception
    {
        if ("CS".equals(header))
        {
            boolean ownCommand = value.startsWith(commandName) && (value.length() == commandName.length() || " -".indexOf(value.charAt(commandName.length())) >= 0);
            if (!ownCommand || !isResponseOwner(value))
            {
                return false;
            }
            clearLastResponse();
            responseStarted = true;
            appendToResponse(fullLine);
            if (responseLifecycleDelegate != null)
            {
                responseLifecycleDelegate.responseBegan();
            }
            parseParameters(value.substring(commandName.length()));
            return true;
        }
        if (!responseStarted)
        {
            return false;
        }
        switch (header)
        {
            case "OK":
            case "ER":
                appendToResponse(fullLine);
                responseStarted = false;
                successful = "OK".equals(header);
                responseFinished = true;
                responseDidFinish(successful);
                return true;

            case "PR":
                appendToResponse(fullLine);
                parseParameters(value);
                return true;

            case "ME":
                appendToResponse(fullLine);
                return true;

            default:
                return false;
        }
    }

    /**
     * Whether a response to this responder's command is one to follow (all are, here)
     *
     * @param echoedCommandLine the command line the reader echoed
     */
    protected boolean isResponseOwner(String echoedCommandLine)
    {
        return true;
    }

    protected void responseDidFinish(boolean success)
    {
        if (responseLifecycleDelegate != null)
        {
            responseLifecycleDelegate.responseEnded();
        }
    }

    /**
     * @return true when the parameter (switch text without its '-') was understood
     */
    protected boolean responseDidReceiveParameter(String parameter)
    {
        return false;
    }

    /**
     * Passes each '-' switch that is not inside quotes to responseDidReceiveParameter
     */
    private void parseParameters(String text)
    {
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : (text + "-").toCharArray())
        {
            quoted ^= c == '"';
            if (c == '-' && !quoted)
            {
                if (current.toString().trim().length() > 0)
                {
                    responseDidReceiveParameter(current.toString().trim());
                }
                current.setLength(0);
            }
            else
            {
                current.append(c);
            }
        }
    }
}
