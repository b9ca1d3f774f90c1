package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the how a sleeping reader reconnects, with its ASCII
 * argument text.
 */
public enum ReconnectionMode implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    OFF("off"),
    ON("on");

    private final String argument;

    ReconnectionMode(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static ReconnectionMode Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
