package com.renvovia.tracerplus.plugin.reporter;

import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.a;
import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.o;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.midanor.io.NetworkPrinterStandIn;
import com.midanor.tracerplus.app.CordovaTestBridge;
import com.renvovia.tracerplus.plugin.database.TPDBRecordsTest;

import java.io.File;
import java.io.PipedInputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Reports through Cordova, unregistered as every run starts: init, print to the network and Bluetooth printers, message as e-mail. */
@RunWith(RobolectricTestRunner.class)
public class TPReporter_PluginTest {
    /**
     * The header prints once, the record line once per row and the footer once. total is an int
     * calc that starts at 0 with a formula over total and qty, and message_subject supplies the
     * mail subject. The escaped backslash-n in the XML comes out as a newline, as DEMO shows.
     */
    static final String FORMAT = "<report><variable name='item' source='field1'/><variable name='qty' datatype='int' source='field2'/>"
            + "<variable name='total' type='calc' datatype='int' value='0'><formula><variable name='total'/><variable name='qty'/></formula></variable>"
            + "<variable name='message_subject' type='const' value='Stock'/>"
            + "<formatheader>STOCK\\n</formatheader><record>{item} x{qty}\\n</record><formatfooter>TOTAL {total}\\n</formatfooter></report>";
    /** The licence check stays in force: unregistered, every value prints as the demo value. */
    static final String DEMO = "STOCK\n**DEMO MODE** x**DEMO MODE**\n**DEMO MODE** x**DEMO MODE**\nTOTAL **DEMO MODE**\n";

    /** The args of print/message for session 0, as the web UI sends them (registered from IsLicensed: false). */
    static JSONArray args(String printer, String message) throws Exception {
        // reg closes both the inner and the outer object, so callers pass only the leading keys
        // without braces.
        String reg = ",systemfolder:'/',report:'stock.xml',registered:false}}";
        // A null printer or message gives an empty object in that place.
        return a(o("{table:{sessionindex:0}}"), o(printer == null ? "{}" : "{printer:{" + printer + reg),
                o(message == null ? "{}" : "{message:{" + message + reg), o("{fields:[{name:'Field1'},{name:'Field2'}]}"),
                o("{where:[]}"), o("{limits:{offset:'0',limit:'10'}}"), o("{sort:[{field:'Field1'}]}"), o("{tpclive:{enabled:false}}"));
    }

    @Test
    public void initPrintAndMessage() throws Exception {
        CordovaTestBridge b = new CordovaTestBridge();
        TPDBRecordsTest.init(b);
        Activity activity = b.activity;
        // Written where the args' report name points, before any print or message call.
        Files.write(new File(activity.getExternalFilesDir(null), "stock.xml").toPath(), FORMAT.getBytes("UTF-8"));
        // The reporter's init takes four objects, without the config that TPDB init takes, and
        // answers "0".
        assertEquals("0", b.call("TPReporter_Plugin", "init", a(o("{deviceinfo:{device_id:'DEV1'}}"), o("{tpchosts:[]}"), o("{}"),
                o("{sessions:[{session:[{sessionindex:0},{tpclive:{enabled:false}},{fields:[]}]}]}"))).message);

        try (NetworkPrinterStandIn printer = new NetworkPrinterStandIn(0)) {
            String tcp = "conntype:1,ipaddr:'127.0.0.1',port:" + printer.getPort();
            // Printing an empty session table is refused and sends nothing.
            assertFalse(b.call("TPReporter_Plugin", "print", args(tcp, null)).success);
            TPDBRecordsTest.post(b, "A1", "10");
            TPDBRecordsTest.post(b, "B2", "20");
            // Two rows now exist, so print succeeds; waitForJob then waits up to 5000 ms for job
            // 0.
            assertEquals("true", b.call("TPReporter_Plugin", "print", args(tcp, null)).message);
            assertEquals(DEMO, new String(printer.waitForJob(0, 5000), "UTF-8"));
            // Exactly one job, because the refused print sent nothing.
            assertEquals(1, printer.getJobs().size());
        }
        // The Bluetooth printer (conntype 2), found by its pair name among the bonded devices.
        BluetoothDevice btPrinter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The pair name must equal the btpairname in the args.
        shadowOf(btPrinter).setName("PRN1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(btPrinter));
        // Bytes written to the device's socket come out of this pipe.
        PipedInputStream btReceived = shadowOf(btPrinter.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
        assertEquals("true", b.call("TPReporter_Plugin", "print", args("conntype:2,btpairname:'PRN1'", null)).message);
        // Reads only what is already available, so the print must have finished writing.
        assertEquals(DEMO, new String(btReceived.readNBytes(btReceived.available()), "UTF-8"));

        // A mail app is installed.
        ResolveInfo mail = new ResolveInfo();
        // Registers an activity for ACTION_SEND_MULTIPLE with text/plain, so the message intent
        // resolves.
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain"), mail);
        // As text, then as the attachment; the subject comes from the format.
        b.send("TPReporter_Plugin", "message", a(args(null, "type:0,recipients:'a@b.c'")));
        // For type 0 the whole report is sent as the mail text.
        Intent started = nextStarted(activity);
        assertEquals("Stock", started.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("a@b.c", started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(DEMO, started.getStringExtra(Intent.EXTRA_TEXT));
        // The callback id is kept, since the result arrives only after the mail app returns.
        String id = b.send("TPReporter_Plugin", "message", a(args(null, "type:0,asattachment:true,attchfilename:'stock.txt'")));
        // For an attachment, the report's file URI is the first entry of EXTRA_STREAM.
        Uri uri = (Uri) nextStarted(activity).getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The URI path carries a /root prefix before the file path, and it is stripped before
        // reading.
        assertEquals(DEMO, new String(Files.readAllBytes(new File(uri.getPath().substring("/root".length())).toPath()), "UTF-8"));
        // The mail app returns: the last message call's callback hears of it.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        // Waits up to 5000 ms for the event on the kept callback id.
        assertEquals("{\"EVENT\":\"MESSAGE SENT\"}", b.next(id, 5000).message);
        b.close();
    }

    /**
     * Tries up to 250 times at 20 ms (about 5 s), running the looper each time. If no intent
     * starts, started stays null and the test fails with a NullPointerException.
     */
    static Intent nextStarted(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            CordovaTestBridge.idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started.intent;
    }
}
