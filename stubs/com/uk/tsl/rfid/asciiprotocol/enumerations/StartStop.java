package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the start or stop, with its ASCII
 * argument text.
 */
public enum StartStop implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    START("start"),
    STOP("stop");

    private final String argument;

    StartStop(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static StartStop Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
