/*
 * Drives the TP_OEM plugin through CordovaTestBridge under Robolectric. The first test checks
 * three things: initoemproject places project files under the activity's external files directory,
 * a second init leaves an edited file alone, and three getters return their values as text in the
 * result message. The second test sends init without waiting, makes another call in the meantime,
 * and then waits for the pending init reply by its callback id.
 */
package com.midanor.tracerplus.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.midanor.tracerplus.app.CordovaTestBridge;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TP_OEMTest {
    @Test
    public void initOemProjectCopiesBundledFilesAndFlagsComeFromResources() throws Exception {
        CordovaTestBridge bridge = new CordovaTestBridge();
        CordovaTestBridge.Result init = bridge.call("TP_OEM", "initoemproject");
        // The Result's text form is the failure message, so a failed init shows its reply.
        assertTrue(String.valueOf(init), init.success);
        File root = bridge.activity.getExternalFilesDir(null);
        File project = new File(root, "systeminfo/system/project.xml");
        assertTrue(project.exists());
        assertTrue(new File(root, "data/for_import/S01_data.txt").exists());

        // Same deploy key: a second init keeps the files already on the device.
        Files.write(project.toPath(), "changed".getBytes());
        bridge.call("TP_OEM", "initoemproject");
        assertEquals("changed", new String(Files.readAllBytes(project.toPath())));

        assertEquals("1", bridge.call("TP_OEM", "getprojectrevision").message);
        assertEquals("false", bridge.call("TP_OEM", "getdisableprint").message);
        assertEquals("4403", bridge.call("TP_OEM", "gettpcsyncport").message);
        bridge.close();
    }

    @Test
    public void initAnswersWhenAnotherCallCameDuringThePermissionDialog() throws Exception {
        CordovaTestBridge bridge = new CordovaTestBridge();
        // send returns the callback id that next later waits on, without blocking for the reply.
        String init = bridge.send("TP_OEM", "initoemproject", new JSONArray());
        assertTrue(bridge.call("TP_OEM", "getappname").success);
        CordovaTestBridge.Result answer = bridge.next(init, 5000);
        // The null check turns a reply that never arrives within the 5000 limit into an assertion
        // failure rather than a NullPointerException.
        assertTrue(String.valueOf(answer), answer != null && answer.success);
        bridge.close();
    }
}
