/*
 * Stand-in (reader library): requested antenna counts and the logical reader types.
 */
package com.norrilin;

public class ReaderType {
    /** ONE_ANT has ordinal 0; the antenna count is ordinal() + 1. */
    public enum AntTypeE {
        ONE_ANT, TWO_ANTS, THREE_ANTS, FOUR_ANTS;

        public static AntTypeE valueOf(int antennas) {
            return values()[antennas - 1];
        }
    }

    public enum ReaderTypeE {
        M5E_NA7_ONEANTS, M5E_NA7_TWOANTS, M5E_NA7_THREEANTS, M5E_NA7_FOURANTS, M5E_A7_TWOANTS,
        M5E_A7_FOURANTS, M6E_A7_FOURANTS, MT100_ONEANTS, MT200_TWOANTS, M45_FOURANTS
    }
}
