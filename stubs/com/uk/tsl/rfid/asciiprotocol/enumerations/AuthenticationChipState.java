package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the state of the Bluetooth authentication chip, with its ASCII
 * argument text.
 */
public enum AuthenticationChipState implements ArgumentEnum
{
    NOT_PRESENT("np"),
    PRESENT("ok"),
    FAILED("fail");

    private final String argument;

    AuthenticationChipState(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static AuthenticationChipState Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
