package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a yes / no / not specified
 * switch value. The reader is sent "on" or "off"; "yes", "y", "no" and "n" are read as well.
 */
public enum TriState implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    YES("on"),
    NO("off");

    private final String argument;

    TriState(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static TriState Parse(String text)
    {
        String value = text == null ? "" : text.trim().toLowerCase();
        if (value.equals("yes") || value.equals("y"))
        {
            return YES;
        }
        if (value.equals("no") || value.equals("n"))
        {
            return NO;
        }
        return ArgumentEnum.parse(values(), value);
    }
}
