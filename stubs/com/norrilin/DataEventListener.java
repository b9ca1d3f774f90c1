package com.norrilin;

/** Stand-in (reader library): receives data events from an EventSourceObject. */
public interface DataEventListener {
    void fireCusEvent(DataEvent event);
}
