/*
 * Checks how the Zebra reader parameters are read from JSON: which keys set which settings, which
 * settings keep their defaults, and how a value of the wrong type stops the keys handled after it.
 */
package com.midanor.tracerplus.barcode.readerparams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PTS_ReaderParams_ZebraTest {
    @Test
    public void zebraSettingsComeFromJson() throws Exception {
        // Type 1 is expected to select the Zebra parameter class from the factory.
        PTS_ReaderParams params = PTS_Factory_BcReaderParams.getBcReaderParams(PTS_ReaderParams.ePTS_BarcodeScannerType.fromInt(1));
        assertTrue(params instanceof PTS_ReaderParams_Zebra);
        // The keys are unquoted, which org.json's lenient parser accepts; diffsymtimeout is left
        // out so its default can be checked.
        params.initFromJson(new JSONObject("{type:1,emdkenabled:false,aimtype:2,picklist:2,inverse1dmode:9,samesymtimeout:750}"));
        PTS_ReaderParams_Zebra zebra = (PTS_ReaderParams_Zebra) params;
        assertEquals(PTS_ReaderParams.ePTS_BarcodeScannerType.Zebra, zebra.BarcodeReaderType);
        assertFalse(zebra.getEmdkEnabled());
        assertEquals(PTS_ReaderParams.ePTS_AimType.TimedRelease, zebra.getAimType());
        assertEquals(PTS_ReaderParams.ePTS_Picklist.Hardware, zebra.getPicklistType());
        // The test expects an inverse 1D mode value of 9 to leave the mode Disabled.
        assertEquals(PTS_ReaderParams.ePTS_Inverse1DMode.Disabled, zebra.getInverse1DMode());
        assertEquals(750, zebra.getSameSymbolTimeout());
        // Not in the JSON, so this is the default of 500.
        assertEquals(500, zebra.getDiffSymbolTimeout());
    }

    @Test
    public void badValueStopsTheKeysAfterIt() throws Exception {
        PTS_ReaderParams_Zebra zebra = new PTS_ReaderParams_Zebra();
        // Picklist gets a string where a number is expected; the test expects aimtimer to be
        // applied while picklist and readdelay keep their defaults.
        zebra.initFromJson(new JSONObject("{aimtimer:900,picklist:'x',readdelay:40}"));
        assertEquals(900, zebra.getAimTimer());
        assertEquals(PTS_ReaderParams.ePTS_Picklist.Disabled, zebra.getPicklistType());
        assertEquals(100, zebra.getReadDelay());
    }
}
