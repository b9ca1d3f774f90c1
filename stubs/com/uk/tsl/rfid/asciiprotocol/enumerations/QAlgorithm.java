package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the Q algorithm of an inventory, with its ASCII
 * argument text.
 */
public enum QAlgorithm implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    FIXED("fix"),
    DYNAMIC("dyn");

    private final String argument;

    QAlgorithm(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static QAlgorithm Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
