package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): reads and writes the switches for
 * the access password (-ap, hex) and what each transponder reports: checksum (-c), index (-ix), PC (-e) and signal strength (-r).
 */
public final class TransponderParameters
{
    public static void setDefaultParametersFor(ITransponderParameters parameters)
    {
        parameters.setAccessPassword(null);
        parameters.setIncludeChecksum(TriState.NOT_SPECIFIED);
        parameters.setIncludeIndex(TriState.NOT_SPECIFIED);
        parameters.setIncludePC(TriState.NOT_SPECIFIED);
        parameters.setIncludeTransponderRssi(TriState.NOT_SPECIFIED);
    }

    /**
     * Appends the switches of the specified parameters.
     */
    public static void appendToCommandLine(ITransponderParameters parameters, StringBuilder commandLine)
    {
        if (parameters.getAccessPassword() != null)
        {
            commandLine.append("-ap").append(parameters.getAccessPassword());
        }

        if (parameters.getIncludeChecksum() != null && parameters.getIncludeChecksum() != TriState.NOT_SPECIFIED)
        {
            commandLine.append("-c").append(parameters.getIncludeChecksum().getArgument());
        }

        if (parameters.getIncludeIndex() != null && parameters.getIncludeIndex() != TriState.NOT_SPECIFIED)
        {
            commandLine.append("-ix").append(parameters.getIncludeIndex().getArgument());
        }

        if (parameters.getIncludePC() != null && parameters.getIncludePC() != TriState.NOT_SPECIFIED)
        {
            commandLine.append("-e").append(parameters.getIncludePC().getArgument());
        }

        if (parameters.getIncludeTransponderRssi() != null && parameters.getIncludeTransponderRssi() != TriState.NOT_SPECIFIED)
        {
            commandLine.append("-r").append(parameters.getIncludeTransponderRssi().getArgument());
        }
    }

    /**
     * @return true when the switch text (without its '-') was one of these parameters
     */
    public static boolean parseParameterFor(ITransponderParameters parameters, String parameter)
    {
        if (parameter.startsWith("ap"))
        {
            parameters.setAccessPassword(parameter.substring(2).trim());
            return true;
        }

        if (parameter.startsWith("c"))
        {
            parameters.setIncludeChecksum(TriState.Parse(parameter.substring(1)));
            return true;
        }

        if (parameter.startsWith("ix"))
        {
            parameters.setIncludeIndex(TriState.Parse(parameter.substring(2)));
            return true;
        }

        if (parameter.startsWith("e"))
        {
            parameters.setIncludePC(TriState.Parse(parameter.substring(1)));
            return true;
        }

        if (parameter.startsWith("r"))
        {
            parameters.setIncludeTransponderRssi(TriState.Parse(parameter.substring(1)));
            return true;
        }
        return false;
    }
}
