package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the Gen2 select action, by its action number, with its ASCII
 * argument text.
 */
public enum SelectAction implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    DEASSERT_SET_B_NOT_ASSERT_SET_A("4");

    private final String argument;

    SelectAction(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static SelectAction Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
