/*
 * Tests TPCSync_Plugin's sync against TPC_ServerStandIn, whose profile 3 sends session 0 up and
 * brings rows down into session 1. hosts and sessions supply the host and session JSON that
 * TPDBLiveTest also uses, and rows reads a local table back as Field1/Field2 pairs. TPDB_Plugin
 * must be inited and filled before TPCSync_Plugin init, because sync reads and writes those same
 * local tables. After the server stops, a second sync must fail within 8 seconds rather than hang.
 */
package com.renvovia.tracerplus.plugin.tpcsync;

import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.a;
import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.o;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midanor.tpconnect.server.TPC_ServerStandIn;
import com.midanor.tracerplus.app.CordovaTestBridge;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TPCSyncPluginTest {
    /** Sessions 0 and 1 on the device, and the server's address as the app's settings give it. */
    public static String hosts(TPC_ServerStandIn server) {
        // The port is read from the started server, so the server must be created first.
        return "{tpchosts:[{hostid:1,hostaddr:'127.0.0.1',hostport:" + server.getPort() + ",hostlive:true}]}";
    }

    public static String sessions() {
        // Session 0 is live with Field1 at index 0 and Field2 at index 1; session 1 is not live
        // and declares no fields.
        return "{sessions:[{session:[{sessionindex:0},{tpclive:{enabled:true,hostid:1,profileid:5}},{fields:[{name:'Field1',index:0},{name:'Field2',index:1}]}]},"
                + "{session:[{sessionindex:1},{tpclive:{enabled:false}},{fields:[]}]}]}";
    }

    public static String rows(CordovaTestBridge b, String table) throws Exception {
        // group_concat joins the rows with spaces, and ifnull turns a null Field2 into an empty
        // string, so such a row reads like "S3/".
        return b.call("TPDB_Plugin", "executeSql", o("{sql:\"SELECT group_concat(Field1 || '/' || ifnull(Field2, ''), ' ') FROM " + table + "\"}")).message;
    }

    @Test
    public void syncSendsAndReceivesThroughTheProfile() throws Exception {
        // Process 1 sends Field2 > a device-given value from session 0, then deletes those rows.
        // Process 2 takes server rows with Field2 >= 10 (S2, S3, S4), skips 1 from the start (S2)
        // and takes 2 (S3, S4). It copies only Field1, overwriting session 1.
        TPC_ServerStandIn server = new TPC_ServerStandIn(0, o("{tables:{'1':[{Field1:'S1',Field2:'5'},{Field1:'S2',Field2:'20'},{Field1:'S3',Field2:'30'},{Field1:'S4',Field2:'40'}]},"
                + "profiles:{'3':[{session:0,direction:'to_server',fields:['Field1','Field2'],filters:[{id:1,field:'Field2',op:'>'}],delete_after:true},"
                + "{session:1,direction:'from_server',fields:['Field1'],filters:[{id:2,field:'Field2',op:'>=',value:'10'}],limit:{start:1,count:2},overwrite:true}]}}"));
        server.start();
        CordovaTestBridge b = new CordovaTestBridge();
        // TPDB init gets no hosts; its sessions must match those given to the sync init.
        b.call("TPDB_Plugin", "init", a(o("{deviceinfo:{device_id:'DEV1'}}"), o("{tpchosts:[]}"), o("{}"), o(sessions()), o("{tpcconfig:{}}")));
        for (String rec : new String[] {"A1/10", "B2/20", "C3/30"})
            b.call("TPDB_Plugin", "post", a(o("{table:{sessionindex:0,sessiondata:true}}"),
                    o("{fields:[{name:'Field1',value:'" + rec.split("/")[0] + "'},{name:'Field2',value:'" + rec.split("/")[1] + "'}]}"), o("{}")));
        // OLD lets the check show that overwrite replaced the existing rows.
        b.call("TPDB_Plugin", "post", a(o("{table:{sessionindex:1,sessiondata:true}}"), o("{fields:[{name:'Field1',value:'OLD'}]}"), o("{}")));

        // An autoclosetime of 1 makes the feedback dialog close by itself.
        assertTrue(b.call("TPCSync_Plugin", "init", a(o("{deviceinfo:{device_id:'DEV1'}}"), o(hosts(server)), o("{}"), o(sessions()),
                o("{tpcconfig:{autoclosetime:1}}"), o("{tpcconditions:[]}"))).success);
        b.send("TPCSync_Plugin", "refreshdevicemgr", new JSONArray());
        // Filter 1 of process 1 gets the value 15, so Field2 > 15 sends B2 and C3.
        JSONArray sync = a(o("{tpchostid:1}"), o("{tpcprofileid:3}"), o("{}"), o("{}"), o("{syncfilters:[{profileid:3,processid:1,filterid:1,value:'15'}]}"));
        assertTrue(b.call("TPCSync_Plugin", "sync", sync).success);
        CordovaTestBridge.idle();
        // The feedback dialog closes after the auto close time.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Up: only the records past the device's filter value, then deleted on the device.
        assertEquals("[{\"Field1\":\"B2\",\"Field2\":\"20\"},{\"Field1\":\"C3\",\"Field2\":\"30\"}]", server.getTable(0).toString());
        // A1 (10) was not sent, so it is the only row left on the device.
        assertEquals("A1/10", rows(b, "Session1"));
        // Down: the table overwritten by the profile's filter, limit (from row 1, two rows) and fields.
        assertEquals("S3/ S4/", rows(b, "Session2"));

        server.stop();
        // Times the sync against the stopped server, which must report failure in under 8000 ms.
        long nStart = System.currentTimeMillis();
        assertFalse(b.call("TPCSync_Plugin", "sync", sync).success);
        assertTrue(System.currentTimeMillis() - nStart < 8000);
        b.close();
    }
}
