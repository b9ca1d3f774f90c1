/*
 * Stand-in (reader library): the communication modes a link is set to through
 * ParamNames.Communication_mode.
 */
package com.drarilor.inf;

public class CommunicationType {
    public enum EMode {
        Normal(0), Init(1), Update(2), Passivity(3);

        private final int code;

        EMode(int code) {
            this.code = code;
        }

        public int value() {
            return code;
        }
    }
}
