package com.honeywell.aidc;

/** Stand-in (Honeywell AIDC SDK): a scanner event. */
public class BarcodeFailureEvent {
}
