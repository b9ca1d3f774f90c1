/*
 * Shared helpers and tests for TPDB_Plugin's record actions on the local database. a and o build
 * the JSON arguments, init declares session 0 with live off, post writes Field1 and Field2, and
 * select returns each row's Field1 joined by spaces; the other test classes import these. Each
 * test starts a new bridge, runs init first, posts rows and then checks select, update, delete,
 * recordcount and executeSql. Session index n is stored in table Session(n+1), as getTableName and
 * the SQL on Session1 and Session2 show.
 */
package com.renvovia.tracerplus.plugin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.midanor.tracerplus.app.CordovaTestBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPDBRecordsTest {
    /**
     * Puts the arguments into a JSONArray in the order given.
     */
    public static JSONArray a(Object... o) { return new JSONArray(java.util.Arrays.asList(o)); }
    /**
     * org.json parses leniently, so the tests write unquoted keys and single-quoted strings.
     */
    public static JSONObject o(String json) throws Exception { return new JSONObject(json); }

    /** The init call of TPDB_Plugin with one session (index 0) and no live hosts. */
    public static void init(CordovaTestBridge b) throws Exception {
        // Five arguments: device info, an empty host list, an empty object, the sessions and the
        // config. A successful init answers "0".
        JSONArray init = a(o("{deviceinfo:{device_id:'DEV1'}}"), o("{tpchosts:[]}"), o("{}"),
                o("{sessions:[{session:[{sessionindex:0},{tpclive:{enabled:false}},{fields:[]}]}]}"), o("{tpcconfig:{}}"));
        assertEquals("0", b.call("TPDB_Plugin", "init", init).message);
    }

    /**
     * Values are spliced into the JSON text without escaping, so callers must not pass a single
     * quote.
     */
    public static void post(CordovaTestBridge b, String f1, String f2) throws Exception {
        b.call("TPDB_Plugin", "post", a(o("{table:{sessionindex:0,sessiondata:true}}"),
                o("{fields:[{name:'Field1',value:'" + f1 + "'},{name:'Field2',value:'" + f2 + "'}]}"), o("{}")));
    }

    /**
     * Each row comes back as an array of name/value objects in field order, so index 0 is Field1.
     * An empty rowset gives "".
     */
    public static String select(CordovaTestBridge b, String where, String limits, String sort) throws Exception {
        JSONObject r = new JSONObject(b.call("TPDB_Plugin", "select", a(o("{table:{sessionindex:0}}"),
                o("{fields:[{name:'Field1'},{name:'Field2'}]}"), o(where), o(limits), o(sort))).message);
        StringBuilder s = new StringBuilder();
        JSONArray rows = r.getJSONArray("rowset");
        for (int i = 0; i < rows.length(); i++)
            s.append(rows.getJSONArray(i).getJSONObject(0).getString("value")).append(' ');
        return s.toString().trim();
    }

    @Test
    public void recordsOnTheAppDatabase() throws Exception {
        CordovaTestBridge b = new CordovaTestBridge();
        init(b);
        post(b, "A1", "10");
        post(b, "B2", "20");
        post(b, "C3", "30");
        post(b, "D4", "40");

        // Field2 > 15 matches B2, C3 and D4; descending by Field2 and cut to 2 rows, this gives D4
        // and C3.
        assertEquals("D4 C3", select(b, "{where:[{name:'Field2',value:'15',operator:'>'}]}",
                "{limits:{offset:'0',limit:'2'}}", "{sort:[{field:'Field2',order:'DESC'}]}"));
        b.call("TPDB_Plugin", "update", a(o("{table:{sessionindex:0,sessiondata:true}}"),
                o("{fields:[{name:'Field1',value:'BB'}]}"), o("{where:[{name:'Field1',value:'B2'}]}")));
        // The delete takes its where as the third argument, after an empty object.
        b.call("TPDB_Plugin", "delete", a(o("{table:{sessionindex:0}}"), o("{}"), o("{where:[{name:'Field1',value:'A1'}]}")));
        // With no sort, the remaining rows come back in insertion order, with BB in place of B2.
        assertEquals("BB C3 D4", select(b, "{where:[]}", "{limits:{offset:'0',limit:'10'}}", "{}"));
        // Field2 > 25 keeps C3 (30) and D4 (40). Unlike select, recordcount is passed its objects
        // directly rather than wrapped by a().
        assertEquals("2", b.call("TPDB_Plugin", "recordcount", o("{table:{sessionindex:0}}"),
                o("{where:[{name:'Field2',value:'25',operator:'>'}]}")).message);

        assertEquals("Session1", b.call("TPDB_Plugin", "getTableName", a(o("{table:{sessionindex:0}}"))).message);
        // After four posts the next id is 5, even though one record was deleted.
        assertEquals("5", b.call("TPDB_Plugin", "nextrecid", a(o("{table:{sessionindex:0}}"))).message);
        assertEquals("3", b.call("TPDB_Plugin", "executeSql", o("{sql:'SELECT COUNT(*) FROM Session1'}")).message);
        // Called only for its effect; it must not fail.
        b.call("TPDB_Plugin", "refreshdevicemgr");

        // A post without fields answers -1, not a record id; session 1, which init didn't declare, updates.
        assertEquals("-1.0", b.call("TPDB_Plugin", "post", a(o("{table:{sessionindex:0,sessiondata:true}}"), o("{}"), o("{}"))).message);
        b.call("TPDB_Plugin", "post", a(o("{table:{sessionindex:1,sessiondata:true}}"), o("{fields:[{name:'Field1',value:'X'}]}"), o("{}")));
        // An empty where updates every row of Session2.
        b.call("TPDB_Plugin", "update", a(o("{table:{sessionindex:1,sessiondata:true}}"), o("{fields:[{name:'Field1',value:'Y'}]}"), o("{where:[]}")));
        assertEquals("Y", b.call("TPDB_Plugin", "executeSql", o("{sql:'SELECT Field1 FROM Session2'}")).message);

        // A table the app never made is refused, not created.
        assertFalse(b.call("TPDB_Plugin", "select", a(o("{table:{name:'NoSuchTable'}}"),
                o("{fields:[{name:'x'}]}"), o("{where:[]}"), o("{limits:{offset:'0',limit:'10'}}"))).success);
        b.close();
    }

    @Test
    public void whereSortAndLimitRules() throws Exception {
        CordovaTestBridge b = new CordovaTestBridge();
        init(b);
        post(b, "A1", "10");
        // B2 stores an empty string, while C3 on the next line never writes Field2 at all.
        post(b, "B2", "");
        b.call("TPDB_Plugin", "post", a(o("{table:{sessionindex:0,sessiondata:true}}"), o("{fields:[{name:'Field1',value:'C3'}]}"), o("{}")));
        post(b, "D4", "40");
        String all = "{limits:{offset:'0',limit:'10'}}";

        // "= ''" also matches a column never written; "<> value" keeps empty and unwritten ones.
        assertEquals("B2 C3", select(b, "{where:[{name:'Field2',value:''}]}", all, "{}"));
        // Only A1 has 10, so the empty and unwritten rows stay in.
        assertEquals("B2 C3 D4", select(b, "{where:[{name:'Field2',value:'10',operator:'<>'}]}", all, "{}"));
        // Type '1' joins the conditions with OR: A1 matches on Field1 and D4 on Field2, whereas
        // AND would match no row.
        assertEquals("A1 D4", select(b, "{where:[{name:'Field1',value:'A1'},{name:'Field2',value:'40'}],type:'1'}", all, "{}"));
        // Offset 2 skips A1 and B2, and limit 2 takes C3 and D4.
        assertEquals("C3 D4", select(b, "{where:[]}", "{limits:{offset:'2',limit:'2'}}", "{}"));
        // The Number datatype sorts numerically: 40, then 10, then the empty B2 and the unwritten
        // C3 last.
        assertEquals("D4 A1 B2 C3", select(b, "{where:[]}", all, "{sort:[{field:'Field2',order:'DESC',datatype:'Number'}]}"));

        // Deletes build their filter from field objects: "<> ''" spares the empty and unwritten rows.
        b.call("TPDB_Plugin", "delete", a(o("{table:{sessionindex:0}}"), o("{}"), o("{where:[{name:'Field2',value:'',operator:'<>'}]}")));
        // The delete removed A1 and D4, the only rows with a non-empty Field2.
        assertEquals("B2 C3", select(b, "{where:[]}", all, "{}"));
        b.close();
    }

    @Test
    public void lowercaseSelectWithoutRowsAnswersEmpty() throws Exception {
        CordovaTestBridge b = new CordovaTestBridge();
        init(b);
        // One row makes the table exist, so an empty answer comes from the where alone.
        post(b, "A1", "10");
        // A select that finds no row answers "", whatever case the keyword is written in.
        assertEquals("", b.call("TPDB_Plugin", "executeSql", o("{sql:\"select Field1 from Session1 where Field1 = 'none'\"}")).message);
        b.close();
    }
}
