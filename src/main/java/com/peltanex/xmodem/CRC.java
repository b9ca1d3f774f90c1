package com.peltanex.xmodem;

/**
 * Implementations decide both the value and how many of its low-order bytes are sent.
 */
public interface CRC {

    /**
     * Calculates the CRC for the given buffer
     * @param buffer  the buffer for which we want the calculation
     * @return  the CRC as a long
     */
    public long calcCRC(byte[] buffer);
    

    /**
     * @return The length of the CRC in Bytes
     */
    public int getCRCLength();
}
