/*
 * Stand-in (reader library): receives the tags of an asynchronous inventory.
 */
package com.norrilin;

public interface DataListener {
    void ReadData(TagReadData[] tags);
}
