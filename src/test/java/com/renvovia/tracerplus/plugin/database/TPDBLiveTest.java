/*
 * Tests the live mode of TPDB_Plugin, where a session's records are read, counted, written and
 * deleted on a server rather than only locally. The first test starts TPC_ServerStandIn with three
 * rows in table 0 and inits the plugin with the host and session JSON from TPCSyncPluginTest. It
 * then passes a tpclive object as the last argument of each call and finally compares the server's
 * own table. Order matters: closeliveconnection runs and the open connections drain before the
 * server stops. The second test checks that closing live connections drops every local table whose
 * name starts with Session1_Live.
 */
package com.renvovia.tracerplus.plugin.database;

import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.a;
import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.o;
import static com.renvovia.tracerplus.plugin.tpcsync.TPCSyncPluginTest.hosts;
import static com.renvovia.tracerplus.plugin.tpcsync.TPCSyncPluginTest.sessions;
import static org.junit.Assert.assertEquals;

import com.midanor.tpconnect.server.TPC_ServerStandIn;
import com.midanor.tracerplus.app.CordovaTestBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPDBLiveTest {
    @Test
    public void liveRecordsGoToTheServerAndBack() throws Exception {
        // Port 0 lets the system choose a free port, which hosts(server) reads back.
        TPC_ServerStandIn server = new TPC_ServerStandIn(0, o("{tables:{'0':[{Field1:'K1',Field2:'1'},{Field1:'K2',Field2:'2'},{Field1:'K3',Field2:'3'}]}}"));
        server.start();
        CordovaTestBridge b = new CordovaTestBridge();
        b.call("TPDB_Plugin", "init", a(o("{deviceinfo:{device_id:'DEV1'}}"), o(hosts(server)), o("{}"), o(sessions()), o("{tpcconfig:{}}")));
        // Init already connects to the live host, so the status right after it reports the host as
        // connected, as a string.
        assertEquals("{\"hosts\":[{\"host\":\"127.0.0.1\",\"connected\":\"true\"}]}", b.call("TPDB_Plugin", "getconnectionstatus").message);
        // hostid 1 matches the host id that hosts() declares.
        String live = "{tpclive:{enabled:true,hostid:1,profileid:5,livegrid_id:'g1'}}";

        // The live post's reply is a number rendered as "1.0".
        assertEquals("1.0", b.call("TPDB_Plugin", "post", a(o("{table:{sessionindex:0,sessiondata:true}}"),
                o("{fields:[{name:'Field1',value:'K4'},{name:'Field2',value:'4'}]}"), o("{}"), o(live))).message);
        // Field2 > '1' matches K2, K3 and the just posted K4, so rowcount is 3, while limit 2
        // returns only K2 and K3.
        JSONObject r = new JSONObject(b.call("TPDB_Plugin", "select", a(o("{table:{sessionindex:0}}"), o("{fields:[{name:'Field1'},{name:'Field2'}]}"),
                o("{where:[{name:'Field2',f_idx:1,value:'1',operator:'>'}]}"), o("{limits:{offset:'0',limit:'2'}}"), o("{}"), o(live))).message);
        assertEquals("[[{\"name\":\"Field1\",\"value\":\"K2\"},{\"name\":\"Field2\",\"value\":\"2\"}],[{\"name\":\"Field1\",\"value\":\"K3\"},{\"name\":\"Field2\",\"value\":\"3\"}]]",
                r.getJSONArray("rowset").toString());
        assertEquals(3, r.getJSONObject("table").getInt("rowcount"));
        // Field2 >= '3' matches K3 and K4, giving 2.
        assertEquals("2", b.call("TPDB_Plugin", "recordcount", o("{table:{sessionindex:0}}"),
                o("{where:[{name:'Field2',f_idx:1,value:'3',operator:'>='}]}"), o(live)).message);
        // A key that the live cache lacks names no record: the count's filters must not stand in for it.
        b.call("TPDB_Plugin", "delete", a(o("{table:{sessionindex:0,bykey:true}}"), o("{}"), o("{where:[{name:'Field1',value:'K9'}]}"), o(live)));
        // By key, K2 is found in the live cache and removed from the server.
        b.call("TPDB_Plugin", "delete", a(o("{table:{sessionindex:0,bykey:true}}"), o("{}"), o("{where:[{name:'Field1',value:'K2'}]}"), o(live)));
        // Without bykey the where itself names the server's records.
        b.call("TPDB_Plugin", "delete", a(o("{table:{sessionindex:0}}"), o("{}"), o("{where:[{name:'Field1',f_idx:0,value:'K3'}]}"), o(live)));
        // Of K1 to K4, deleting K2 and K3 leaves K1 and K4; the K9 delete removed nothing.
        assertEquals("[{\"Field1\":\"K1\",\"Field2\":\"1\"},{\"Field1\":\"K4\",\"Field2\":\"4\"}]", server.getTable(0).toString());

        b.call("TPDB_Plugin", "closeliveconnection");
        // Polls until the server has seen the client hang up, so the server is stopped only after
        // the plugin has closed its side.
        CordovaTestBridge.waitFor(() -> server.getOpenConnections() == 0);
        server.stop();
        b.close();
    }

    @Test
    public void closingLiveConnectionsDropsEveryLiveTempTable() throws Exception {
        CordovaTestBridge b = new CordovaTestBridge();
        TPDBRecordsTest.init(b);
        // Live temp tables are named per thread (and grid); one left by another pool thread must go too.
        b.call("TPDB_Plugin", "executeSql", o("{sql:'CREATE TABLE Session1_Live_g1_99999 (Field1)'}"));
        b.call("TPDB_Plugin", "executeSql", o("{sql:'CREATE TABLE Session1_Live_99999 (Field1)'}"));
        // executeSql answers a single value as a string.
        assertEquals("2", b.call("TPDB_Plugin", "executeSql", o("{sql:\"SELECT COUNT(*) FROM sqlite_master WHERE name LIKE 'Session1_Live%'\"}")).message);
        b.call("TPDB_Plugin", "closeliveconnection");
        assertEquals("0", b.call("TPDB_Plugin", "executeSql", o("{sql:\"SELECT COUNT(*) FROM sqlite_master WHERE name LIKE 'Session1_Live%'\"}")).message);
        b.close();
    }
}
