package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.QAlgorithm;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a command's parameters for
 * the Q algorithm (-qa) and Q value (-qv; negative leaves it unspecified) of an inventory.
 */
public interface IQAlgorithmParameters
{
    QAlgorithm getQAlgorithm();

    void setQAlgorithm(QAlgorithm value);

    int getQValue();

    void setQValue(int value);
}
