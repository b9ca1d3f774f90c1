/*
 * Exercises RFIDReader from RFID.open directly, on tags placed in RFIDModule.FIELD. One test
 * checks how a stored mask, a per-call mask and an access password choose tags and open their
 * lock; the other checks that bad parameters throw InvalidParamException. It uses plain JUnit with
 * no Android runner.
 */
package com.pribezo.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RFIDReaderTest {

    private static final String EPC_A = "300833B2DDD9014000000001";
    private static final String EPC_B = "300833B2DDD9014000000002";

    @Test
    public void storedMaskAndPasswordSelectTheTagAndOpenItsLock() throws Exception {
        RFIDModule.FIELD.clear();
        RFIDModule.FIELD.add(new RFIDModule.Transponder(EPC_A, "E2801100", 4));
        // Only EPC_B has an access password, which the lock and the later writes rely on.
        RFIDModule.Transponder b = new RFIDModule.Transponder(EPC_B, "E2801100", 4);
        b.accessPwd = "1234ABCD";
        RFIDModule.FIELD.add(b);

        RFIDReader reader = RFID.open();
        reader.setMask(Mask.maskEPC(EPC_B));
        // With the stored mask on EPC_B, read() returns that tag even though EPC_A is also in the
        // field.
        assertEquals(EPC_B, ((Tag) reader.read().getData()).getEPC());
        assertTrue(reader.write(Bank.USER, 1, "CAFE").isSuccess());
        // Only word 1 was written, so reading two words from word 0 gives 0000 then CAFE.
        assertEquals("0000CAFE", reader.read(Bank.USER, 0, 2).getData());
        // A mask passed to the call picks EPC_A over the stored one; that tag's 4 user words are
        // all zero.
        assertEquals("0000000000000000", reader.read(Bank.USER, 0, 4, Mask.maskEPC(EPC_A)).getData());

        assertTrue(reader.lock(LockFields.USER, LockType.LOCK, "1234ABCD").isSuccess());
        // After the lock, a write without the access password fails; setAccessPwd keeps the
        // password for the writes that follow.
        assertFalse(reader.write(Bank.USER, 0, "BEEF").isSuccess());
        reader.setAccessPwd("1234ABCD");
        assertTrue(reader.write(Bank.USER, 0, "BEEF").isSuccess());
        // BEEF sits in word 0, CAFE stays in word 1, and words 2 and 3 are zero.
        assertEquals("BEEFCAFE00000000", ((Tag) reader.read().getData()).readUser().getData());
    }

    @Test
    public void wrongParametersAreRefused() throws Exception {
        RFIDReader reader = RFID.open();
        try {
            // One above getMaxPower is refused.
            reader.setPower(reader.getMaxPower() + 1);
            fail("power above the maximum");
        } catch (InvalidParamException expected) {
        }
        try {
            // 2 is not a search mode, while SINGLE's own value maps back to SINGLE.
            SearchMode.fromValue(2);
            fail("no such search mode");
        } catch (InvalidParamException expected) {
        }
        assertEquals(SearchMode.SINGLE, SearchMode.fromValue(SearchMode.SINGLE.getValue()));
    }
}
