/*
 * Runs TPLicense_Plugin actions in order on one bridge with a single argument array and checks
 * each reply as "success message". The order matters: SetOpMode changes what the next GetOpMode
 * returns, and the status checks after ApplyLicense show that a rejected code leaves the device
 * unregistered in mode 0.
 */
package com.renvovia.tracerplus.plugin.licensing;

import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.a;
import static com.renvovia.tracerplus.plugin.database.TPDBRecordsTest.o;
import static org.junit.Assert.assertEquals;

import com.midanor.tracerplus.app.CordovaTestBridge;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TPLicenseTest {

    /**
     * Joins the success flag and the message, so one assertEquals checks both.
     */
    static String call(CordovaTestBridge b, String action, JSONArray args) throws Exception {
        CordovaTestBridge.Result r = b.call("TPLicense_Plugin", action, args);
        return r.success + " " + r.message;
    }

    @Test
    public void licenceStaysInForce() throws Exception {
        CordovaTestBridge b = new CordovaTestBridge();
        // The same five objects are sent to every action.
        JSONArray args = a(o("{DeviceId:'DEV1'}"), o("{OpMode:'0'}"), o("{RegCode:'ABCDEFGHI'}"), o("{}"), o("{SubscriptionID:''}"));

        // A fresh device answers success with "false": not licensed.
        assertEquals("true false", call(b, "IsLicensed", args));
        // With nothing stored the mode is professional (1); SetOpMode stores standard (0).
        assertEquals("true 1", call(b, "GetOpMode", args));
        assertEquals("true OK", call(b, "SetOpMode", args));
        assertEquals("true 0", call(b, "GetOpMode", args));

        // The code is refused with an error message, and IsLicensed stays false.
        assertEquals("false Invalid Registration Code.", call(b, "ApplyLicense", args));
        assertEquals("true false", call(b, "IsLicensed", args));
        // The status reflects mode 0, which SetOpMode stored earlier.
        assertEquals("true {\"registered\":false,\"mode\":0,\"subscriptionid\":\"\"}", call(b, "GetRegStatus", args));
        // Unregister succeeds even on a device that was never registered.
        assertEquals("true true", call(b, "Unregister", args));
        assertEquals("true false", call(b, "IsLicensed", args));
        b.close();
    }
}
