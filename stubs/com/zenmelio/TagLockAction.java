/*
 * Stand-in (reader library): marks a lock action.
 */
package com.zenmelio;

public interface TagLockAction {
}
