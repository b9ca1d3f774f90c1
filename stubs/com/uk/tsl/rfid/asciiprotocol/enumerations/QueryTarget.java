package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the inventoried flag a query addresses, with its ASCII
 * argument text.
 */
public enum QueryTarget implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    TARGET_A("a"),
    TARGET_B("b");

    private final String argument;

    QueryTarget(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static QueryTarget Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
