package com.uk.tsl.rfid.asciiprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.uk.tsl.rfid.asciiprotocol.commands.AutorunCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.BarcodeCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.BatteryStatusCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.EchoCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.FactoryDefaultsCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.InventoryCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.SleepCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.SwitchActionCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.ChargeState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.BatteryStatusResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.SwitchResponder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AsciiCommanderTest extends StandInReaderTestBase
{
    @Test
    public void connectReadsVersionInformationAndRegion()
    {
        assertTrue(commander.isConnected());
        // Both the device name and the serial number are the "1016789" the base class passes to
        // StandInReaderTransport.
        assertEquals("1016789", commander.getConnectedDeviceName());
        assertEquals("1016789", reader.getSerialNumber());
        assertEquals(10, commander.getDeviceProperties().getMinimumCarrierPower());
        assertEquals(29, commander.getDeviceProperties().getMaximumCarrierPower());
    }

    @Test
    public void commandWhileDisconnectedFailsAndLeavesTheChainUsable()
    {
        reader.disconnect();
        assertFalse(commander.isConnected());
        // The lambda defers the call so assertThrows can catch the UnsupportedOperationException;
        // the battery command after reconnecting shows the failed call left the commander working.
        assertThrows(UnsupportedOperationException.class, () -> commander.executeCommand(BatteryStatusCommand.synchronousCommand()));

        reader.connect();
        BatteryStatusCommand battery = BatteryStatusCommand.synchronousCommand();
        commander.executeCommand(battery);
        assertTrue(battery.isSuccessful());
    }

    @Test
    public void batteryStatusAndAsynchronousBatteryReports() throws Exception
    {
        transport.setBattery(85, true);
        BatteryStatusCommand battery = BatteryStatusCommand.synchronousCommand();
        // Asynchronous battery reporting is switched on here, before the responder below is
        // expected to hear the change to 40.
        battery.setAsynchronousReportingEnabled(TriState.YES);
        commander.executeCommand(battery);
        assertEquals(85, battery.getBatteryLevel());
        assertEquals(ChargeState.CHARGING, battery.getChargeStatus());

        List<Integer> levels = new ArrayList<>();
        BatteryStatusResponder responder = new BatteryStatusResponder();
        responder.setBatteryLevelReceivedDelegate(levels::add);
        commander.addResponder(responder);
        transport.setBattery(40, false);
        // Exactly one report, for 40, is expected: the earlier 85 was answered to the command,
        // before the responder was added.
        assertEquals(List.of(40), levels);
    }

    @Test
    public void switchPressRunsItsActionAndIsReported() throws Exception
    {
        List<SwitchState> states = new ArrayList<>();
        SwitchResponder switchResponder = new SwitchResponder();
        switchResponder.setSwitchStateReceivedDelegate(states::add);
        List<String> epcs = new ArrayList<>();
        // Never executed: with non-library responses captured it only listens, here for the
        // inventory the single press starts.
        InventoryCommand inventoryResponder = new InventoryCommand();
        inventoryResponder.setCaptureNonLibraryResponses(true);
        inventoryResponder.setTransponderReceivedDelegate((transponder, more) -> epcs.add(transponder.getEpc()));
        commander.addResponder(inventoryResponder);
        commander.addResponder(switchResponder);

        SwitchActionCommand actions = SwitchActionCommand.synchronousCommand();
        actions.setAsynchronousReportingEnabled(TriState.YES);
        actions.setSinglePressAction(SwitchAction.INVENTORY);
        actions.setDoublePressAction(SwitchAction.OFF);
        commander.executeCommand(actions);

        // The single press runs the INVENTORY action, so the three tags come back through
        // inventoryResponder; OFF is reported as a switch state too. The double-press action is
        // set but not exercised.
        transport.pressSwitch(SwitchState.SINGLE);
        transport.pressSwitch(SwitchState.OFF);
        assertEquals(List.of(SwitchState.SINGLE, SwitchState.OFF), states);
        // List.of(EPCS) spreads the String array as varargs, giving a list of the three EPCs in
        // order rather than a one-element list holding the array.
        assertEquals(List.of(EPCS), epcs);
    }

    @Test
    public void barcodeReceivedFromCommandAndFromSwitch() throws Exception
    {
        transport.setBarcode("9780201633610");
        List<String> barcodes = new ArrayList<>();
        BarcodeCommand scan = BarcodeCommand.synchronousCommand();
        scan.setUseEscapeCharacter(TriState.YES);
        scan.setBarcodeReceivedDelegate(barcodes::add);
        commander.executeCommand(scan);

        // A second, unexecuted BarcodeCommand listens for the scan the double press triggers; the
        // first scan reached the list through the executed command's delegate.
        BarcodeCommand responder = new BarcodeCommand();
        responder.setCaptureNonLibraryResponses(true);
        responder.setBarcodeReceivedDelegate(barcodes::add);
        commander.addResponder(responder);
        SwitchActionCommand actions = SwitchActionCommand.synchronousCommand();
        actions.setDoublePressAction(SwitchAction.BARCODE);
        commander.executeCommand(actions);
        transport.setBarcode("5012345678900");
        transport.pressSwitch(SwitchState.DOUBLE);
        // Order matters: the executed scan must come first and the switch-triggered one second.
        assertEquals(List.of("9780201633610", "5012345678900"), barcodes);
    }

    @Test
    public void echoAutorunFactoryDefaultsAndSleep() throws Exception
    {
        EchoCommand echo = EchoCommand.synchronousCommand();
        echo.setEnableEcho(TriState.NO);
        commander.executeCommand(echo);
        EchoCommand readEcho = EchoCommand.synchronousCommand();
        readEcho.setReadParameters(TriState.YES);
        commander.executeCommand(readEcho);
        assertEquals(TriState.NO, readEcho.getEnableEcho());

        AutorunCommand write = AutorunCommand.synchronousCommand();
        write.setAutorunCommand(InventoryCommand.synchronousCommand());
        commander.executeCommand(write);
        List<String> lines = new ArrayList<>();
        AutorunCommand read = AutorunCommand.synchronousCommand();
        read.setReadAutorun(TriState.YES);
        read.setFileLineReceivedDelegate((line, more) -> lines.add(line));
        commander.executeCommand(read);
        // The autorun file read back holds the ".iv" line of the stored inventory command, and the
        // delegate is then called once more with a null line.
        assertEquals(List.of(".iv"), lines.subList(0, 1));
        assertNull(lines.get(1));

        commander.executeCommand(FactoryDefaultsCommand.synchronousCommand());
        readEcho = EchoCommand.synchronousCommand();
        readEcho.setReadParameters(TriState.YES);
        commander.executeCommand(readEcho);
        // After factory defaults the echo setting reads back as NOT_SPECIFIED rather than the NO
        // written earlier.
        assertEquals(TriState.NOT_SPECIFIED, readEcho.getEnableEcho());

        SleepCommand sleep = SleepCommand.synchronousCommand();
        commander.executeCommand(sleep);
        assertTrue(sleep.isSuccessful());
        // The reader drops the link just after its reply
        for (int i = 0; i < 100 && commander.isConnected(); i++)
        {
            // Polls at most 100 times, 10 ms apart, so about one second, stopping early once the
            // disconnect is seen.
            Thread.sleep(10);
        }
        assertFalse(commander.isConnected());
    }
}
