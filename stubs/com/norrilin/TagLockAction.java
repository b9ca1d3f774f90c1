/*
 * Stand-in (reader library): marks a lock action.
 */
package com.norrilin;

public interface TagLockAction {
}
