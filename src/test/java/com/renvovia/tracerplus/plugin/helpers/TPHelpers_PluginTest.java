/*
 * Calls each TPHelpers_Plugin action through the bridge and checks its answer: version and build,
 * storage directory, creating systeminfo/system under the external files directory, a short toast,
 * a tone, hiding the keyboard and launching an app. Toasts are shown on the main looper, so
 * CordovaTestBridge.idle() must run before ShadowToast can see the text.
 */
package com.renvovia.tracerplus.plugin.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.midanor.tracerplus.app.CordovaTestBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TPHelpers_PluginTest {
    @Test
    public void helpersAnswerThroughCordova() throws Exception {
        CordovaTestBridge bridge = new CordovaTestBridge();
        assertEquals("1.0.1", bridge.call("TPHelpers_Plugin", "GetVersionName").message);
        assertEquals("1", bridge.call("TPHelpers_Plugin", "GetBuildNum").message);
        // The storage directory is the internal files directory, not the external one.
        assertEquals(bridge.activity.getFilesDir().getAbsolutePath(),
                bridge.call("TPHelpers_Plugin", "GetStorageDirectory").message);

        File system = new File(bridge.activity.getExternalFilesDir(null), "systeminfo/system");
        // The directory is absent beforehand, so the check after the call proves the call created
        // it.
        assertFalse(system.exists());
        assertTrue(bridge.call("TPHelpers_Plugin", "CreateSystemDirectory").success);
        assertTrue(system.isDirectory());

        JSONArray toast = new JSONArray().put(new JSONObject().put("toast", new JSONObject().put("text", "Saved")));
        assertTrue(bridge.call("TPHelpers_Plugin", "shorttoast", toast).success);
        CordovaTestBridge.idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // Tone and sound report only failures.
        assertNull(bridge.next(bridge.send("TPHelpers_Plugin", "PlayTone", new JSONArray()), 300));
        // Only checked to return without failing.
        bridge.call("TPHelpers_Plugin", "HideKeyboard");

        CordovaTestBridge.Result launch = bridge.call("TPHelpers_Plugin", "launchapp",
                new JSONObject().put("cmd", "notinstalled://open"));
        // No app handles this URI scheme, so the launch reports failure.
        assertFalse(launch.success);
        bridge.close();
    }
}
