/*
 * Stand-in (reader library): ISO 18000-6B tag data and lock action.
 */
package com.zenmelio;

public class Iso180006b {
    public static class TagData extends com.zenmelio.TagData {
        public TagData(byte[] id) {
            super(id);
        }
    }

    public static class LockAction implements TagLockAction {
        public final int address;

        public LockAction(int address) {
            this.address = address;
        }
    }
}
