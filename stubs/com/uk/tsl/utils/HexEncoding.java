package com.uk.tsl.utils;

/**
 * Stand-in for the TSL SDK's hex helper (vendor SDK not on any registry): bytes to upper case hex
 * text and back.
 */
public final class HexEncoding
{
    public static String bytesToString(byte[] bytes)
    {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes)
        {
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }

    /**
     * @throws IllegalArgumentException when the text has an odd length or a character that is not hex
     */
    public static byte[] stringToBytes(String text)
    {
        if (text.length() % 2 != 0)
        {
            throw new IllegalArgumentException("Hex text must have an even length: " + text);
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++)
        {
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
            {
                throw new IllegalArgumentException("Not hex: " + text);
            }
            bytes[i] = (byte) (high * 16 + low);
        }
        return bytes;
    }
}
