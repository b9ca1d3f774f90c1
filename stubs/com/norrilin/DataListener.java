package com.norrilin;

/** Stand-in (reader library): receives the tags of an asynchronous inventory. */
public interface DataListener {
    void ReadData(TagReadData[] tags);
}
