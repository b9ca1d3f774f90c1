package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the mode for POP and LOQ library entries, with its ASCII
 * argument text.
 */
public enum PopLoqMode implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    OFF("off"),
    ON("on");

    private final String argument;

    PopLoqMode(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static PopLoqMode Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }

    public static PopLoqMode[] getValues()
    {
        return values();
    }
}
