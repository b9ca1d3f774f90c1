/*
 * Key codes for two handheld models, grouped by model so key-event handlers can compare against
 * named constants; none of the holder classes can be instantiated.
 */
package com.pribezo.common;

public class KeyCode {
    private KeyCode() {}

    public static class ALR_H450 {
        private ALR_H450() {}

        public static final int SCAN = 139;
        public static final int SIDE_LEFT = 137;
        public static final int SIDE_RIGHT = 136;
    }

    public static class ALR_H460 {
        private ALR_H460() {}

        public static final int BACK = 4;
        public static final int ENTER = 66;
        public static final int HANDLE_TRIGGER = 280;
        public static final int MENU = 82;
        /**
         * Same value as the other model's SCAN code.
         */
        public static final int SCAN = 139;
        public static final int SIDE_LEFT_FUNC = 142;
    }
}
