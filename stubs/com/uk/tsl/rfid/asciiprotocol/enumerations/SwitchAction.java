package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the action a reader switch press starts, with its ASCII
 * argument text.
 */
public enum SwitchAction implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    OFF("off"),
    INVENTORY("inv"),
    READ("rd"),
    BARCODE("bar"),
    FIND_TAG("ft");

    private final String argument;

    SwitchAction(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static SwitchAction Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
