/*
 * Stand-in (reader library): an event carrying tag data or a status as its source.
 */
package com.norrilin;

import java.util.EventObject;

public class DataEvent extends EventObject {
    public DataEvent(Object source) {
        super(source);
    }
}
