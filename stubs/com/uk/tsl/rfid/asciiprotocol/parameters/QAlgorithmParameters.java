package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QAlgorithm;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): reads and writes the switches for
 * the Q algorithm (-qa) and Q value (-qv; negative leaves it unspecified) of an inventory.
 */
public final class QAlgorithmParameters
{
    public static void setDefaultParametersFor(IQAlgorithmParameters parameters)
    {
        parameters.setQAlgorithm(QAlgorithm.NOT_SPECIFIED);
        parameters.setQValue(-1);
    }

    /**
     * Appends the switches of the specified parameters.
     * The flag is part of the callers' form; the switches do not depend on it.
     */
    public static void appendToCommandLine(IQAlgorithmParameters parameters, StringBuilder commandLine, boolean flag)
    {
        if (parameters.getQAlgorithm() != null && parameters.getQAlgorithm() != QAlgorithm.NOT_SPECIFIED)
        {
            commandLine.append("-qa").append(parameters.getQAlgorithm().getArgument());
        }

        if (parameters.getQValue() >= 0)
        {
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-qv%d", parameters.getQValue()));
        }
    }

    /**
     * @return true when the switch text (without its '-') was one of these parameters
     */
    public static boolean parseParameterFor(IQAlgorithmParameters parameters, String parameter)
    {
        if (parameter.startsWith("qa"))
        {
            parameters.setQAlgorithm(QAlgorithm.Parse(parameter.substring(2)));
            return true;
        }

        if (parameter.matches("qv\\d+"))
        {
            parameters.setQValue(Integer.parseInt(parameter.substring(2), 10));
            return true;
        }
        return false;
    }
}
