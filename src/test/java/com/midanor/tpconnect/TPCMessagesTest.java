/*
 * Tests the TPC message classes and `TPC_SyncClient` against `TPC_ServerStandIn`. Each message is
 * built first, and then a fixed-length header is made for it; parsing that header must give back
 * the message's id, type and body length. Replies with whitespace between their XML elements must
 * parse to the same values. The session test runs a server on a free port and gets a
 * `CordovaInterface` from the app's sync plugin through `CordovaTestBridge`. It checks that an
 * unknown profile fails with the server's message, and that a kept connection the server has
 * dropped fails exactly one call.
 */
package com.midanor.tpconnect;

import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.o;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.midanor.tpconnect.messages.TPCMsg_Base;
import com.midanor.tpconnect.messages.TPCMsg_DataRequest;
import com.midanor.tpconnect.messages.TPCMsg_Error;
import com.midanor.tpconnect.messages.TPCMsg_Header;
import com.midanor.tpconnect.messages.TPCMsg_LiveRecordCount;
import com.midanor.tpconnect.messages.TPCMsg_LiveSelectRecord;
import com.midanor.tpconnect.messages.TPCMsg_LoginResponse;
import com.midanor.tpconnect.messages.TPCMsg_OK;
import com.midanor.tpconnect.server.TPC_ServerStandIn;
import com.midanor.tracerplus.app.CordovaTestBridge;

import org.apache.cordova.CordovaPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPCMessagesTest {
    @Test
    public void headersAndErrorsRoundTrip() throws Exception {
        TPCMsg_Error error = new TPCMsg_Error();
        // The comment holds <, & and quotes, which must be escaped in the XML body and restored
        // when parsed.
        error.setErrorComment("a < b & \"c\"");
        for (TPCMsg_Base msg : new TPCMsg_Base[] {error, new TPCMsg_OK(), new TPCMsg_LiveRecordCount(), new TPCMsg_LiveSelectRecord()}) {
            // `createMsg` runs before `createHeaderMsg` because the header carries the length of
            // the built body.
            msg.createMsg();
            char[] raw = msg.createHeaderMsg().getRawMsg();
            assertEquals(TPCMsg_Header.INT_MSGHEADER_FIXEDLEN, raw.length);
            TPCMsg_Header header = new TPCMsg_Header();
            header.setRawMsg(raw);
            assertTrue(header.processMsg());
            assertEquals(msg.getMsgID(), header.getPendingMsgID());
            assertEquals(msg.getMsgType(), header.getPendingMsgType());
            // The header's pending length equals the body's length in chars.
            assertEquals(msg.getRawMsg().length, header.getPendingMsgLen());
        }
        TPCMsg_Error read = new TPCMsg_Error();
        read.setRawMsg(error.getRawMsg());
        assertTrue(read.processMsg());
        assertEquals("a < b & \"c\"", read.getErrorComment());
    }

    @Test
    public void indentedRepliesKeepTheirValues() throws Exception {
        // The same replies as the server's, laid out with line breaks and indents between elements.
        TPCMsg_LoginResponse login = new TPCMsg_LoginResponse();
        login.setRawMsg("<msg type=\"002\" id=\"011\">\n <md>\n  <auth>true</auth>\n  <comment>Welcome</comment>\n </md>\n</msg>".toCharArray());
        assertTrue(login.processMsg());
        assertTrue(login.getAuthorized());
        assertEquals("Welcome", login.getComment());

        TPCMsg_DataRequest request = new TPCMsg_DataRequest();
        request.setRawMsg(("<msg type=\"003\" id=\"014\">\n <md>\n  <opts>\n   <syncdir>1</syncdir>\n   <s_idx>3</s_idx>\n"
                + "   <recs_pmsg>2</recs_pmsg>\n   <flds>\n    <fn f_idx=\"0\">Field1</fn>\n   </flds>\n  </opts>\n </md>\n</msg>").toCharArray());
        assertTrue(request.processMsg());
        // A syncdir of 1 maps to `esdToServer`.
        assertEquals(TPCMsg_Base.eTPC_SyncDirection.esdToServer, request.getSyncDirection());
        assertEquals(3, request.getSessionIndex());
        assertEquals(2, request.getRecordsPerMsg());
        assertEquals(1, request.getSyncFields().size());
        assertEquals("Field1", request.getSyncFields().get(0).getDisplayName());
    }

    @Test
    public void sessionRules() throws Exception {
        // Port 0 lets the system choose a free port, read later with `getPort`; table "0" holds
        // two records.
        TPC_ServerStandIn server = new TPC_ServerStandIn(0, o("{tables:{'0':[{Field1:'K1'},{Field1:'K2'}]}}"));
        server.start();
        CordovaTestBridge b = new CordovaTestBridge();
        // The plugin's `cordova` field supplies the `CordovaInterface` that `TPC_SyncMgr` needs.
        TPC_SyncMgr mgr = new TPC_SyncMgr(((CordovaPlugin) b.plugin("TPCSync_Plugin")).cordova);
        // Host id 1 on the server's port, with the live flag set.
        mgr.addHostToList(1, "127.0.0.1", server.getPort(), true);

        // A profile the server does not hold ends the sync with the server's own words.
        TPC_SyncClient sync = mgr.getNewSyncClient(1);
        sync.setSyncProfileID(9);
        assertFalse(sync.doSync());
        assertEquals("Unknown sync profile 9.", sync.getLastErrorMessage());

        // A kept live connection that the server drops fails one call; the next logs in anew.
        TPC_SyncClient live = mgr.getNewSyncClient(1);
        live.setKeepAlive(true);
        // With keep-alive set, the connection stays open after the call, so the server counts one
        // open connection.
        assertTrue(live.getLiveRecordCount(0, 5, ""));
        assertEquals(1, server.getOpenConnections());
        server.stop();
        // A second server on a new port with no tables; the client is pointed at it, but its kept
        // connection still belongs to the stopped server.
        TPC_ServerStandIn again = new TPC_ServerStandIn(0, o("{}"));
        again.start();
        live.setHostPort(again.getPort());
        // The first call after the drop fails and marks the connection inactive.
        assertFalse(live.getLiveRecordCount(0, 5, ""));
        assertFalse(live.isConnectionActive());
        // The next call logs in to the new server and succeeds even though that server holds no
        // data.
        assertTrue(live.getLiveRecordCount(0, 5, ""));
        again.stop();
        b.close();
    }
}
