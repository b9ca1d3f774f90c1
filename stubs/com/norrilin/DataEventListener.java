/*
 * Stand-in (reader library): receives data events from an EventSourceObject.
 */
package com.norrilin;

public interface DataEventListener {
    void fireCusEvent(DataEvent event);
}
