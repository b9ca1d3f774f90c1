package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the Bluetooth profile of the reader, with its ASCII
 * argument text.
 */
public enum BluetoothMode implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    SPP("spp"),
    HID("hid");

    private final String argument;

    BluetoothMode(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static BluetoothMode Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
