package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the switches every command may
 * take: take no action (-n), read parameters (-p) and reset parameters (-x).
 */
public interface ICommandParameters
{
    boolean implementsReadParameters();

    boolean implementsResetParameters();

    boolean implementsTakeNoAction();

    TriState getReadParameters();

    void setReadParameters(TriState value);

    TriState getResetParameters();

    void setResetParameters(TriState value);

    TriState getTakeNoAction();

    void setTakeNoAction(TriState value);
}
