/*
 * Checks two api3 helpers: multi-locate profile attributes, and RFIDLogger configuration and log
 * output, read back through Robolectric's ShadowLog.
 */
package com.zebra.rfid.api3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.logging.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RfidApi3HelpersTest {
    @Test
    public void multiLocateProfilesKeepTheirAttributesInStep() {
        MultiLocateParams params = new MultiLocateParams(20, 12, 3);
        MultiLocateParams.Profile[] profiles = params.getProfiles();
        assertEquals(5, profiles.length);
        // Setting the low profile's time must show in profiles[1], so both name the same profile;
        // its second attribute carries the time as a "W" attribute with value "250".
        params.getLowProfile().setTime(250);
        SetAttribute[] low = profiles[1].getAttributes();
        assertEquals(1958, low[1].getAttnum());
        assertEquals("W", low[1].getAtttype());
        assertEquals("250", low[1].getAttvalue());
        // lock_on keeps the constructor's first argument, 20.
        assertEquals(20, params.lock_on);
    }

    @Test
    public void loggerKeepsConfigsAndFetchesTheReaderLog() throws Exception {
        RFIDLogger logger = RFIDLogger.getLogger("test");
        assertEquals("OFF", logger.getLogConfig("trace"));
        logger.setLogConfig("trace", true);
        assertEquals("ON", logger.getLogConfig("trace"));

        RFIDReader reader = new RFIDReader("RFD40-1");
        reader.connect();
        logger.setRFIDReader(reader);
        logger.setRfidReaderLog("RFD40-1", true);
        reader.Actions.Inventory.perform(null, null, null);
        logger.EnableDebugLogs(true);
        // The reader's log, covering the inventory just performed, is expected as an info line
        // under the tag RFIDAPI3info.
        logger.getRfidReaderLogs("RFD40-1", false);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RFIDAPI3info"))
            logged |= item.msg.equals("RFD40-1: inventory: 0 tags");
        assertTrue(logged);
        logger.log(Level.WARNING, "warned");
        // WARNING goes to the tag RFIDAPI3Error; get(0) expects it to be the first entry there in
        // this test.
        assertEquals("warned", ShadowLog.getLogsForTag("RFIDAPI3Error").get(0).msg);
    }
}
