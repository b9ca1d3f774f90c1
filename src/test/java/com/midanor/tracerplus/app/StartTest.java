/*
 * Starts the app through CordovaTestBridge and checks that each plugin name in the list resolves
 * to a plugin instance, so a name missing from config.xml fails the test.
 */
package com.midanor.tracerplus.app;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void configXmlRegistersEveryPluginByName() {
        // A new bridge starts the app; close() at the end releases it so later tests start fresh.
        CordovaTestBridge bridge = new CordovaTestBridge();
        for (String name : new String[]{"TP_OEM", "TPHelpers_Plugin", "TPDB_Plugin", "TPLicense_Plugin", "TPCSync_Plugin", "TPDevice_Plugin", "TPReporter_Plugin"}) {
            // The name is the failure message, so a failing run shows which plugin did not load.
            assertNotNull(name, bridge.plugin(name));
        }
        bridge.close();
    }
}
