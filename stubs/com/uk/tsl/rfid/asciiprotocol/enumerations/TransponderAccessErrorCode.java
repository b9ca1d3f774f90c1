package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): why the reader could not access
 * a transponder (EA: lines).
 */
public enum TransponderAccessErrorCode implements ArgumentEnum
{
    ACCESS_PASSWORD_INCORRECT("001", "Access password incorrect"),
    NOT_SECURED("002", "Transponder not in the secured state");

    private final String argument;
    private final String description;

    TransponderAccessErrorCode(String argument, String description)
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

    public static TransponderAccessErrorCode Parse(String text)
    {
        return ArgumentEnum.parse(values(), text);
    }
}
