package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.Constants;
import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): reads and writes the switches for
 * the select mask: bank (-sb), hex data (-sd), bit length (-sl, hex) and bit offset (-so, hex); null data or a negative number leaves it unspecified.
 */
public final class SelectMaskParameters
{
    public static void setDefaultParametersFor(ISelectMaskParameters parameters)
    {
        parameters.setSelectBank(Databank.NOT_SPECIFIED);
        parameters.setSelectData(null);
        parameters.setSelectLength(-1);
        parameters.setSelectOffset(-1);
    }

    /**
     * Appends the switches of the specified parameters.
     */
    public static void appendToCommandLine(ISelectMaskParameters parameters, StringBuilder commandLine)
    {
        if (parameters.getSelectBank() != null && parameters.getSelectBank() != Databank.NOT_SPECIFIED)
        {
            commandLine.append("-sb").append(parameters.getSelectBank().getArgument());
        }

        if (parameters.getSelectData() != null)
        {
            commandLine.append("-sd").append(parameters.getSelectData());
        }

        if (parameters.getSelectLength() >= 0)
        {
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-sl%02x", parameters.getSelectLength()));
        }

        if (parameters.getSelectOffset() >= 0)
        {
            commandLine.append(String.format(Constants.COMMAND_LOCALE, "-so%04x", parameters.getSelectOffset()));
        }
    }

    /**
     * @return true when the switch text (without its '-') was one of these parameters
     */
    public static boolean parseParameterFor(ISelectMaskParameters parameters, String parameter)
    {
        if (parameter.startsWith("sb"))
        {
            parameters.setSelectBank(Databank.Parse(parameter.substring(2)));
            return true;
        }

        if (parameter.startsWith("sd"))
        {
            parameters.setSelectData(parameter.substring(2).trim());
            return true;
        }

        if (parameter.matches("sl[0-9a-fA-F]+"))
        {
            parameters.setSelectLength(Integer.parseInt(parameter.substring(2), 16));
            return true;
        }

        if (parameter.matches("so[0-9a-fA-F]+"))
        {
            parameters.setSelectOffset(Integer.parseInt(parameter.substring(2), 16));
            return true;
        }
        return false;
    }
}
