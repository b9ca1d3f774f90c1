package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): reads and writes the switches for
 * which tags a query addresses: SL flag (-ql), session (-qs) and inventoried flag (-qt).
 */
public final class QueryParameters
{
    public static void setDefaultParametersFor(IQueryParameters parameters)
    {
        parameters.setQuerySelect(QuerySelect.NOT_SPECIFIED);
        parameters.setQuerySession(QuerySession.NOT_SPECIFIED);
        parameters.setQueryTarget(QueryTarget.NOT_SPECIFIED);
    }

    /**
     * Appends the switches of the specified parameters.
     */
    public static void appendToCommandLine(IQueryParameters parameters, StringBuilder commandLine)
    {
        if (parameters.getQuerySelect() != null && parameters.getQuerySelect() != QuerySelect.NOT_SPECIFIED)
        {
            commandLine.append("-ql").append(parameters.getQuerySelect().getArgument());
        }

        if (parameters.getQuerySession() != null && parameters.getQuerySession() != QuerySession.NOT_SPECIFIED)
        {
            commandLine.append("-qs").append(parameters.getQuerySession().getArgument());
        }

        if (parameters.getQueryTarget() != null && parameters.getQueryTarget() != QueryTarget.NOT_SPECIFIED)
        {
            commandLine.append("-qt").append(parameters.getQueryTarget().getArgument());
        }
    }

    /**
     * @return true when the switch text (without its '-') was one of these parameters
     */
    public static boolean parseParameterFor(IQueryParameters parameters, String parameter)
    {
        if (parameter.startsWith("ql"))
        {
            parameters.setQuerySelect(QuerySelect.Parse(parameter.substring(2)));
            return true;
        }

        if (parameter.startsWith("qs"))
        {
            parameters.setQuerySession(QuerySession.Parse(parameter.substring(2)));
            return true;
        }

        if (parameter.startsWith("qt"))
        {
            parameters.setQueryTarget(QueryTarget.Parse(parameter.substring(2)));
            return true;
        }
        return false;
    }
}
