package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the SL flag state a query addresses, with its ASCII
 * argument text.
 */
public enum QuerySelect implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    ALL("all"),
    NOT_SELECTED("nsl"),
    SELECTED("sl");

    private final String argument;

    QuerySelect(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static QuerySelect Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
