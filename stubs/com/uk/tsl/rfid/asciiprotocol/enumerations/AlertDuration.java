package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the length of an alert, with its ASCII
 * argument text.
 */
public enum AlertDuration implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    SHORT("sho"),
    MEDIUM("med"),
    LONG("lon");

    private final String argument;

    AlertDuration(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static AlertDuration Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
