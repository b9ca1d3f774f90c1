package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the session flag a select changes, with its ASCII
 * argument text.
 */
public enum SelectTarget implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    SESSION_0("s0"),
    SESSION_1("s1"),
    SESSION_2("s2"),
    SESSION_3("s3");

    private final String argument;

    SelectTarget(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static SelectTarget Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
