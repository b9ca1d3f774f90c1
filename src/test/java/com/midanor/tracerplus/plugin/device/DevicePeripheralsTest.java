/*
 * Runs the device plugin through a Cordova test bridge on a device with no RFID module and one
 * Bluetooth barcode scanner, which is registered with SDKHandler before the bridge starts. start
 * builds that setup, initializes the plugin with the scanner as peripheral type 1, and waits until
 * barcode scanning reports enabled. The tests then pull the scanner's trigger and read the message
 * callback through event, which skips unrelated events. tearDown unregisters the scanner and
 * restores RFIDModule.sFitted, which the other test classes also read.
 */
package com.midanor.tracerplus.plugin.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.midanor.tracerplus.app.CordovaTestBridge;
import com.pribezo.rfid.RFIDModule;
import com.zebra.scannercontrol.DCSSDKDefs;
import com.zebra.scannercontrol.DCSScannerInfo;
import com.zebra.scannercontrol.SDKHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The generic device with a Zebra Bluetooth scanner (stand-in) as its barcode peripheral. */
@RunWith(RobolectricTestRunner.class)
public class DevicePeripheralsTest {
    static final String P = "TPDevice_Plugin";
    /**
     * One scanner instance serves each test: start registers it, the tests queue barcodes on it,
     * and tearDown removes the same object.
     */
    private final DCSScannerInfo scanner = new DCSScannerInfo(7, "CS4070", DCSSDKDefs.DCSSDK_CONN_TYPES.DCSSDK_CONNTYPE_BT_NORMAL);
    private CordovaTestBridge bridge;
    private String events;

    /** The next event of the given type on the message callback, skipping others; null if none came. */
    static JSONObject event(CordovaTestBridge bridge, String events, String type) throws Exception {
        CordovaTestBridge.Result r;
        // Each wait gives up after 3000 ms, so a missing event ends in null instead of blocking
        // the test.
        while ((r = bridge.next(events, 3000)) != null) {
            JSONObject json = new JSONObject(r.message);
            if (json.getString("event").equals(type))
                return json;
        }
        return null;
    }

    private void start(boolean autoConnect) throws Exception {
        RFIDModule.sFitted = false;   // no RFID module on this device
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The pairing barcode carries this device's own Bluetooth address.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
        // The scanner is registered before the bridge exists so that the plugin's search during
        // initialize finds it.
        SDKHandler.scannerAppeared(scanner);
        bridge = new CordovaTestBridge();
        // The id that send returns names the callback stream that next later reads. It is
        // registered before initialize so that the connect event is not missed.
        events = bridge.send(P, "registermsgcallback", new JSONArray());
        JSONObject zebra = new JSONObject().put("type", 1).put("enabled", true).put("autoconnect", autoConnect);
        CordovaTestBridge.Result init = bridge.call(P, "initialize", new JSONObject().put("peripherals", new JSONArray().put(zebra)));
        assertEquals("false", init.message);   // the generic device has no built-in soft scanner
        // The scan for the scanner runs on a pool thread; the user goes on once it has found it.
        CordovaTestBridge.waitFor(() -> "true".equals(bridge.call(P, "barcode_isenabled").message));
    }

    @After
    public void tearDown() {
        // Removing the scanner and restoring sFitted leaves both static registries as the next
        // test expects them.
        SDKHandler.scannerDisappeared(scanner);
        RFIDModule.sFitted = true;
        bridge.close();
    }

    @Test
    public void scannedBarcodeReachesTheCallbackUntilDisabled() throws Exception {
        start(true);
        JSONObject connected = event(bridge, events, "barcode_peripheral");
        assertTrue(connected.getBoolean("connected"));
        assertEquals("CS4070", connected.getString("name"));

        // Each queued barcode is delivered by the following trigger pull; the symbology 3 comes
        // back as the string "3" in the event's type.
        scanner.queueBarcode("0123456789", 3);
        SDKHandler.pullTrigger(scanner);
        JSONObject barcode = event(bridge, events, "barcode");
        assertEquals("0123456789", barcode.getString("data"));
        assertEquals("3", barcode.getString("type"));

        bridge.call(P, "barcode_disable");
        scanner.queueBarcode("111", 3);
        SDKHandler.pullTrigger(scanner);
        // A 300 ms window with no message of any kind shows that the read on the disabled scanner
        // was dropped.
        assertNull(bridge.next(events, 300));
        assertTrue(bridge.call(P, "barcode_enable").success);
        assertEquals("true", bridge.call(P, "barcode_isenabled").message);
        scanner.queueBarcode("222", 3);
        SDKHandler.pullTrigger(scanner);
        assertEquals("222", event(bridge, events, "barcode").getString("data"));

        // The pairing barcode comes back as a Base64 PNG of 250 x 50.
        byte[] png = Base64.decode(bridge.call(P, "get_pairingbarcode_zebra").message.replace("\\n", ""), Base64.DEFAULT);
        // The returned text carries literal backslash-n sequences, which are stripped before
        // Base64 decoding; only the width of 250 is checked.
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(250, bitmap.getWidth());

        // After shutdown, a trigger pull produces no callback message at all.
        bridge.call(P, "shutdown");
        scanner.queueBarcode("333", 3);
        SDKHandler.pullTrigger(scanner);
        assertNull(bridge.next(events, 300));
    }

    @Test
    public void peripheralsDisconnectAndReconnect() throws Exception {
        start(true);
        assertTrue(event(bridge, events, "barcode_peripheral").getBoolean("connected"));
        assertEquals("CS4070", bridge.call(P, "get_peripheral_names").message);

        // Only peripherals set up without autoconnect are dropped by this action, so the name list
        // is unchanged.
        bridge.call(P, "disconnect_manualconnect_peripherals");   // an auto-connecting scanner stays
        assertEquals("CS4070", bridge.call(P, "get_peripheral_names").message);

        // This disconnect goes through send. Its barcode_peripheral event with connected false is
        // awaited before the names are checked, so the empty name list is not read too early.
        bridge.send(P, "disconnect_barcode_peripherals", new JSONArray());
        assertFalse(event(bridge, events, "barcode_peripheral").getBoolean("connected"));
        assertEquals("", bridge.call(P, "get_peripheral_names").message);

        assertTrue(bridge.call(P, "reconnect_peripherals").success);
        assertEquals("CS4070", bridge.call(P, "get_peripheral_names").message);

        // Unlike the manual-connect disconnect, this action removes the scanner whatever its
        // autoconnect setting.
        bridge.send(P, "disconnect_all_peripherals", new JSONArray());
        assertEquals("", bridge.call(P, "get_peripheral_names").message);
    }

    @Test
    public void manualScannerConnectsOnlyWhenTheUserReconnects() throws Exception {
        // With autoconnect false, start still returns once barcode scanning reports enabled, but
        // no scanner is connected until reconnect_peripherals.
        start(false);
        assertEquals("", bridge.call(P, "get_peripheral_names").message);
        assertTrue(bridge.call(P, "reconnect_peripherals").success);
        assertEquals("CS4070", bridge.call(P, "get_peripheral_names").message);
        // The same manual-connect disconnect that left the auto-connecting scanner in place does
        // remove this one.
        bridge.send(P, "disconnect_manualconnect_peripherals", new JSONArray());
        assertEquals("", bridge.call(P, "get_peripheral_names").message);
    }
}
