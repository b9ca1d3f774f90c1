/*
 * Checks that a sync, and the connection status, fail quickly and plainly when nothing listens on
 * the host's port. A free port is found, and the `TPCSync_Plugin` and `TPDB_Plugin` are both
 * initialised with a single live host on that port. The sync call must report failure within eight
 * seconds. The status call must report the host as not connected.
 */
package com.midanor.tpconnect;

import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.a;
import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.o;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midanor.tracerplus.app.CordovaTestBridge;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPCSyncClientNoServerTest {

    @Test
    public void syncAndLiveFailCleanlyWhenNoServerAnswers() throws Exception {
        int nPort;
        // Opening and closing a server socket on port 0 gives a port number that has no listener
        // once the socket is closed.
        try (ServerSocket s = new ServerSocket(0)) { nPort = s.getLocalPort(); }
        String hosts = "{tpchosts:[{hostid:1,hostaddr:'127.0.0.1',hostport:" + nPort + ",hostlive:true}]}";
        CordovaTestBridge b = new CordovaTestBridge();

        // The init arguments are device info, the host list, two empty objects, a config with
        // feedback turned off, and an empty list of conditions.
        assertTrue(b.call("TPCSync_Plugin", "init", a(o("{deviceinfo:{device_id:'DEV1'}}"), o(hosts), o("{}"), o("{}"),
                o("{tpcconfig:{showfeedback:false}}"), o("{tpcconditions:[]}"))).success);
        long nStart = System.currentTimeMillis();
        CordovaTestBridge.Result r = b.call("TPCSync_Plugin", "sync", a(o("{tpchostid:1}"), o("{tpcprofileid:3}")));
        assertFalse(r.toString(), r.success);
        // The failure must come in under eight seconds, so the connect attempt cannot hang or
        // retry for long.
        assertTrue(System.currentTimeMillis() - nStart < 8000);

        b.call("TPDB_Plugin", "init", a(o("{deviceinfo:{device_id:'DEV1'}}"), o(hosts), o("{}"), o("{}"), o("{tpcconfig:{}}")));
        // The status JSON gives "connected" as the string "false", not as a boolean.
        assertEquals("{\"hosts\":[{\"host\":\"127.0.0.1\",\"connected\":\"false\"}]}", b.call("TPDB_Plugin", "getconnectionstatus").message);
        b.close();
    }
}
