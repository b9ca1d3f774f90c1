package com.zenmelio;

/** Stand-in (reader library): marks a lock action. */
public interface TagLockAction {
}
