package com.uk.tsl.rfid.asciiprotocol.parameters;

import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a command's parameters for
 * which tags a query addresses: SL flag (-ql), session (-qs) and inventoried flag (-qt).
 */
public interface IQueryParameters
{
    QuerySelect getQuerySelect();

    void setQuerySelect(QuerySelect value);

    QuerySession getQuerySession();

    void setQuerySession(QuerySession value);

    QueryTarget getQueryTarget();

    void setQueryTarget(QueryTarget value);
}
