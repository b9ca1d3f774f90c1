/*
 * Robolectric tests of `RfidService` reached over USB. Before each test, a module with one stored
 * tag is attached to `AidcManager` and a USB device is registered with the shadow `UsbManager`,
 * with permission granted. After each test, both the module and the static device type are reset.
 * The first test binds the service, records every listener callback as a string and waits on those
 * strings; it then drives reader creation, tag reads, trigger presses, a trigger-mode change and a
 * disconnect. The second test sends a firmware file through `UsbCommunication`: the send fails
 * until USB firmware update is enabled, and afterwards the module receives the padded image.
 */
package com.honeywell.rfidservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.drarilor.inf.RfidModuleStandIn;
import com.honeywell.aidc.AidcManager;
import com.honeywell.rfidservice.rfid.RfidReader;
import com.honeywell.rfidservice.rfid.TagReadData;
import com.peltanex.UsbCommunication;
import com.peltanex.UsbFirmwareUpdateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** RfidService with the USB handle (AIDC scanner service) and the module stand-in behind it. */
@RunWith(RobolectricTestRunner.class)
public class RfidServiceTest {
    /**
     * Shared by `AidcManager` and the assertions: it holds the stored tags, the trigger mode it
     * was last given and the firmware bytes it received.
     */
    RfidModuleStandIn module = new RfidModuleStandIn();
    /**
     * Callbacks can arrive on other threads while the test polls the list, so a copy-on-write list
     * is used.
     */
    List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by `onReaderCreated`; the tests read tags through this reader directly.
     */
    RfidReader created;

    /**
     * Turns each callback into a short string such as "trigger true" or "mode BARCODE", which
     * `waitFor` looks for.
     */
    EventListener listener = new EventListener() {
        public void onDeviceConnected(Object a) { events.add("connected " + a); }
        public void onDeviceDisconnected(Object a) { events.add("disconnected " + a); }
        public void onUsbDeviceAttached(Object p) { events.add("attached"); }
        public void onUsbDeviceDetached(Object p) { events.add("detached"); }
        public void onReaderCreated(boolean ok, RfidReader r) { created = r; events.add("created " + ok); }
        public void onRfidTriggered(boolean down) { events.add("trigger " + down); }
        public void onTriggerModeSwitched(TriggerMode m) { events.add("mode " + m); }
        public void onReceivedFindingTag(int rssi) { events.add("rssi " + rssi); }
    };

    @Before
    public void plugIn() {
        // One tag with no TID, user memory "0000" and an RSSI of -48.
        module.addTag("300833B2DDD9014000000001", null, "0000", -48);
        AidcManager.attach(module);
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        // `UsbDevice` has no public setters, so the name, vendor id and product id are written
        // into its private fields by reflection.
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", 3118);
        ReflectionHelpers.setField(device, "mProductId", 4330);
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The `true` argument grants USB permission for the device, so the service can open it
        // without a permission request.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
    }

    @After
    public void unplug() {
        // `AidcManager` and `Common` keep static state, so the module and the device type are
        // reset here; otherwise the next test would start from this test's state.
        AidcManager.attach(null);
        Common.setDeviceType(DeviceType.DEVICE_TYPE_BLE);
    }

    /**
     * Polls for up to five seconds, idling the main looper on each round so that callbacks posted
     * to it run; the final assertion prints every event seen if the wanted one never came.
     */
    private void waitFor(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(events.toString(), events.contains(event));
    }

    @Test
    public void connectsOverUsbReportsStateAndReadsTags() throws Exception {
        RfidService service = Robolectric.buildService(RfidService.class).create().get();
        RfidService.MyBinder binder = (RfidService.MyBinder) service.onBind(null);
        binder.addEventListener(listener);
        assertTrue(binder.isUsbDevice());
        binder.createReader();
        waitFor("created true");
        assertTrue(binder.readerAvailable());
        // `syncRead` with a 100 ms timeout returns the single tag stored in `plugIn`.
        TagReadData[] tags = created.syncRead(100);
        assertEquals("300833B2DDD9014000000001", tags[0].getEpcHexStr());
        // The serial number and the application version both come from the module attached in
        // `plugIn`.
        assertEquals("19100B0042", binder.getSN());
        assertEquals("1.02.07", binder.getRFIDAppVersion());

        module.pressTrigger(true);
        waitFor("trigger true");
        module.pressTrigger(false);
        waitFor("trigger false");

        binder.setTriggerMode(TriggerMode.BARCODE);
        waitFor("mode BARCODE");
        assertEquals(TriggerMode.BARCODE, binder.getTriggerMode());
        // The BARCODE mode reached the module as mode 0.
        assertEquals(0, module.triggerMode);

        // a harmless mistake: reading after the handle is disconnected
        assertTrue(binder.disconnect());
        // Disconnecting reports the device by its name.
        waitFor("disconnected Honeywell-IH40");
        assertFalse(binder.readerAvailable());
        // Once disconnected, `syncRead` returns null instead of throwing.
        assertNull(created.syncRead(100));
        assertEquals(ConnectionState.STATE_DISCONNECTED, binder.getConnectionState());
    }

    @Test
    public void xmodemSendsTheTestFirmwareToTheHandle() throws Exception {
        // 300 bytes of the pattern i*7, cut to a byte, so each position can be told apart after
        // the transfer.
        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("firmware", ".moc");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        UsbCommunication usb = new UsbCommunication(RuntimeEnvironment.getApplication());
        List<String> result = new CopyOnWriteArrayList<>();
        UsbFirmwareUpdateListener l = new UsbFirmwareUpdateListener() {
            public void onProgressChanged(int percent) { result.add("p" + percent); }
            public void onUpdateSucceed() { result.add("ok"); }
            public void onUpdateFailed(FailedReason reason) { result.add("failed " + reason); }
        };
        // USB firmware update has not been enabled yet, so the load fails and reports IO_ERR as
        // its only event, with no progress events before it.
        usb.firmwareLoad(file.getPath(), l);
        long end = System.currentTimeMillis() + 5000;
        while (result.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("[failed IO_ERR]", result.toString());

        result.clear();
        assertTrue(usb.enableUsbFota());
        usb.firmwareLoad(file.getPath(), l);
        end = System.currentTimeMillis() + 5000;
        while (!result.contains("ok") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The progress events must reach 100 and end in success.
        assertTrue(result.toString(), result.contains("p100") && result.contains("ok"));
        byte[] got = module.firmware.toByteArray();
        // XMODEM sends 128-byte blocks, so the 300 bytes go out as three blocks: 3 × 128 = 384.
        // The data fills the first 300 bytes, and the rest is padding whose last byte is 0x1A.
        assertEquals(384, got.length);
        assertArrayEquals(image, Arrays.copyOf(got, image.length));
        assertEquals(0x1A, got[383]);
    }
}
