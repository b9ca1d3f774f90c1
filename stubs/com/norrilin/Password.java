package com.norrilin;

/** Stand-in (reader library): base of the access passwords. */
public class Password {
}
