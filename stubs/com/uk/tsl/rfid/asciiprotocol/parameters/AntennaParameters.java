package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.Constants;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): reads and writes the switches for
 * the reader's output power (-o, dBm; negative leaves it unspecified).
 */
public final class AntennaParameters
{
    public static void setDefaultParametersFor(IAntennaParameters parameters)
    {
        parameters.setOutputPower(-1);
    }

    /**
     * Appends the switches of the specified parameters.
     */
    public static void appendToCommandLine(IAntennaParameters parameters, StringBuilder commandLine)
    {
        if (parameters.getOutputPower() >= 0)
        {
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-o%d", parameters.getOutputPower()));
        }
    }

    /**
     * @return true when the switch text (without its '-') was one of these parameters
     */
    public static boolean parseParameterFor(IAntennaParameters parameters, String parameter)
    {
        if (parameter.matches("o\\d+"))
        {
            parameters.setOutputPower(Integer.parseInt(parameter.substring(1), 10));
            return true;
        }
        return false;
    }
}
