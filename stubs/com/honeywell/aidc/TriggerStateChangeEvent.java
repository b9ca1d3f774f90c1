/*
 * Stand-in (Honeywell AIDC SDK): a scanner event.
 */
package com.honeywell.aidc;

public class TriggerStateChangeEvent {
}
