/*
 * Stand-in (reader library): ISO 18000-6B filter and lock action.
 */
package com.norrilin;

public class ISO180006B {
    public static class ISO6BTagFilter implements TagFilter {
        public byte[] data;

        public ISO6BTagFilter(byte[] data) {
            this.data = data;
        }
    }

    public static class LockAction implements TagLockAction {
        public int address;

        public LockAction(int address) {
            this.address = address;
        }
    }
}
