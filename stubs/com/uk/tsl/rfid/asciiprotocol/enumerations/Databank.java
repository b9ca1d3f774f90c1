package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the memory bank of a transponder, with its ASCII
 * argument text.
 */
public enum Databank implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    RESERVED("res"),
    ELECTRONIC_PRODUCT_CODE("epc"),
    TRANSPONDER_IDENTIFIER("tid"),
    USER("usr");

    private final String argument;

    Databank(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static Databank Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
