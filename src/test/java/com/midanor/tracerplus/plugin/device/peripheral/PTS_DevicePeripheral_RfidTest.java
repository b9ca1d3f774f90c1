/*
 * Drives the RFID actions of the device plugin, through a Cordova test bridge, against several
 * reader implementations that each test fills with tags, plus one direct check of PTS_Device's
 * write path. The helpers build each action's nested JSON argument, issue it, and collect callback
 * events. Each reader test seeds tags, makes the reader discoverable, calls start, and waits until
 * the reader is usable. It then enables RFID and runs mask, scan, write, read, lock and disable in
 * that order. close resets RFIDModule.sFitted and RFIDModule.FIELD, which several tests change.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.midanor.tracerplus.app.CordovaTestBridge.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.drarilor.inf.RfidModuleStandIn;
import com.honeywell.aidc.AidcManager;
import com.honeywell.rfidservice.Common;
import com.honeywell.rfidservice.DeviceType;
import com.honeywell.rfidservice.RfidService;
import com.midanor.tracerplus.app.CordovaTestBridge;
import com.midanor.tracerplus.app.CordovaTestBridge.Result;
import com.midanor.tracerplus.licensing.TPDeviceMgr;
import com.midanor.tracerplus.plugin.device.PTS_Device;
import com.midanor.tracerplus.plugin.device.TPDevice_Plugin;
import com.pribezo.rfid.RFIDModule;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.device.ReaderManager;
import com.uk.tsl.rfid.asciiprotocol.device.StandInReaderTransport;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.StandInTag;

import de.renrator.communication.ReaderStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

/** The RFID actions of TPDevice_Plugin through Cordova, on each RFID peripheral's stand-in reader. */
@RunWith(RobolectricTestRunner.class)
public class PTS_DevicePeripheral_RfidTest {
    static final String DEV = "TPDevice_Plugin";
    /**
     * The two tags differ only in their last digit. Masking to EPC_A must keep EPC_B out of scan
     * events, and EPC_B is the tag that later gets written and locked.
     */
    static final String EPC_A = "300833B2DDD9014000000001", EPC_B = "300833B2DDD9014000000002";

    /**
     * Stays null until a test creates the bridge, which close checks before closing it.
     */
    CordovaTestBridge b;
    /**
     * The callback id returned by registermsgcallback, read by eventsUntil.
     */
    String events;

    @After
    public void close() {
        if (b != null) {
            b.close();
        }
        // Several tests clear sFitted or fill FIELD, and these are static, so they are restored
        // after every test.
        RFIDModule.sFitted = true;
        RFIDModule.FIELD.clear();
    }

    /** args[0] as the web UI sends the RFID actions: [{key: {json}}]. */
    static JSONArray nested(String key, String json) throws Exception {
        // For example, nested("read", "{epc:'X'}") gives [{"read":{"epc":"X"}}].
        return new JSONArray().put(new JSONObject().put(key, new JSONObject(json)));
    }

    /** Starts the app, registers the event callback and initializes the device with these peripherals. */
    void start(String peripherals) throws Exception {
        b = new CordovaTestBridge();
        events = b.send(DEV, "registermsgcallback", new JSONArray());
        // Peripherals come as JSON text; "[]" is used where the reader is expected to be found
        // without any configured peripheral entry.
        assertTrue(b.call(DEV, "initialize", new JSONObject("{peripherals:" + peripherals + "}")).success);
    }

    /** Waits for get_peripheral_names to name the reader. */
    void waitForReader(String name) throws Exception {
        // The name is polled because connecting continues after initialize returns.
        waitFor(() -> b.call(DEV, "get_peripheral_names").message.contains(name));
    }

    /** Enables RFID with 12-byte EPCs and a 4-byte user bank, stopping on trigger release. */
    void enable() throws Exception {
        // The tagsession key is required: zebraRfid3 shows the same call without it being refused.
        assertTrue(b.call(DEV, "rfid_enable", nested("rfidenable", "{radiopower:30,epcmembanklength:12,"
                + "usermembanklength:4,scanstop:0,tagsession:1,scanallmembanks:false}")).success);
        assertEquals("true", b.call(DEV, "rfid_isenabled").message);
    }

    /** The events sent to the registered callback until one holds text (all of them, joined). */
    String eventsUntil(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        Result r;
        // The loop stops when the joined text contains the target, or when a 3000 ms wait ends
        // with no event. In that second case the text comes back without the target, and the
        // callers' assertions print what did arrive.
        while (!sb.toString().contains(text) && (r = b.next(events, 3000)) != null) {
            sb.append(r.message).append('\n');
        }
        return sb.toString();
    }

    Result read(String epc, int bank) throws Exception {
        // The bank number goes into the JSON unchanged, and resultcontrolid is always 'c1'.
        return b.call(DEV, "rfid_readtag", nested("read", "{epc:'" + epc + "',resultcontrolid:'c1',membank:" + bank + "}"));
    }

    Result write(String epc, int bank, int offset, String value, String password) throws Exception {
        // userbankformat is always 1, while the word offset and password pass through; an empty
        // password is used for writes to an unlocked bank.
        return b.call(DEV, "rfid_writetag", nested("write", "{epc:'" + epc + "',valuetowrite:'" + value + "',membank:" + bank
                + ",userbankformat:1,wordoffset:" + offset + ",password:'" + password + "'}"));
    }

    Result lock(String epc, int lockBank, int lockAction, String password) throws Exception {
        return b.call(DEV, "rfid_locktag", nested("lock", "{epc:'" + epc + "',lockbank:" + lockBank + ",lockaction:"
                + lockAction + ",password:'" + password + "'}"));
    }

    static Result ok(Result r) {
        // The plugin's message becomes the assertion text, so a failure shows why the action was
        // refused.
        assertTrue(r.message, r.success);
        return r;
    }

    void mask(String epc) throws Exception {
        // Unlike read, write and lock, mask, power and toggleScan go through send and wrap the
        // nested argument in one more array. An empty EPC is masked after scanning, before the
        // tests act on EPC_B.
        b.send(DEV, "rfid_settagmask", new JSONArray().put(nested("mask", "{epc:'" + epc + "'}")));
    }

    void power(int power) throws Exception {
        b.send(DEV, "rfid_setpower", new JSONArray().put(nested("rfidpower", "{power:" + power + "}")));
    }

    void toggleScan() throws Exception {
        b.send(DEV, "rfid_togglescan", new JSONArray());
    }

    /** Events after the mask: the trigger press and the masked tag only. */
    void assertOnlyMaskedTag(String seen) {
        // The joined events must show the press and EPC_A while never naming EPC_B.
        assertTrue(seen, seen.contains("triggerpress") && seen.contains(EPC_A) && !seen.contains(EPC_B));
    }

    /** Write then read back; then the user bank locked with the access password refuses writes without it. */
    void writeReadAndLock() throws Exception {
        // CAFEBABE is 4 bytes, the same size as the user bank that enable sets.
        ok(write(EPC_B, 3, 0, "CAFEBABE", ""));
        Result r = ok(read(EPC_B, 3));
        assertTrue(r.message, r.message.contains("\"value\":\"CAFEBABE"));
        // Writing 12345678 at word offset 2 of bank 0 sets the value that the lock call then uses
        // as its password. The honeywell test reads bank 0 back as 0000000012345678, which shows
        // where it lands.
        ok(write(EPC_B, 0, 2, "12345678", ""));
        ok(lock(EPC_B, 2, 0, "12345678"));
        // Once the bank is locked, the write fails with an empty password and succeeds with
        // 12345678.
        assertFalse(write(EPC_B, 3, 0, "0000", "").success);
        ok(write(EPC_B, 3, 0, "0000", "12345678"));
    }

    /** No trigger held; disabling RFID is reported. */
    void triggerUpAndDisable() throws Exception {
        assertEquals("false", b.call(DEV, "rfid_istriggerdepressed").message);
        b.send(DEV, "rfid_disable", new JSONArray());
        assertEquals("false", b.call(DEV, "rfid_isenabled").message);
    }

    /** A reader that keeps the tag ID and data that it is asked to write. */
    static class RecordingReader extends PTS_DevicePeripheral_Rfid {
        final StringBuilder written = new StringBuilder();

        RecordingReader() {
            // Marks a reader as present and sets bank sizes of 6 EPC bytes and 4 user bytes, which
            // fix how far the written values are padded.
            m_bDoesHaveRfidReader = true;
            setEPCMemoryBankByteCount(6);
            setUserMemoryBankByteCount(4);
        }

        @Override
        public boolean writeToTag(String sTagID, String sData, ePTS_MemBank eMemBank, StringBuilder sUserMsg,
                                  int nUserMemLocation, int nLengthInWords, String sPassword) {
            // Only the tag ID and data are kept, so the test sees the exact hex that each reader
            // was handed.
            written.append(sTagID).append('/').append(sData);
            return true;
        }
    }

    @Test
    public void asciiWriteReachesEveryReaderHexEncodedOnce() throws Exception {
        // A built-in reader and an add-on reader; the user writes ASCII "CAFE" to the user bank of tag "AB".
        PTS_Device device = new PTS_Device(null);
        RecordingReader builtIn = new RecordingReader(), addOn = new RecordingReader();
        device.setPeripheral_Rfid(builtIn);
        // The add-on reader is put straight into the device's peripheral list by reflection, so
        // the write must reach both this reader and the one set by setPeripheral_Rfid.
        ReflectionHelpers.<java.util.List<PTS_DevicePeripheral>>getField(device, "m_aDevicePeripheral").add(addOn);
        assertTrue(device.rfid_writeTag("AB", "CAFE", PTS_DevicePeripheral_Rfid.ePTS_MemBank.eUser,
                PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII, PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII,
                new StringBuilder(), 0, 2, ""));
        // Worked example: tag "AB" in ASCII is hex 4142, padded with zeros to the 6-byte EPC size,
        // giving 414200000000. "CAFE" is hex 43414645, exactly 4 bytes. Encoding either value a
        // second time would change these strings, so one equal string per reader shows one
        // encoding reaching each.
        assertEquals("414200000000/43414645", builtIn.written.toString());
        assertEquals("414200000000/43414645", addOn.written.toString());
    }

    @Test
    public void zebraRfid3() throws Exception {
        RFIDReader reader = new RFIDReader("RFD8500-1");
        reader.addTag(new StandInTag(EPC_A, "E2801100", "00000000"));
        reader.addTag(new StandInTag(EPC_B, "E2801100", "00000000"));
        ReaderDevice device = new ReaderDevice(reader);
        // Registered before start so that discovery finds it, and removed in finally so that later
        // tests don't.
        Readers.deviceAppeared(device);
        try {
            start("[]");
            waitForReader("RFD8500-1");
            // A harmless mistake: an enable without its tag session is refused, naming the missing key.
            Result r = b.call(DEV, "rfid_enable", nested("rfidenable", "{radiopower:30,epcmembanklength:12,"
                    + "usermembanklength:4,scanstop:0,scanallmembanks:false}"));
            assertFalse(r.success);
            assertTrue(r.message, r.message.contains("tagsession"));
            enable();

            mask(EPC_A);
            power(10);
            toggleScan();
            // The scan is started and stopped by toggling, and "rssi" marks that a tag read event
            // has arrived.
            assertOnlyMaskedTag(eventsUntil("rssi"));
            toggleScan();
            assertTrue(eventsUntil("triggerrelease").contains("triggerrelease"));
            mask("");
            Object antenna = reader.Config.Antennas.getAntennaConfig(1);
            // The power index on antenna 1 reads 10, the value sent by power(10).
            assertEquals((short) 10, (short) ReflectionHelpers.getField(antenna, "m_nTransmitPowerIndex"));

            writeReadAndLock();
            // While the reader's trigger is held, rfid_istriggerdepressed reports true. The
            // trigger is released before triggerUpAndDisable, which expects false.
            reader.pressTrigger(true);
            assertEquals("true", b.call(DEV, "rfid_istriggerdepressed").message);
            reader.pressTrigger(false);
            triggerUpAndDisable();
        } finally {
            Readers.deviceDisappeared(device);
        }
    }

    @Test
    public void tsl() throws Exception {
        RFIDModule.sFitted = false;
        // A fresh process: no TSL commander or reader manager yet.
        ReflectionHelpers.setStaticField(AsciiCommander.class, "instance", null);
        ReflectionHelpers.setStaticField(ReaderManager.class, "instance", null);
        StandInReaderTransport reader = new StandInReaderTransport("tsl1", "SN1234");
        reader.addTag(EPC_A, "E2801100", "00000000", -40);
        reader.addTag(EPC_B, "E2801100", "00000000", -50);
        // attach makes this transport visible to the app, and detach in finally removes it.
        reader.attach();
        try {
            b = new CordovaTestBridge();
            events = b.send(DEV, "registermsgcallback", new JSONArray());
            // The reader was paired in an earlier session.
            PTS_Device device = b.<TPDevice_Plugin>plugin(DEV).getDevice();
            // The serial is stored under the last-connected key before initialize, so that the
            // autoconnect peripheral of type 5 has a reader to connect to.
            new TPDeviceMgr(device.getContext()).saveUsedPeripheral(PTS_Device.DB_APPSTATE_LASTCONNECTED_TSL, "SN1234");
            assertTrue(b.call(DEV, "initialize", new JSONObject("{peripherals:[{type:5,enabled:true,autoconnect:true}]}")).success);
            waitForReader("SN1234");
            enable();

            mask(EPC_A);
            power(10);
            // After power(10), the transport has recorded "o10" as the o value of its ".ft"
            // parameters.
            assertEquals("o10", ((Map<?, ?>) ReflectionHelpers.<Map<?, ?>>getField(reader, "parameters").get(".ft")).get("o"));
            // Here the reader's switch, not toggleScan, starts and stops the scan.
            reader.pressSwitch(SwitchState.SINGLE);
            assertOnlyMaskedTag(eventsUntil("rssi"));
            reader.pressSwitch(SwitchState.OFF);
            mask("");

            writeReadAndLock();
            // Bank 2 returns the second value given to addTag.
            assertTrue(ok(read(EPC_B, 2)).message.contains("\"value\":\"E2801100\""));
            triggerUpAndDisable();
        } finally {
            reader.detach();
        }
    }

    @Test
    public void honeywell() throws Exception {
        RFIDModule.sFitted = false;
        // The IH40 handle on USB, its module holding the tags; the app binds the Honeywell RFID service.
        RfidModuleStandIn module = new RfidModuleStandIn();
        // These tags have no second value and a 24-digit third value.
        module.addTag(EPC_A, null, "000000000000000000000000", -40);
        module.addTag(EPC_B, null, "000000000000000000000000", -60);
        // AidcManager.attach points at this module for the test; finally attaches null again.
        AidcManager.attach(module);
        Context app = RuntimeEnvironment.getApplication();
        UsbDevice usb = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(usb, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(usb, "mVendorId", 3118);
        ReflectionHelpers.setField(usb, "mProductId", 4330);
        // The second argument grants permission for the USB device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
        // Binding an intent for RfidService returns the binder of a freshly created RfidService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, RfidService.class), new ComponentName(app, RfidService.class),
                Robolectric.buildService(RfidService.class).create().get().onBind(null));
        try {
            start("[{type:6,enabled:true,autoconnect:true}]");
            // A successful read of EPC_A is the readiness signal, since connecting continues after
            // initialize.
            waitFor(() -> read(EPC_A, 1).success);
            enable();

            mask(EPC_A);
            power(10);
            // power(10) shows up as 1000 in module.power[0][1].
            assertEquals(1000, module.power[0][1]);
            module.pressTrigger(true);
            assertOnlyMaskedTag(eventsUntil("rssi"));
            module.pressTrigger(false);
            mask("");

            writeReadAndLock();
            // Bank 0 reads as 16 digits: the first two words stay zero, and words 2 and 3 hold
            // 12345678 from writeReadAndLock.
            assertTrue(ok(read(EPC_B, 0)).message.contains("\"value\":\"0000000012345678\""));
            triggerUpAndDisable();
        } finally {
            AidcManager.attach(null);
            // The device type is static, so it is reset for later tests.
            Common.setDeviceType(DeviceType.DEVICE_TYPE_BLE);
        }
    }

    @Test
    public void renraTor() throws Exception {
        RFIDModule.sFitted = false;
        // An iID HF reader paired over Bluetooth, an ISO 15693 tag in its field.
        ReaderStandIn.get().reset();
        byte[] uid = {0x11, 0x22, 0x33, 0x44, 0x00, 0x01, 0x04, (byte) 0xE0};
        ReaderStandIn.get().add(new ReaderStandIn.Transponder(ReaderStandIn.ISO15693, uid, 4, 28));
        // This ID is the tag ID used for the mask, the reads and the writes.
        String tag = "11223344000104E0";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice pen = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pen).setName("iID PENsolid");
        // The reader is found as a bonded Bluetooth device with this name; start gives no
        // autoconnect key.
        shadowOf(adapter).setBondedDevices(Collections.singleton(pen));

        start("[{type:3,enabled:true}]");
        // With no reader found yet, a read succeeds with no value.
        waitFor(() -> read(tag, 3).message.contains("\"value\":\"00"));
        enable();

        mask(tag);
        toggleScan();
        // This reader's scan event is matched by its data field holding the tag ID, not by rssi.
        String seen = eventsUntil("\"data\":\"" + tag);
        assertTrue(seen, seen.contains("\"data\":\"" + tag));
        toggleScan();
        assertTrue(eventsUntil("triggerrelease").contains("triggerrelease"));

        // The reader writes the hex value, padded, from the start of user memory.
        ok(write(tag, 3, 0, "CAFE", ""));
        Result r = ok(read(tag, 3));
        assertTrue(r.message, r.message.contains("\"value\":\"CAFE0000\""));
        // Locking is not offered by this reader.
        assertFalse(lock(tag, 2, 0, "").success);

        triggerUpAndDisable();
    }

    @Test
    public void alien() throws Exception {
        // The Alien handheld and its built-in UHF module.
        String manufacturer = Build.MANUFACTURER;
        // Build.MANUFACTURER is static, so the original is saved and restored in finally; the
        // value set here selects the built-in module.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Alien");
        RFIDModule.FIELD.clear();
        // FIELD holds the tags that the built-in module reads.
        RFIDModule.FIELD.add(new RFIDModule.Transponder(EPC_A, "E2801100", 4));
        RFIDModule.FIELD.add(new RFIDModule.Transponder(EPC_B, "E2801100", 4));
        try {
            start("[]");
            // With no peripherals configured, there is no name to poll, so the test waits for the
            // device to create its RFID peripheral.
            waitFor(() -> b.<TPDevice_Plugin>plugin(DEV).getDevice().getDevicePeripheralRfid() != null);
            enable();

            mask(EPC_A);
            power(10);
            toggleScan();
            assertOnlyMaskedTag(eventsUntil("rssi"));
            toggleScan();
            assertTrue(eventsUntil("triggerrelease").contains("triggerrelease"));
            Object module = ReflectionHelpers.getField(b.<TPDevice_Plugin>plugin(DEV).getDevice().getDevicePeripheralRfid(), "m_pReader");
            // The module's getPower, reached through the m_pReader field, returns 10 after
            // power(10).
            assertEquals(10, (int) ReflectionHelpers.<Integer>callInstanceMethod(module, "getPower"));
            mask("");

            ok(write(EPC_B, 3, 0, "CAFEBABE", ""));
            Result r = ok(read(EPC_B, 3));
            assertTrue(r.message, r.message.contains("\"value\":\"CAFEBABE\""));
            // Locking is not offered on this reader.
            assertFalse(lock(EPC_B, 2, 0, "").success);

            triggerUpAndDisable();
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }
}
