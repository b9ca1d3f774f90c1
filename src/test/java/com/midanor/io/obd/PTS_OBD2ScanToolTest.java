/*
 * Tests `PTS_OBD2ScanTool` against an `Elm327StandIn` reached over a shadowed Bluetooth link.
 * `ShadowObdAdapterDevice` replaces RFCOMM socket creation: it takes the socket Robolectric makes
 * and connects its streams to the current car, so the tool's commands go to the car and the car's
 * replies come back. `setUp` builds a fresh car, grants BLUETOOTH_CONNECT and pairs one adapter
 * named "OBDII". One test connects by that name and the other by the adapter's hardware address.
 * Each test sets the car's fields before connecting, then reads the statistics the tool gathers.
 */
package com.midanor.io.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.github.pires.obd.Elm327StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PTS_OBD2ScanToolTest.ShadowObdAdapterDevice.class)
public class PTS_OBD2ScanToolTest {

    /**
     * Static because Robolectric creates the shadow instances itself, and they can reach the car
     * only through static state; `setUp` replaces it for every test.
     */
    static Elm327StandIn car;

    /** The paired OBD adapter: its RFCOMM socket leads to the stand-in ELM327 in the car. */
    @Implements(BluetoothDevice.class)
    public static class ShadowObdAdapterDevice extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // The socket Robolectric builds by default; only its streams are redirected.
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            ShadowBluetoothSocket link = Shadow.extract(socket);
            // The car reads from the stream the tool writes into and feeds its replies into the
            // stream the tool reads.
            car.attach(link.getOutputStreamSink(), link.getInputStreamFeeder());
            return socket;
        }
    }

    private PTS_OBD2ScanTool tool;

    @Before
    public void setUp() {
        car = new Elm327StandIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice adapter = ShadowBluetoothDevice.newInstance("00:1D:A5:68:98:8B");
        shadowOf(adapter).setName("OBDII");
        // The only bonded device, so both the name lookup and the address lookup can find it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(adapter)));
        tool = new PTS_OBD2ScanTool();
    }

    @Test
    public void readsVinTroubleCodesAndReadiness() {
        car.m_sVIN = "1HGCM82633A004352";
        car.m_nRPM = 800;
        car.m_dVoltage = 13.0;
        car.m_bMIL = true;
        // Four codes with different letter prefixes; `getTroubleCodes` returns each one followed
        // by a newline, and the count is "4".
        car.m_aTroubleCodes.addAll(Arrays.asList("P0133", "B1234", "U0100", "P0420"));
        // Supported monitors that are not listed as incomplete report "R", supported but
        // incomplete ones report "N", and HeatCat, which is not supported, reports "N/A".
        car.m_aSupportedMonitors.addAll(Arrays.asList("MisFire", "Fuel", "Catalyst", "Evap", "EGR"));
        car.m_aIncompleteMonitors.addAll(Arrays.asList("Catalyst", "Evap"));

        assertTrue(tool.initializeScanTool("OBDII"));
        assertTrue(tool.getStats());
        assertEquals("1HGCM82633A004352", tool.getVIN());
        assertEquals("P0133\nB1234\nU0100\nP0420\n", tool.getTroubleCodes());
        assertEquals("4", tool.getDTCCount());
        assertEquals("Yes", tool.getMILStatus_As_YesNo());
        assertEquals("R", tool.getReadyString_MisFire());
        assertEquals("N", tool.getReadyString_Catalyst());
        assertEquals("N/A", tool.getReadyString_HeatCat());
        assertEquals("N", tool.getReadyString_Evap());
        assertEquals("R", tool.getReadyString_EGR());
        assertEquals("13.0", tool.getVoltage());
        // An RPM of 800 counts as the engine running.
        assertTrue(tool.getIsEngineRunning());
        assertEquals("true", tool.getOBD2Compatible());
        assertTrue(tool.shutDownScanTool());
    }

    @Test
    public void carWithoutVinStillGivesTheOtherStats() {
        car.m_nObdStandard = 6; // EOBD only
        assertTrue(tool.initializeScanTool("00:1D:A5:68:98:8B"));
        assertTrue(tool.getStats());
        // With no VIN set on the car, the VIN and the trouble codes come back as empty strings
        // rather than failing `getStats`.
        assertEquals("", tool.getVIN());
        assertEquals("", tool.getTroubleCodes());
        assertEquals("false", tool.getOBD2Compatible());
    }
}
