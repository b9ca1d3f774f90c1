package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the whether a block permalock reads or sets the lock bits, with its ASCII
 * argument text.
 */
public enum BlockPermalockMode implements ArgumentEnum
{
    NOT_SPECIFIED(""),
    READ("r"),
    PERMALOCK("p");

    private final String argument;

    BlockPermalockMode(String argument)
    {
        this.argument = argument;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public static BlockPermalockMode Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
