package com.midanor.tracerplus.app;

import com.midanor.io.NetworkPrinterStandIn;
import com.midanor.tpconnect.server.TPC_ServerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The program's start without its web UI: launches MainActivity under Robolectric and sends the
 * calls of a JSON file through Cordova's bridge as cordova.exec would, printing each callback.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=FILE
 * The file holds {"calls": [{"service": S, "action": A, "args": [..], "wait": ms}, ...]}
 * (or the array alone); "wait" (default 3000) bounds the wait for each call's callbacks. Callbacks
 * of earlier calls that arrive meanwhile (a registered event callback) print with their id.
 * An optional "setup": {"tpconnect_server_port": P, "tables": {..}, "profiles": {..}} first starts
 * the TPConnect server stand-in (TPC_ServerStandIn) on 127.0.0.1:P with those tables and profiles;
 * "printer_port": Q starts a network printer stand-in (NetworkPrinterStandIn) on 127.0.0.1:Q.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        // Without -Dcalls the test returns and passes, so a plain test run that picks up this
        // class does not fail on it.
        String file = System.getProperty("calls");
        if (file == null) {
            System.out.println("Launcher: give the calls file with -Dcalls=FILE");
            return;
        }
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim();
        // Text starting with "[" is the bare array of calls. Anything else must be an object with
        // a "calls" array, or getJSONArray throws.
        JSONArray calls = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("calls");
        JSONObject setup = text.startsWith("[") ? null : new JSONObject(text).optJSONObject("setup");
        TPC_ServerStandIn server = null;
        if (setup != null && setup.has("tpconnect_server_port")) {
            // The whole setup object goes to the server, which takes its tables and profiles from
            // it.
            server = new TPC_ServerStandIn(setup.getInt("tpconnect_server_port"), setup);
            server.start();
        }
        NetworkPrinterStandIn printer = null;
        if (setup != null && setup.has("printer_port")) {
            printer = new NetworkPrinterStandIn(setup.getInt("printer_port"));
        }
        CordovaTestBridge bridge = new CordovaTestBridge();
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String service = call.getString("service");
            String action = call.getString("action");
            JSONArray args = call.optJSONArray("args") == null ? new JSONArray() : call.getJSONArray("args");
            System.out.println("> " + service + "." + action + " " + args);
            String callbackId = bridge.send(service, action, args);
            CordovaTestBridge.Result result;
            boolean any = false;
            // "wait" bounds each callback, not the whole call. While callbacks keep arriving with
            // keep set, the loop waits again after each one. So with a wait of 3000, a call
            // answering three times at 2 s intervals takes about 6 s.
            while ((result = bridge.next(callbackId, call.optLong("wait", 3000))) != null) {
                System.out.println("< " + result);
                any = true;
                if (!result.keep) {
                    break;
                }
            }
            if (!any) {
                System.out.println("< (no callback)");
            }
            // Callbacks for other ids that came in meanwhile, such as the registered event
            // callback, print after this call's own.
            for (CordovaTestBridge.Result other : bridge.takeOthers()) {
                System.out.println("< [" + other.callbackId + "] " + other);
            }
        }
        bridge.close();
        if (server != null) {
            // Printed once after all calls, so the tables show the state every call left behind.
            System.out.println("TPConnect server tables: " + server.getTables());
            server.stop();
        }
        if (printer != null) {
            for (byte[] job : printer.getJobs()) {
                System.out.println("Printer received:\n" + new String(job, StandardCharsets.UTF_8));
            }
            printer.close();
        }
    }
}
