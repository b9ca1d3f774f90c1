/*
 * Exercises user validation through the TPDB_Plugin validateuser action, against a users.tac file
 * written into the app's external files directory, and also the msal_login and msal_logout
 * actions. validate builds each request from fixed fields plus an optional tail, startWithUsers
 * prepares a bridge with two local users, and refusedLoginUrl supplies a login address that
 * nothing answers. A successful validation replies with a JSON object and a rejected password with
 * an empty string.
 */
package com.midanor.tracerplus.security;

import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.a;
import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.o;
import static org.junit.Assert.assertEquals;

import com.midanor.tracerplus.app.CordovaTestBridge;
import com.renvovia.tracerplus.plugin.database.TPDBRecordsTest;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPUserMgrTest {

    /**
     * Sends one validateuser call and returns the reply message. more is spliced into the user
     * object after accountid, so it must begin with a comma; user and password sit inside single
     * quotes, so double quotes in them pass through, as one test relies on.
     */
    static String validate(CordovaTestBridge b, String user, String password, String more) throws Exception {
        return b.call("TPDB_Plugin", "validateuser", a(o("{user:{tpcomurl_login:'',tpcomurl_logout:'',username:'" + user
                + "',password:'" + password + "',useragent:'t',teamid:'',accountid:''" + more + "}}"))).message;
    }

    static CordovaTestBridge startWithUsers() throws Exception {
        CordovaTestBridge b = new CordovaTestBridge();
        File dir = new File(b.activity.getExternalFilesDir(null), "systeminfo/system");
        dir.mkdirs();
        // ann has sessionmask 0101 and bob has 1; the file is in place before TPDBRecordsTest.init
        // runs on this bridge.
        Files.write(new File(dir, "users.tac").toPath(), ("<users><user name=\"ann\" password=\"pw1\" sessionmask=\"0101\"/>"
                + "<user name=\"bob\" password=\"pw2\" sessionmask=\"1\"/></users>").getBytes(StandardCharsets.UTF_8));
        TPDBRecordsTest.init(b);
        return b;
    }

    /** A login URL on the loopback where nothing answers. */
    static String refusedLoginUrl() throws Exception {
        // Port 0 takes a free port from the system; the socket closes on leaving the block, so the
        // returned URL points at a port with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/login";
        }
    }

    @Test
    public void usersAndSignIn() throws Exception {
        CordovaTestBridge b = startWithUsers();

        JSONObject ann = new JSONObject(validate(b, "ann", "pw1", ""));
        assertEquals("ann 0101", ann.getString("username") + " " + ann.getString("sessionmask"));
        // The right name with bob's password is rejected with an empty reply.
        assertEquals("", validate(b, "ann", "pw2", ""));

        // The subscription login server refuses: nothing answers on the loopback port it is pointed at.
        JSONObject tpcom = new JSONObject(validate(b, "ann", "pw1", ",logintotpcomaccount:true,projectloginsenabled:false,"
                + "tpcomurl_login:'" + refusedLoginUrl() + "'"));
        assertEquals("false Login failed. Check network connection.", tpcom.getString("result") + " " + tpcom.getString("message"));

        // Nobody is signed in: interactive sign-in fails and the login replies with an empty string.
        CordovaTestBridge.Result login = b.call("TPDB_Plugin", "msal_login");
        assertEquals("true ", login.success + " " + login.message);
        assertEquals(true, b.call("TPDB_Plugin", "msal_logout").success);
        b.close();
    }

    @Test
    public void offlineLoginChecksTheLocalPasswordAndKeepsTheName() throws Exception {
        CordovaTestBridge b = startWithUsers();
        String offline = ",logintotpcomaccount:true,tpcomloginrequired:false,tpcomurl_login:'" + refusedLoginUrl() + "'";
        // With tpcomloginrequired false the unreachable server does not decide the result; the
        // local password does, so a wrong one gives an empty reply and the right one gives ann's
        // mask.
        assertEquals("", validate(b, "ann", "pw2", offline));
        assertEquals("0101", new JSONObject(validate(b, "ann", "pw1", offline)).getString("sessionmask"));
        JSONObject named = new JSONObject(validate(b, "Ann \"A\" Lee", "pw1", offline + ",projectloginsenabled:false"));
        // The reply keeps the typed name exactly, quotes included, and marks the login as offline.
        assertEquals("Ann \"A\" Lee true", named.getString("username") + " " + named.getBoolean("offline_login"));
        b.close();
    }

    @Test
    public void msalLogoutBeforeAnyLoginIsAnswered() throws Exception {
        CordovaTestBridge b = new CordovaTestBridge();
        try {
            TPDBRecordsTest.init(b);
            CordovaTestBridge.Result logout = b.call("TPDB_Plugin", "msal_logout");
            assertEquals(true, logout != null && logout.success);
        } finally {
            b.close();
        }
    }
}
