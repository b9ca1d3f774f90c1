package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the confirmation of a file delete, with its ASCII
 * argument text.
 */
public enum DeleteConfirmation implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    YES("yes");

    private final String argument;

    DeleteConfirmation(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static DeleteConfirmation Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
