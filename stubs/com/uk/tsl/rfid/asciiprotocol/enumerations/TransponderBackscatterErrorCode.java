package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the Gen2 error a transponder backscattered
 * (EB: lines).
 */
public enum TransponderBackscatterErrorCode implements ArgumentEnum
{
    OTHER_ERROR("00", "Other error"),
    MEMORY_OVERRUN("03", "Memory overrun"),
    MEMORY_LOCKED("04", "Memory locked"),
    NON_SPECIFIC_ERROR("0F", "Non-specific error");

    private final String argument;
    private final String description;

    TransponderBackscatterErrorCode(String argument, String description)
    {
        this.argument = argument;
        this.description = description;
    }

    @Override
    public String getArgument()
    {
        return argument;
    }

    public String getDescription()
    {
        return description;
    }

    public static TransponderBackscatterErrorCode Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
