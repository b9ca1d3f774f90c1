/*
 * Drives the device plugin's Bluetooth paths on Robolectric's Bluetooth shadows. Each test gets a
 * fresh bridge with an event callback registered; scan results, GATT connections, socket streams
 * and broadcasts are then injected through the shadows, and the events the plugin raises are read
 * back. BLE scans are checked for beacon filtering and for ETape16 readings over GATT. A bonded
 * RFCOMM printer is checked for terminated, length-bounded and binary reads, for writes, and for
 * disconnects that end its read thread. The last test has a Honeywell reader found by discovery
 * and then picked.
 */
package com.midanor.tracerplus.plugin.device;

import static com.midanor.tracerplus.plugin.device.DevicePeripheralsTest.P;
import static com.midanor.tracerplus.plugin.device.DevicePeripheralsTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.rfidservice.RfidService;
import com.midanor.io.PTS_BTClient;
import com.midanor.tracerplus.app.CordovaTestBridge;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_BTPrinter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/** BLE beacons and the ETape16 on Robolectric's Bluetooth shadows; a Bluetooth printer over RFCOMM. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBluetoothTest {
    /**
     * The adapter comes from Robolectric's shadow, so tests set its state and inject devices
     * through shadowOf(adapter).
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private CordovaTestBridge bridge;
    /**
     * Callback id of registermsgcallback; the plugin's events arrive on this id and tests read
     * them with event(bridge, events, name).
     */
    private String events;

    @Before
    public void setUp() throws Exception {
        // Turns Bluetooth on for the plugin; with it off, scans and connects would not reach the
        // shadows.
        shadowOf(adapter).setEnabled(true);
        // Granted up front: Android answers a second request made while one is open with an empty result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        bridge = new CordovaTestBridge();
        // Registered before any other call so events raised early in a test are not lost.
        events = bridge.send(P, "registermsgcallback", new JSONArray());
    }

    @After
    public void tearDown() {
        // Closed after every test so each test starts the app anew.
        bridge.close();
    }

    /**
     * Turns each pair of hex digits into one byte, for example "0AFF" gives {0x0A, (byte) 0xFF} =
     * {10, -1}; a trailing odd digit is dropped by the length / 2.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** A beacon in reach: its advertisement as the scanner would receive it. */
    private void advertise(String mac, int rssi, String advertisement) {
        // Parsed the way Android parses a received advertisement, so the plugin sees the same
        // ScanRecord as it would on a device.
        ScanRecord record = ScanRecord.parseFromBytes(hex(advertisement));
        // The shadow scanner hands this result, with the given RSSI and timestamp 0, to the
        // plugin's next scan.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(mac), record, rssi, 0));
    }

    private String bleScan(JSONObject props) throws Exception {
        // ble_scan takes its properties inside an array nested in the args array.
        return bridge.send(P, "ble_scan", new JSONArray().put(new JSONArray().put(props)));
    }

    @Test
    public void beaconScanReportsTheBeaconsTheFiltersLetThrough() throws Exception {
        // iBeacon: uuid, major 1, minor 2, 1 m power -59 dBm; Eddystone UID: namespace, instance
        advertise("C0:00:00:00:00:01", -59, "0201061AFF4C000215F7826DA64FA24E988024BC5B71E0893E00010002C5");
        advertise("C0:00:00:00:00:02", -70, "0201060303AAFE1516AAFE00EE0102030405060708090A0B0C0D0E0F10");
        advertise("C0:00:00:00:00:03", -50, "020106");   // not a beacon

        // Only an iBeacon with major 1 passes this filter, so the Eddystone beacon and the
        // non-beacon are both left out.
        JSONObject iBeaconMajor1 = new JSONObject().put("beacontype", 1).put("ibeacon_major", 1);
        // The test expects this service name to be accepted, while "tape" is refused further down.
        JSONObject props = new JSONObject().put("uuid", "BLE Beacons").put("filters", new JSONArray().put(iBeaconMajor1));
        bleScan(props);
        JSONObject beacon = event(bridge, events, "ble_beaconed");
        assertEquals("C0:00:00:00:00:01", beacon.getString("ble_beacon_mac"));
        assertEquals("F7826DA64FA24E988024BC5B71E0893E", beacon.getString("ble_uuid"));
        assertEquals(2, beacon.getInt("ble_ibeacon_minor"));
        // The received RSSI of -59 matches the 1 m power in the advertisement, so the estimated
        // distance is about 1 m.
        assertEquals(1.0, beacon.getDouble("ble_beacon_distance"), 0.01);
        // A second event would mean a filtered-out device had got through.
        assertNull(event(bridge, events, "ble_beaconed"));

        bridge.send(P, "ble_stopscan", new JSONArray());
        // Stopping is acknowledged by an event, which also ends this scan before the next one
        // starts.
        assertTrue(event(bridge, events, "ble_scanningstopped") != null);

        // The namespace filter is written in lower case, while the instance below is reported in
        // upper case.
        JSONObject namespace = new JSONObject().put("es_namespace", "0102030405060708090a");
        // put replaces the filters in the same props object, so the uuid stays and the iBeacon
        // filter goes.
        bleScan(props.put("filters", new JSONArray().put(namespace)));
        beacon = event(bridge, events, "ble_beaconed");
        assertEquals("0B0C0D0E0F10", beacon.getString("ble_beacon_instance"));
        // -70 is the RSSI given for the second device, which shows the reported beacon is the
        // Eddystone one.
        assertEquals(-70, beacon.getInt("ble_beacon_rssi"));

        // A service that is not a UUID is refused.
        assertFalse(bridge.next(bleScan(new JSONObject().put("uuid", "tape")), 3000).success);
    }

    /**
     * Takes an ETape16 from scan to connection to one reading: the plugin is expected to connect
     * when the tape is seen, read the config characteristic, and report a notified value with
     * those settings.
     */
    @Test
    public void eTape16ReadingReachesTheCallback() throws Exception {
        UUID service = UUID.fromString("23455100-8322-1805-A3DA-78E4000C659C");
        bleScan(new JSONObject().put("uuid", service.toString()));
        BluetoothDevice tape = adapter.getRemoteDevice("E7:A9:E0:00:00:16");
        // The tape turns up on the single LE scan callback the plugin registered; an empty scan
        // record is enough because the scan filters by service.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(tape, -60, new byte[0]);
        // The plugin is expected to open a GATT connection to the tape as soon as it is seen.
        BluetoothGatt gatt = shadowOf(tape).getBluetoothGatts().get(0);

        // The GATT layout is built by hand: a notify characteristic for readings, with its
        // descriptor, and a readable characteristic for settings.
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic reading = new BluetoothGattCharacteristic(UUID.fromString("23455102-8322-1805-A3DA-78E4000C659C"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // 0x2902 is the standard Client Characteristic Configuration descriptor, which a client
        // writes to turn on notifications.
        reading.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic config = new BluetoothGattCharacteristic(UUID.fromString("23455107-8322-1805-A3DA-78E4000C659C"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        config.setValue(new byte[]{0x04, 0x40});   // metric, inside measurement
        gattService.addCharacteristic(reading);
        gattService.addCharacteristic(config);
        shadowOf(gatt).addDiscoverableService(gattService);
        // Connecting makes the plugin discover the services added above; the ble_connected event
        // follows.
        shadowOf(tape).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        JSONObject connected = event(bridge, events, "ble_connected");
        assertTrue(connected.getBoolean("connected"));
        assertEquals(service.toString(), connected.getString("ble_uuid"));

        // As on a device, a read completes after the callback that asked for it has returned.
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // The wrapper only overrides onCharacteristicRead; every other callback on it keeps
        // BluetoothGattCallback's empty default.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onCharacteristicRead(g, c, value, status));
            }
        });
        // The reading is 1000 as an unsigned 16-bit value at offset 0, which is expected back as
        // the string "1000".
        reading.setValue(1000, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        // Called on the original callback, which is not wrapped, so the notification arrives at
        // once.
        callback.onCharacteristicChanged(gatt, reading);
        JSONObject measure = event(bridge, events, "ble");
        assertEquals("etape", measure.getString("devicetype"));
        assertEquals("1000", measure.getString("data"));
        JSONObject settings = measure.getJSONObject("devicetypeproperties");
        // 0x04, the first byte of the config value, is expected back as linearmeasureformat "4".
        assertEquals("4", settings.getString("linearmeasureformat"));
        // 0x40 in the config value is the inside-measurement flag, reported here as "true".
        assertEquals("true", settings.getString("insidemeasurement"));
    }

    /**
     * Checks that seeing the device ends the scan and that a second scan for the same service
     * registers a new scan callback.
     */
    @Test
    public void aServiceCanBeScannedForAgainAfterItsScanStopped() throws Exception {
        UUID service = UUID.fromString("23455100-8322-1805-A3DA-78E4000C659C");
        bleScan(new JSONObject().put("uuid", service.toString()));
        // The tape is seen, which stops the scan, but it does not connect; the user scans again.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("E7:A9:E0:00:00:16"), -60, new byte[0]);
        // Once the tape is seen, the plugin is expected to have removed its scan callback.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        bleScan(new JSONObject().put("uuid", service.toString()));
        // Exactly one callback, so the second scan was not refused as a duplicate.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void bluetoothConnectGoesOnOnceThePermissionIsAllowed() throws Exception {
        // First use: the Bluetooth permissions are not yet allowed, so Android asks the user, who allows them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN");
        // Passes only if bt_connected arrives, so the connect must carry on after the permission
        // step.
        connectPrinter("00:11:22:AA:BB:CD");
    }

    /**
     * Reads only the bytes available now, without blocking; Math.max guards against -1 from a
     * stream at its end, and with nothing available the array is empty and the result is "".
     */
    private static String drain(InputStream in) throws Exception {
        byte[] b = new byte[in.available()];
        int n = in.read(b);
        return new String(b, 0, Math.max(n, 0), StandardCharsets.UTF_8);
    }

    /**
     * A single connection takes a terminated read, a length-bounded read and a write, then a
     * disconnect that must end the socket's read thread without an exception.
     */
    @Test
    public void bluetoothPrinterConnectsAnswersAndPrints() throws Exception {
        String mac = "00:11:22:AA:BB:CC";
        PTS_DevicePeripheral_BTPrinter peripheral = connectPrinter(mac);

        // bt_read sends the command and waits for the printer's answer up to the terminator.
        JSONObject read = new JSONObject().put("mac", mac).put("command", "~HS").put("msgterm", "\\r\\n").put("timeout", 5000);
        String id = bridge.send(P, "bt_read", new JSONArray().put(read));
        ShadowBluetoothSocket socket = answer(peripheral, "PRINTER OK\r\n");
        assertEquals("PRINTER OK", bridge.next(id, 10000).message);
        // A second read, bounded by its length alone.
        read.remove("msgterm");
        // "PONG:9" is exactly 6 characters, so the read ends on its last byte.
        id = bridge.send(P, "bt_read", new JSONArray().put(read.put("msglen", 6)));
        // Waits up to 200 × 20 ms = 4 s for the 3 bytes of "~HS" to be written before taking them.
        for (int i = 0; i < 200 && socket.getOutputStreamSink().available() < 3; i++)
            Thread.sleep(20);
        assertEquals("~HS", drain(socket.getOutputStreamSink()));
        // The feeder supplies the bytes the plugin reads from the socket's input stream.
        socket.getInputStreamFeeder().write("PONG:9".getBytes(StandardCharsets.UTF_8));
        assertEquals("PONG:9", bridge.next(id, 10000).message);

        JSONObject write = new JSONObject().put("mac", mac).put("value", "^XA^FDHello^FS^XZ");
        assertTrue(bridge.next(bridge.send(P, "bt_write", new JSONArray().put(write)), 10000).success);
        // The sink holds exactly the value given, so nothing is added to a write.
        assertEquals("^XA^FDHello^FS^XZ", drain(socket.getOutputStreamSink()));

        // Read through reflection, since the test reaches the read thread only through the
        // peripheral's private client.
        Thread reader = ReflectionHelpers.getField(ReflectionHelpers.getField(peripheral, "m_pPTSBTSocket"), "m_tReadThread");
        // A one-element array so the handler lambda can record the exception for the assertion
        // below.
        Throwable[] died = {null};
        // Set before the disconnect so an exception thrown as the link closes is recorded instead
        // of being lost.
        reader.setUncaughtExceptionHandler((t, e) -> died[0] = e);
        assertTrue(bridge.call(P, "bt_disconnect", new JSONObject().put("mac", mac)).success);
        assertFalse(peripheral.getIsConnected());
        reader.join(5000);   // the read thread ends with the link
        // The failure message shows the exception, if any, that ended the thread.
        assertTrue(String.valueOf(died[0]), !reader.isAlive() && died[0] == null);
    }

    /** Connects the bonded printer at mac and returns its peripheral. */
    private PTS_DevicePeripheral_BTPrinter connectPrinter(String mac) throws Exception {
        BluetoothDevice printer = adapter.getRemoteDevice(mac);
        shadowOf(printer).setName("Printer");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        JSONObject connect = new JSONObject().put("connectbt", new JSONObject().put("macaddress", mac));
        bridge.send(P, "bt_connect", new JSONArray().put(new JSONArray().put(connect)));
        assertTrue(event(bridge, events, "bt_connected").getBoolean("connected"));
        // The plugin's device keeps its Bluetooth peripherals by MAC address.
        return ((TPDevice_Plugin) bridge.plugin(P)).getDevice().getBluetoothDeviceByMac(mac);
    }

    /** Waits for the command on the printer's link, then sends the printer's answer, one byte per character. */
    private static ShadowBluetoothSocket answer(PTS_DevicePeripheral_BTPrinter peripheral, String reply) throws Exception {
        ShadowBluetoothSocket socket = null;
        for (int i = 0; i < 200 && (socket == null || socket.getOutputStreamSink().available() < 3); i++) {
            Thread.sleep(20);
            PTS_BTClient client = ReflectionHelpers.getField(peripheral, "m_pPTSBTSocket");
            BluetoothSocket s = client == null ? null : ReflectionHelpers.getField(client, "m_pBTSocket");
            socket = s == null ? null : shadowOf(s);
        }
        assertEquals("~HS", drain(socket.getOutputStreamSink()));
        socket.getInputStreamFeeder().write(reply.getBytes(StandardCharsets.ISO_8859_1));
        return socket;
    }

    @Test
    public void readBoundedByLengthKeepsAllItsCharacters() throws Exception {
        String mac = "00:11:22:AA:BB:CD";
        PTS_DevicePeripheral_BTPrinter peripheral = connectPrinter(mac);
        // The length limit ends this read before any terminator arrives: all 6 characters are data.
        JSONObject read = new JSONObject().put("mac", mac).put("command", "~HS").put("msgterm", "\\r\\n").put("msglen", 6).put("timeout", 5000);
        String id = bridge.send(P, "bt_read", new JSONArray().put(read));
        answer(peripheral, "PONG:9");
        assertEquals("PONG:9", bridge.next(id, 10000).message);
        // Without the disconnect the read thread would outlive the test.
        assertTrue(bridge.call(P, "bt_disconnect", new JSONObject().put("mac", mac)).success);   // ends the read thread
    }

    @Test
    public void answerWithAByteFFIsReadWhole() throws Exception {
        String mac = "00:11:22:AA:BB:CE";
        PTS_DevicePeripheral_BTPrinter peripheral = connectPrinter(mac);
        JSONObject read = new JSONObject().put("mac", mac).put("command", "~HS").put("msgterm", "\\r\\n").put("timeout", 3000);
        String id = bridge.send(P, "bt_read", new JSONArray().put(read));
        answer(peripheral, "A\u00ffB\r\n");   // a status byte 0xFF inside the answer
        CordovaTestBridge.Result first = bridge.next(id, 10000);
        // Only the ends are compared; a final "B" shows the read did not stop at or drop the 0xFF
        // byte.
        assertTrue(first.message, first.success && first.message.startsWith("A") && first.message.endsWith("B"));
        assertTrue(bridge.call(P, "bt_disconnect", new JSONObject().put("mac", mac)).success);   // ends the read thread
    }

    @Test
    public void honeywellReaderIsPickedFromTheDevicesFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The plugin's bind to RfidService is answered with the binder of a service built here, so
        // the Honeywell reader's service connects.
        Intent bind = new Intent(app, RfidService.class);
        RfidService service = Robolectric.buildService(RfidService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, RfidService.class), service.onBind(bind));
        // An enabled type 6 peripheral with autoconnect, which the test expects to start device
        // selection.
        JSONObject honeywell = new JSONObject().put("type", 6).put("enabled", true).put("autoconnect", true);
        bridge.call(P, "initialize", new JSONObject().put("peripherals", new JSONArray().put(honeywell)));
        assertTrue(event(bridge, events, "select_bt_device") != null);

        BluetoothDevice reader = adapter.getRemoteDevice("00:0C:BF:00:00:01");
        shadowOf(reader).setName("IH25");
        // A discovery result reaches the plugin as the ACTION_FOUND broadcast; it is expected to
        // report it as bt_device_found.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        assertEquals("00:0C:BF:00:00:01", event(bridge, events, "bt_device_found").getString("mac"));

        JSONObject selected = new JSONObject().put("mac", "00:0C:BF:00:00:01");
        // Cancelling selection must also stop Bluetooth discovery.
        assertTrue(bridge.call(P, "cancel_select_bt_device").success);
        assertFalse(adapter.isDiscovering());
        assertTrue(bridge.call(P, "bt_device_selected", selected).success);   // nothing is being selected now
        // No GATT connection is made, as the earlier selection was cancelled.
        assertTrue(shadowOf(reader).getBluetoothGatts().isEmpty());

        // Restarts selection, so the same selected MAC now leads to a connection.
        bridge.call(P, "reconnect_peripherals");   // looks for a reader again
        assertTrue(event(bridge, events, "select_bt_device") != null);
        assertTrue(bridge.call(P, "bt_device_selected", selected).success);
        // One GATT connection to the chosen reader.
        assertEquals(1, shadowOf(reader).getBluetoothGatts().size());
    }
}
