/*
 * Tests the export and import actions of TPDB_Plugin through the Cordova test bridge under
 * Robolectric. Each test starts a fresh bridge, runs the shared init from TPDBRecordsTest to
 * declare session 0, and fills the session with posts or with an import file before checking the
 * output. The export helper sends the three objects the plugin expects (export options, field
 * list, where) and reads the written file back from the app's external files directory. Import
 * reads its file from data/for_import under the same directory.
 */
package com.renvovia.tracerplus.plugin.database;

import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.a;
import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.o;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midanor.tracerplus.app.CordovaTestBridge;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPDBImportExportTest {

    /**
     * Exports session 0 in one format with a header row of display names and a file named after
     * the format. It returns the file decoded as ISO-8859-1, so each byte becomes exactly one
     * char.
     */
    static String export(CordovaTestBridge b, String fmt) throws Exception {
        CordovaTestBridge.Result r = b.call("TPDB_Plugin", "export", a(
                o("{exportdata:{sessionindex:0,appendtoexisting:false,fieldnamesinheader:true,deleteafterexport:false,"
                        + "respectfilterfordelete:false,wrapinquotes:false,fileformat:'" + fmt + "',filename:'" + fmt + ".out'}}"),
                o("{fields:[{name:'rec_id'},{name:'Field1',displayname:'Code',width:6},{name:'Field2',displayname:'Qty',width:10}]}"),
                o("{where:[]}")));
        // The reply names the output file, so a failed export stops the test here before any file
        // is read.
        assertEquals("{\"filename\":\"" + fmt + ".out\"}", r.message);
        // The file must exist under data/exported, or readAllBytes throws and the test fails.
        File f = new File(b.activity.getExternalFilesDir(null), "data/exported/" + fmt + ".out");
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void exportInEachFormat() throws Exception {
        CordovaTestBridge b = new CordovaTestBridge();
        TPDBRecordsTest.init(b);
        // The first record holds a comma and double quotes, so each format's escaping rules show
        // in its output.
        TPDBRecordsTest.post(b, "A,1", "say \"hi\"");
        TPDBRecordsTest.post(b, "B2", "20");

        // Tab joins values with a tab, ends rows with CRLF and leaves commas and quotes untouched.
        assertEquals("Code\tQty\r\nA,1\tsay \"hi\"\r\nB2\t20\r\n", export(b, "Tab"));
        // Comma always quotes and doubles quotes; CommaNoQuotes writes values as they are.
        assertEquals("\"Code\",\"Qty\"\r\n\"A,1\",\"say \"\"hi\"\"\"\r\n\"B2\",\"20\"\r\n", export(b, "Comma"));
        assertEquals("Code,Qty\r\nA,1,say \"hi\"\r\nB2,20\r\n", export(b, "CommaNoQuotes"));
        // FixedWidth pads each value with spaces to its field's width and ends rows with LF only.
        // For example, "A,1" at width 6 becomes "A,1" plus 3 spaces, and "20" at width 10 gets 8
        // spaces.
        assertEquals("Code  Qty       \nA,1   say \"hi\"  \nB2    20        \n", export(b, "FixedWidth"));
        // Only a fragment is matched: the record count and the end of the document, with the
        // display names used as element names.
        assertTrue(export(b, "Xml").contains("<TotalRecords>2</TotalRecords><Record><Code>A,1</Code><Qty>say \"hi\"</Qty></Record>"
                + "<Record><Code>B2</Code><Qty>20</Qty></Record></Transfer>"));
        String html = export(b, "Html");
        // The first argument prints the whole page if the check fails; the last row's two values
        // are expected right before the closing tags.
        assertTrue(html, html.startsWith("<html>") && html.contains("Qty") && html.contains("B220</table></body></html>"));
        b.close();
    }

    @Test
    public void importReadsTheFileRecordForRecordUpToTheTrialLimit() throws Exception {
        CordovaTestBridge b = new CordovaTestBridge();
        TPDBRecordsTest.init(b);
        File dir = new File(b.activity.getExternalFilesDir(null), "data/for_import");
        dir.mkdirs();
        StringBuilder s = new StringBuilder();
        // Writes six tab-separated rows ending in CRLF; for example, i = 5 gives "K5", a tab and
        // "50".
        for (int i = 1; i <= 6; i++)
            s.append("K").append(i).append('\t').append(i * 10).append("\r\n");
        // The reply reports this file by its base name with a wildcard extension.
        Files.write(new File(dir, "S01_data.txt").toPath(), s.toString().getBytes(StandardCharsets.ISO_8859_1));

        // Unregistered, as the app starts, an import stops after the trial's five rows.
        assertEquals("{\"filename\":\"S01_data.*\"}", b.call("TPDB_Plugin", "import",
                a(o("{importdata:{autoimport:false,archive:false,delimiter:9,sessionindex:0,registered:false}}"))).message);
        // Only K1 to K5 are stored; K6 falls past the trial limit.
        assertEquals("K1 K2 K3 K4 K5", TPDBRecordsTest.select(b, "{where:[]}", "{limits:{offset:'0',limit:'10'}}", "{}"));
        // K5's second column, 50, lands in Field2, showing that delimiter 9 (the tab character
        // code) split the line.
        assertEquals("50", new org.json.JSONObject(b.call("TPDB_Plugin", "select", a(o("{table:{sessionindex:0}}"),
                o("{fields:[{name:'Field2'}]}"), o("{where:[{name:'Field1',value:'K5'}]}"), o("{limits:{offset:'0',limit:'1'}}"))).message)
                .getJSONArray("rowset").getJSONArray(0).getJSONObject(0).getString("value"));
        b.close();
    }
}
