package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a command's parameters for
 * the select mask: bank (-sb), hex data (-sd), bit length (-sl, hex) and bit offset (-so, hex); null data or a negative number leaves it unspecified.
 */
public interface ISelectMaskParameters
{
    Databank getSelectBank();

    void setSelectBank(Databank value);

    String getSelectData();

    void setSelectData(String value);

    int getSelectLength();

    void setSelectLength(int value);

    int getSelectOffset();

    void setSelectOffset(int value);
}
