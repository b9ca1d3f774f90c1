package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the volume of the reader's sounder, with its ASCII
 * argument text.
 */
public enum VolumeLevel implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    OFF("off"),
    LOW("low"),
    MEDIUM("med"),
    HIGH("high");

    private final String argument;

    VolumeLevel(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static VolumeLevel Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
