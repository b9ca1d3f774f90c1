package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the battery charge state, with its ASCII
 * argument text.
 */
public enum ChargeState implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    OFF("off"),
    CHARGING("chg"),
    COMPLETE("done");

    private final String argument;

    ChargeState(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static ChargeState Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
