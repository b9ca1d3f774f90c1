/*
 * Sets Build.MANUFACTURER before starting the app so the device plugin picks that manufacturer's
 * device class, then drives its built-in scanner through the bridge. Labels are queued on the
 * scanner library class and a trigger is pulled, pressed or keyed; the barcode events that follow
 * on the registered callback are checked. Each test starts its own bridge in start() and
 * tearDown() shuts the plugin down and closes it.
 */
package com.midanor.tracerplus.plugin.device;

import static com.midanor.tracerplus.plugin.device.DevicePeripheralsTest.P;
import static com.midanor.tracerplus.plugin.device.DevicePeripheralsTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.cipherlab.barcode.ReaderManager;
import com.midanor.tracerplus.app.CordovaTestBridge;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Build.MANUFACTURER picks the device class; each family's built-in scanner is a stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFamiliesTest {
    /**
     * Set by start(), so each test that calls it gets its own bridge.
     */
    private CordovaTestBridge bridge;
    private String events;

    /**
     * The manufacturer is set before the bridge starts the app, since the device class is chosen
     * when the plugin initializes; CAMERA is granted so the soft scanner is available.
     */
    private TPDevice_Plugin start(String manufacturer, JSONObject props) throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        bridge = new CordovaTestBridge();
        events = bridge.send(P, "registermsgcallback", new JSONArray());
        // The message of initialize is compared as the string "true", not as a boolean.
        assertEquals("true", bridge.call(P, "initialize", props).message);   // a soft scanner is available
        return bridge.plugin(P);
    }

    @After
    public void tearDown() throws Exception {
        // Shuts the plugin down before closing the bridge.
        bridge.call(P, "shutdown");
        bridge.close();
    }

    @Test
    public void cipherLabReportsSoftAndHardTriggerScans() throws Exception {
        // The scan is sent only after idle(), so it does not run before the scanner service has
        // connected.
        assertTrue(start("CipherLab", new JSONObject()).getDevice() instanceof PTS_Device_CipherLab);
        CordovaTestBridge.idle();   // the scanner service connects
        // Each queued entry is a pair: symbology name, then data.
        ReaderManager.LABELS.add(new String[]{"EAN-13", "4006381333931"});
        bridge.send(P, "scan", new JSONArray());
        JSONObject soft = event(bridge, events, "barcode");
        assertEquals("EAN-13", soft.getString("type"));
        assertEquals("4006381333931", soft.getString("data"));
        // A scan asked for over the bridge is marked softtrigger.
        assertTrue(soft.getBoolean("softtrigger"));

        ReaderManager.LABELS.add(new String[]{"Code 128", "A:B"});
        ReaderManager.pressTrigger();
        JSONObject hard = event(bridge, events, "barcode");
        assertEquals("A:B", hard.getString("data"));
        // A hardware trigger press leaves the softtrigger key out entirely, rather than setting it
        // false.
        assertFalse(hard.has("softtrigger"));
    }

    @Test
    public void zebraEmdkScannerAppliesSymbologies() throws Exception {
        // Symbology type 15 is turned off; the test expects that to block EAN-13.
        JSONObject noEan13 = new JSONObject().put("type", 15).put("enabled", false);
        JSONObject props = new JSONObject().put("barcode", new JSONObject().put("symbologies", new JSONArray()
                .put(new JSONObject().put("type", 6).put("enabled", true)).put(noEan13)));   // Code 11 on
        PTS_Device device = start("Zebra Technologies", props).getDevice();
        assertTrue(device instanceof PTS_Device_Symbol_EMDK);
        // Initializing alone leaves the scanner disabled until barcode_enable.
        assertEquals("false", bridge.call(P, "barcode_isenabled").message);
        assertTrue(bridge.call(P, "barcode_enable").success);
        assertEquals("true", bridge.call(P, "barcode_isenabled").message);

        Scanner scanner = ReflectionHelpers.getField(device, "m_pScanner");
        // Waits up to 100 × 20 ms = 2 s for the plugin to start a read, so the trigger pulls below
        // have a read to complete.
        for (int i = 0; i < 100 && !scanner.isReadPending(); i++)
            Thread.sleep(20);
        Scanner.LABELS.add(new ScanDataCollection.ScanData("4006381333931", ScanDataCollection.LabelType.EAN13));
        // pullTrigger returns false because the EAN-13 label is rejected by the symbology
        // settings.
        assertFalse(Scanner.pullTrigger());   // EAN-13 is switched off
        Scanner.LABELS.add(new ScanDataCollection.ScanData("PART-42", ScanDataCollection.LabelType.CODE128));
        assertTrue(Scanner.pullTrigger());
        JSONObject barcode = event(bridge, events, "barcode");
        assertEquals("PART-42", barcode.getString("data"));
        // The type is the label type's name, CODE128, not a display name such as "Code 128".
        assertEquals("CODE128", barcode.getString("type"));

        bridge.send(P, "barcode_disable", new JSONArray());
        // Sent without waiting for its reply; the next call shows the scanner is disabled.
        assertEquals("false", bridge.call(P, "barcode_isenabled").message);
    }

    @Test
    public void alienTriggerKeyScansOncePerPress() throws Exception {
        assertTrue(start("Alien", new JSONObject()).getDevice() instanceof PTS_Device_Alien);
        // The same key code 120: repeatcount 0 is a first press, 1 an auto-repeat, and the release
        // carries no count.
        JSONObject press = new JSONObject().put("code", 120).put("repeatcount", 0);
        JSONObject repeat = new JSONObject().put("code", 120).put("repeatcount", 1);
        JSONObject release = new JSONObject().put("code", 120);

        Barcode2DWithSoft.getInstance().queueBarcode(1, "ALN-1");
        bridge.send(P, "keydown", new JSONArray().put(press));   // scanner not enabled yet
        // With the scanner disabled the key gives no event within 300 ms, and ALN-1 stays queued
        // for the press below.
        assertNull(bridge.next(events, 300));

        assertTrue(bridge.call(P, "barcode_enable").success);
        assertEquals("true", bridge.call(P, "barcode_isenabled").message);
        bridge.send(P, "keydown", new JSONArray().put(press));
        assertEquals("ALN-1", event(bridge, events, "barcode").getString("data"));

        Barcode2DWithSoft.getInstance().queueBarcode(1, "ALN-2");
        // ALN-2 is queued, but an auto-repeat must not take it; the event queue stays empty for
        // 300 ms.
        bridge.send(P, "keydown", new JSONArray().put(repeat));   // auto-repeat does not scan again
        assertNull(bridge.next(events, 300));
        bridge.send(P, "keyup", new JSONArray().put(release));
        bridge.send(P, "keydown", new JSONArray().put(press));
        // After the release a new press scans again and gets ALN-2, the label the repeat left in
        // the queue.
        assertEquals("ALN-2", event(bridge, events, "barcode").getString("data"));
    }
}
