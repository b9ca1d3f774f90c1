package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): reads and writes the switches for
 * the select action (-sa) and the session flag it changes (-st).
 */
public final class SelectControlParameters
{
    public static void setDefaultParametersFor(ISelectControlParameters parameters)
    {
        parameters.setSelectAction(SelectAction.NOT_SPECIFIED);
        parameters.setSelectTarget(SelectTarget.NOT_SPECIFIED);
    }

    /**
     * Appends the switches of the specified parameters.
     */
    public static void appendToCommandLine(ISelectControlParameters parameters, StringBuilder commandLine)
    {
        if (parameters.getSelectAction() != null && parameters.getSelectAction() != SelectAction.NOT_SPECIFIED)
        {
            commandLine.append("-sa").append(parameters.getSelectAction().getArgument());
        }

        if (parameters.getSelectTarget() != null && parameters.getSelectTarget() != SelectTarget.NOT_SPECIFIED)
        {
            commandLine.append("-st").append(parameters.getSelectTarget().getArgument());
        }
    }

    /**
     * @return true when the switch text (without its '-') was one of these parameters
     */
    public static boolean parseParameterFor(ISelectControlParameters parameters, String parameter)
    {
        if (parameter.startsWith("sa"))
        {
            parameters.setSelectAction(SelectAction.Parse(parameter.substring(2)));
            return true;
        }

        if (parameter.startsWith("st"))
        {
            parameters.setSelectTarget(SelectTarget.Parse(parameter.substring(2)));
            return true;
        }
        return false;
    }
}
