/*
 * Stand-in (reader library): receives status objects from an EventSourceObject.
 */
package com.norrilin;

public interface StatusEventListener {
    void StatusCatch(Object status);
}
