package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): reads and writes the switches for
 * what the response adds: an alert (-al) and the date and time (-dt).
 */
public final class ResponseParameters
{
    public static void setDefaultParametersFor(IResponseParameters parameters)
    {
        parameters.setUseAlert(TriState.NOT_SPECIFIED);
        parameters.setIncludeDateTime(TriState.NOT_SPECIFIED);
    }

    /**
     * Appends the switches of the specified parameters.
     * The flag is part of the callers' form; the switches do not depend on it.
     */
    public static void appendToCommandLine(IResponseParameters parameters, StringBuilder commandLine, boolean hasSelectMaskParameters)
    {
        if (parameters.getUseAlert() != null && parameters.getUseAlert() != TriState.NOT_SPECIFIED)
        {
            commandLine.append("-al").append(parameters.getUseAlert().getArgument());
        }

        if (parameters.getIncludeDateTime() != null && parameters.getIncludeDateTime() != TriState.NOT_SPECIFIED)
        {
            commandLine.append("-dt").append(parameters.getIncludeDateTime().getArgument());
        }
    }

    /**
     * @return true when the switch text (without its '-') was one of these parameters
     */
    public static boolean parseParameterFor(IResponseParameters parameters, String parameter)
    {
        if (parameter.startsWith("al"))
        {
            parameters.setUseAlert(TriState.Parse(parameter.substring(2)));
            return true;
        }

        if (parameter.startsWith("dt"))
        {
            parameters.setIncludeDateTime(TriState.Parse(parameter.substring(2)));
            return true;
        }
        return false;
    }
}
