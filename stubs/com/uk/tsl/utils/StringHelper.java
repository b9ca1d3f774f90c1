package com.uk.tsl.utils;

/**
 * Stand-in for the TSL SDK's string helper (vendor SDK not on any registry).
 */
public final class StringHelper
{
    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    /**
     * @return the decimal value of the text, or null when it is null or not a number
     */
    public static Integer parseInteger(String value)
    {
        try
        {
            return value == null ? null : Integer.valueOf(value.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
