package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a command's parameters for
 * what the response adds: an alert (-al) and the date and time (-dt).
 */
public interface IResponseParameters
{
    TriState getUseAlert();

    void setUseAlert(TriState value);

    TriState getIncludeDateTime();

    void setIncludeDateTime(TriState value);
}
