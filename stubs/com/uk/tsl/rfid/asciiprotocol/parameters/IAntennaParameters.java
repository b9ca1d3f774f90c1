package com.uk.tsl.rfid.asciiprotocol.parameters;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a command's parameters for
 * the reader's output power (-o, dBm; negative leaves it unspecified).
 */
public interface IAntennaParameters
{
    int getOutputPower();

    void setOutputPower(int value);
}
