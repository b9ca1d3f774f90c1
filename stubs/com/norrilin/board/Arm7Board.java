/*
 * Stand-in (reader library): the calls of a reader on an ARM7 board.
 */
package com.norrilin.board;

import com.norrilin.GPioPin;
import com.norrilin.ReaderException;

public interface Arm7Board {
    String[] GetIP_arm7b() throws ReaderException;
    void SetIP_arm7b(String ip, String mask, String gateway) throws ReaderException;
    GPioPin[] GpioGet_arm7b() throws ReaderException;
    boolean GpioSet_arm7b(GPioPin[] pins) throws ReaderException;
    void ResetModule_arm7b() throws ReaderException;
}
