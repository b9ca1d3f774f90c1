/*
 * Handles the three generic command switches n, p and x for any ICommandParameters.
 * setDefaultParametersFor clears all three to NOT_SPECIFIED, parseParameterFor sets one from its
 * switch text, and appendToCommandLine writes those set to YES into a command line being built.
 */
package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Static class holding ICommandParameters helpers
 *
 */
public final class CommandParameters
{

    public static void appendToCommandLine(ICommandParameters parameters, StringBuilder commandLine)
    {
        // A switch is written only when the object declares support for it and its value is YES,
        // so NOT_SPECIFIED writes nothing; switches go out in n, p, x order with no separator,
        // e.g. "-n-p".
        if (parameters.implementsTakeNoAction() && parameters.getTakeNoAction() == TriState.YES)
        {
            commandLine.append("-n");
        }

        if (parameters.implementsReadParameters() && parameters.getReadParameters() == TriState.YES)
        {
            commandLine.append("-p");
        }

        if (parameters.implementsResetParameters() && parameters.getResetParameters() == TriState.YES)
        {
            commandLine.append("-x");
        }
    }

    public static boolean parseParameterFor(ICommandParameters parameters, String switchText)
    {
        boolean result = false;

        // Only single-character text is matched, and the implements checks are not applied here;
        // any other text returns false and leaves the parameters unchanged.
        if (switchText.length() == 1)
        {
            switch (switchText.charAt(0))
            {
                case 'n':
                    parameters.setTakeNoAction(TriState.YES);
                    result = true;
                    break;

                case 'p':
                    parameters.setReadParameters(TriState.YES);
                    result = true;
                    break;

                case 'x':
                    parameters.setResetParameters(TriState.YES);
                    result = true;
                    break;
            }
        }

        return result;
    }

    public static void setDefaultParametersFor(ICommandParameters parameters)
    {
        parameters.setTakeNoAction(TriState.NOT_SPECIFIED);
        parameters.setReadParameters(TriState.NOT_SPECIFIED);
        parameters.setResetParameters(TriState.NOT_SPECIFIED);
    }

}
