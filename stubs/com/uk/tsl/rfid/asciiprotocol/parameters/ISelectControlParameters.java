package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a command's parameters for
 * the select action (-sa) and the session flag it changes (-st).
 */
public interface ISelectControlParameters
{
    SelectAction getSelectAction();

    void setSelectAction(SelectAction value);

    SelectTarget getSelectTarget();

    void setSelectTarget(SelectTarget value);
}
