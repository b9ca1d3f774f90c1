package com.midanor.tracerplus.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void everyPluginIsReachableByName() throws Exception {
        CordovaTestBridge bridge = new CordovaTestBridge();
        for (String name : new String[]{"TP_OEM", "TPHelpers_Plugin"}) {
            assertNotNull(name, bridge.plugin(name));
        }
        CordovaTestBridge.Result r = bridge.call("TP_OEM", "getprojectrevision");
        assertNotNull(r);
        assertTrue(r.toString(), r.success);
        bridge.close();
    }
}
