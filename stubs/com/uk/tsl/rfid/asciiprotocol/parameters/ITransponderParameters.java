package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a command's parameters for
 * the access password (-ap, hex) and what each transponder reports: checksum (-c), index (-ix), PC (-e) and signal strength (-r).
 */
public interface ITransponderParameters
{
    String getAccessPassword();

    void setAccessPassword(String value);

    TriState getIncludeChecksum();

    void setIncludeChecksum(TriState value);

    TriState getIncludeIndex();

    void setIncludeIndex(TriState value);

    TriState getIncludePC();

    void setIncludePC(TriState value);

    TriState getIncludeTransponderRssi();

    void setIncludeTransponderRssi(TriState value);
}
