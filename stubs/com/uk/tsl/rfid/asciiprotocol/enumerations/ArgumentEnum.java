package com.uk.tsl.rfid.asciiprotocol.enumerations;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the ASCII argument text of an
 * enumeration value, and the look-up from that text back to the value.
 */
interface ArgumentEnum
{
    String getArgument();

    /**
     * @throws IllegalArgumentException when no value has the given argument text
     */
    static <E extends Enum<E> & ArgumentEnum> E parse(E[] values, String text)
    {
        String argument = text == null ? "" : text.trim();
        for (E value : values)
        {
            if (value.getArgument().equalsIgnoreCase(argument))
            {
                return value;
            }
        }
        throw new IllegalArgumentException(String.format("Unknown argument (%s) for %s", text, values[0].getDeclaringClass().getSimpleName()));
    }
}
