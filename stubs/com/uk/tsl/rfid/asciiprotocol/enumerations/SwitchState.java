package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the state of the reader's switch, with its ASCII
 * argument text.
 */
public enum SwitchState implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    OFF("off"),
    SINGLE("single"),
    DOUBLE("double");

    private final String argument;

    SwitchState(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static SwitchState Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
