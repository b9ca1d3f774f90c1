/*
 * Builds report format XML files, posts session records through TPDB_Plugin, and prints them with
 * PTS_ReportFormat_Message. The tests check the text output, the listener's events, the
 * attachments, and the subject, account and recipients that variables compute. start creates the
 * bridge and database before each test, and format writes a file with two records per page. print
 * repeats the plugin's steps in order, because the cursor query needs the filters that
 * processFilters reads from the file. In unregistered mode, printed values show as demo text while
 * the variables still compute.
 */
package com.renvovia.pts.tracerplus.reporting;

import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.a;
import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.o;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.util.Base64;

import com.midanor.tracerplus.app.CordovaTestBridge;
import com.renvovia.pts.tracerplus.data.PTS_TPDB;
import com.renvovia.tracerplus.plugin.database.TPDBRecordsTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The report engine as TPReporter_Plugin drives it, over session records of the app's database. */
@RunWith(RobolectricTestRunner.class)
public class PTS_ReportFormatTest {
    private CordovaTestBridge b;
    private CordovaInterface cordova;
    /**
     * Filled, in order, by the listener that print registers.
     */
    private final List<PTS_ReportFormat.ePTS_ReportEvent> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        b = new CordovaTestBridge();
        TPDBRecordsTest.init(b);
        cordova = b.plugin("TPDB_Plugin").cordova;
    }

    @After
    public void stop() {
        b.close();
    }

    private String format(String xml) throws Exception {
        // The file always has the same name, so each call to format replaces the previous file.
        File f = new File(cordova.getActivity().getExternalFilesDir(null), "fmt.xml");
        // Every format sets recordsperpage to 2, so three records print as pages of 2 and 1.
        Files.write(f.toPath(), ("<report recordsperpage='2'>" + xml + "</report>").getBytes("UTF-8"));
        return f.getAbsolutePath();
    }

    /** TPReporter_Plugin's steps for a message, unregistered: listener, binary fields, blob table, filters, cursor, print. */
    private PTS_ReportFormat_Message print(String path, JSONArray fields) {
        PTS_ReportFormat_Message report = new PTS_ReportFormat_Message(cordova);
        // The listener is registered before any other step so that it sees PrintStarted.
        report.addReportSendEventListener(events::add);
        report.initBinaryFieldAttachments(fields);
        report.setBlobTableName(PTS_TPDB._getSessionBlobTableName(0, false));
        // processFilters must come before getJSONFilters and m_eFilterType, which the cursor query
        // reads.
        report.processFilters(path);
        Cursor c = new PTS_TPDB(cordova).selectSessionData_getCursor(0, fields, report.getJSONFilters(),
                report.m_eFilterType, "Field1", 0, 10, null);
        report.print(path, c);
        // The cursor is closed only after print has consumed it.
        c.close();
        return report;
    }

    @Test
    public void sectionsVariablesAndAttachmentsOverRecords() throws Exception {
        byte[] sig = {1, 2, 3, 4};
        // The first record is posted directly so that Field3 can carry a blob, the four signature
        // bytes as Base64 at field_index 2. The other three records go through
        // TPDBRecordsTest.post with only Field1 and Field2.
        b.call("TPDB_Plugin", "post", a(o("{table:{sessionindex:0,sessiondata:true}}"), o("{fields:[{name:'Field1',value:'A1'},"
                + "{name:'Field2',value:'10'},{name:'Field3',blob:1,field_index:2,value:'" + Base64.encodeToString(sig, Base64.NO_WRAP) + "'}]}"), o("{}")));
        TPDBRecordsTest.post(b, "B2", "20");
        TPDBRecordsTest.post(b, "C3", "30");
        TPDBRecordsTest.post(b, "D4", "5");
        // The operator parses to <>, so D4 is left out and A1, B2 and C3 remain. message_subject
        // sums qty without a reset, message_account resets at each page header, and
        // message_recipients resets at each record.
        String path = format("<filters type='AND'><filter name='Field1' operator='&lt;&gt;' value='D4'/></filters>"
                + "<variable name='item' source='field1'/>"
                + "<variable name='qty' datatype='int' source='field2' formatstring='%03d'/>"
                + "<variable name='sig' type='binary' source='field3'/>"
                + "<variable name='message_subject' type='calc' datatype='int' value='0'><formula operator='+'><variable name='message_subject'/><variable name='qty'/></formula></variable>"
                + "<variable name='message_account' type='calc' datatype='int' value='0' reseton='pageheader'><formula><variable name='message_account'/><variable name='qty'/></formula></variable>"
                + "<variable name='message_recipients' type='calc' value='#' reseton='record'><formula><variable name='item'/></formula></variable>"
                + "<formatheader>HDR\\n</formatheader><pageheader>--\\n</pageheader><record>{message_recipients} {qty} {nosuch}\\n</record>"
                + "<pagefooter>page {message_account}\\n</pagefooter><formatfooter>TOTAL {message_subject}\\n</formatfooter>");
        JSONArray fields = a(o("{name:'rec_id'}"), o("{name:'Field1'}"), o("{name:'Field2'}"), o("{name:'Field3',fieldtype:'Signature'}"));

        PTS_ReportFormat_Message report = print(path, fields);
        // Unregistered: every value prints as the demo value, and no attachment leaves.
        String demo = "**DEMO MODE** **DEMO MODE** {nosuch}\n";
        // Traced: HDR, then a page header, two records and a page footer; then the same for the
        // last record; then the format footer. {nosuch} names no variable and stays as written.
        assertEquals("HDR\n--\n" + demo + demo + "page **DEMO MODE**\n--\n" + demo + "page **DEMO MODE**\nTOTAL **DEMO MODE**\n",
                report.getReportOutput().toString());
        assertEquals(0, report.getAttachmentList().size());
        assertEquals(List.of(PTS_ReportFormat.ePTS_ReportEvent.eReportEvent_PrintStarted,
                PTS_ReportFormat.ePTS_ReportEvent.eReportEvent_PrintCompleted), events);
        // The message's own variables keep their computed values: the total over the filtered records,
        // the page total since the last page header, and the last record's formula.
        assertEquals("60", report.getSubject());
        assertEquals("30", report.getAccount());
        assertEquals("C3", report.getRecipients());

        // A format file that isn't there prints nothing and says so.
        events.clear();
        report = new PTS_ReportFormat_Message(cordova);
        report.addReportSendEventListener(events::add);
        assertFalse(report.print(path + ".missing", a()));
        assertEquals("", report.getReportOutput().toString());
        assertEquals(List.of(PTS_ReportFormat.ePTS_ReportEvent.eReportEvent_PrintFailed), events);
    }

    @Test
    public void functionsOverFieldValues() throws Exception {
        // The variables read a = 7, b = 2 and z = 0, and d reads a as the double 7.0.
        String path = format("<variable name='a' datatype='int' source='a'/><variable name='b' datatype='int' source='b'/>"
                + "<variable name='z' datatype='int' source='z'/><variable name='d' datatype='double' source='a'/>"
                + "<variable name='sub' type='calc' datatype='int'><formula operator='-'><variable name='a'/><variable name='b'/></formula></variable>"
                + "<variable name='mul' type='calc' datatype='int'><formula operator='*'><variable name='a'/><variable name='b'/></formula></variable>"
                + "<variable name='mod' type='calc' datatype='int'><formula operator='%'><variable name='a'/><variable name='b'/></formula></variable>"
                + "<variable name='div0' type='calc' datatype='int'><formula operator='/'><variable name='a'/><variable name='z'/></formula></variable>"
                + "<variable name='half' type='calc' datatype='double' formatstring='%.2f'><formula operator='/'><variable name='d'/><variable name='b'/></formula></variable>"
                + "<variable name='sp' type='calc' value=' '/><variable name='message_subject' type='calc' value='id-'><formula><variable name='first' source='n'/><variable name='b'/>"
                + "<variable name='sp'/><variable name='sub'/><variable name='sp'/><variable name='mul'/><variable name='sp'/><variable name='mod'/><variable name='sp'/>"
                + "<variable name='div0'/><variable name='sp'/><variable name='half'/></formula></variable><record>{sub}</record>");
        // This print gets the field values directly as a JSON array, with no listener or cursor.
        PTS_ReportFormat_Message report = new PTS_ReportFormat_Message(cordova);
        report.print(path, a(o("{name:'a',value:'7'}"), o("{name:'b',value:'2'}"), o("{name:'z',value:'0'}"), o("{name:'n',value:'Ann'}")));
        // Traced: the formula joins first (n = Ann) and b (2), then, with spaces between, sub
        // 7-2=5, mul 7*2=14, mod 7%2=1, div0 7/0 shown as 0, and half 7.0/2 formatted %.2f as
        // 3.50. The initial value 'id-' does not appear in the result.
        assertEquals("Ann2 5 14 1 0 3.50", report.getSubject());
    }
}
