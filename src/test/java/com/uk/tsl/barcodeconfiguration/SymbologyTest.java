package com.uk.tsl.barcodeconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uk.tsl.rfid.asciiprotocol.StandInReaderTestBase;

import org.junit.Test;

public class SymbologyTest extends StandInReaderTestBase
{
    @Test
    public void lengthsAreWrittenReadBackSavedAndReset()
    {
        Code39Symbology code39 = new Code39Symbology(commander);
        BarcodeConfigurationLengths lengths = code39.getCode39Lengths();
        lengths.setLengths(4, 20, ReaderMemory.Temporary);
        // The test expects this second pair not to stick: after clearCache the reader still
        // reports 4 and 20.
        lengths.setLengths(1, 60, ReaderMemory.Temporary);
        assertTrue(code39.getSaveRequired());

        code39.clearCache();
        assertEquals(4, lengths.getLength1());
        assertEquals(20, lengths.getLength2());
        code39.makePermanent();
        assertFalse(code39.getSaveRequired());

        code39.setFactoryDefault();
        code39.clearCache();
        assertEquals(2, lengths.getLength1());
        assertEquals(0x37, lengths.getLength2());
    }
}
