package com.norrilin;

/** Stand-in (reader library): receives status objects from an EventSourceObject. */
public interface StatusEventListener {
    void StatusCatch(Object status);
}
