/*
 * Runs the reader classes against RfidModuleStandIn, a module served on the loopback. openPort
 * opens a NetPort to the module's listening port with a 3000 read timeout, and Reader.Create picks
 * the reader class for that port. Those tests inventory and read tags, round-trip a region, check
 * the overrun error and read power lists for GPIO-switched antennas. The SLBthReader tests instead
 * talk to the module object directly and check its fields, and one test checks which bytes
 * NetPort.sendBytes puts on a socket.
 */
package com.norrilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drarilor.imp.NetPort;
import com.drarilor.inf.RfidModuleStandIn;
import com.zenmelio.SLBthReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NetPort, ZenmeLioReader and SLBthReader on the module stand-in served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ReaderLibrariesTest {
    /**
     * 24 hex digits make 12 bytes or 96 bits, the length the EPC filter below matches.
     */
    static final String EPC = "300833B2DDD9014000000009";

    static NetPort openPort(RfidModuleStandIn module) throws Exception {
        NetPort port = new NetPort("127.0.0.1", module.listen());
        port.Comm_SetAddr("127.0.0.1");
        port.Comm_SetReadTimeout(3000);
        port.Comm_SetParam(ParamNames.Communication_mode, 0);
        return port;
    }

    @Test
    public void zenmeLioReaderOverNetPortInventoriesAndReads() throws Exception {
        RfidModuleStandIn module = new RfidModuleStandIn();
        module.addTag(EPC, "E28011002000000000000009", "A1B2C3D4", -61);
        NetPort port = openPort(module);
        Reader reader = Reader.Create(ReaderType.AntTypeE.valueOf(1), port);
        assertTrue(reader instanceof ZenmeLioReader);

        TagReadData[] tags = reader.Read(100);
        assertEquals(1, tags.length);
        assertEquals(EPC, tags[0].EPCHexstr());
        assertEquals(-61, tags[0].RSSI());

        // In the Gen2 EPC bank the first 32 bits hold CRC and PC, so the filter compares 96 bits
        // of EPC starting at bit 32.
        Gen2.Gen2TagFilter filter = new Gen2.Gen2TagFilter(Gen2.MemBankE.EPC, 32, Functional.hexstr_Bytes(EPC), 96);
        // Two 16-bit words from word 0 are the four bytes A1B2C3D4, eight hex digits.
        assertEquals("A1B2C3D4", Functional.shorts_HexStr(reader.ReadTagMemWords(filter, Gen2.MemBankE.USER, 0, 2)));
        reader.paramSet(ParamNames.Reader_Region_Id, Region.RegionE.Europe3);
        assertEquals(Region.RegionE.Europe3, reader.paramGet(ParamNames.Reader_Region_Id));
        try {
            // The tag's user memory holds only those two words, so a read from word 8 must fail
            // with the module's overrun code.
            reader.ReadTagMemWords(filter, Gen2.MemBankE.USER, 8, 2);
            fail("beyond the user bank");
        } catch (OpFailedException e) {
            assertEquals(RfidModuleStandIn.ST_MEM_OVERRUN, e.GetInternalErrorCode());
        }
        port.Comm_Close();
    }

    @Test
    public void gpioSwitchedAntennasEachKeepTheirOwnPowerEntry() throws Exception {
        RfidModuleStandIn module = new RfidModuleStandIn();
        module.power = new int[][]{{1, 3000, 3000}, {2, 3000, 3000}};
        NetPort port = openPort(module);
        port.Comm_SetParam(ParamNames.Communication_isGpioCtrant, true);
        port.Comm_SetParam(ParamNames.Communication_Gpioctrants, 2);
        Reader reader = Reader.Create(ReaderType.AntTypeE.valueOf(1), port);
        AntPower[] powers = (AntPower[]) reader.paramGet(ParamNames.Reader_Radio_PortPowerList);
        AntPower[] stored = (AntPower[]) reader.paramGet(ParamNames.Reader_Perma_Radio_PortPowerList);
        // With two GPIO-controlled antennas configured on the port, both the runtime and the
        // stored power lists must hold separate entries for antennas 1 and 2.
        assertEquals("1 2 1 2", powers[0].antid + " " + powers[1].antid + " " + stored[0].antid + " " + stored[1].antid);
        port.Comm_Close();
    }

    @Test
    public void slbthReaderReadsAndWritesModuleRegisters() throws Exception {
        RfidModuleStandIn module = new RfidModuleStandIn();
        SLBthReader slb = new SLBthReader(module);
        // The power goes in as text and lands in the first antenna row's second column of the
        // module.
        assertTrue(slb.ParamSet(SLBthReader.ADDRESS.POWER, "2700"));
        assertEquals(2700, module.power[0][1]);
        // The session is changed on the module side, so ParamGet must fetch the module's value to
        // return 3.
        module.session = 3;
        assertEquals(3, slb.ParamGet(SLBthReader.ADDRESS.SESSION).GetValue());
        assertTrue(slb.ParamSet(SLBthReader.ADDRESS.Q_VALUE, "4"));
        assertEquals(4, slb.ParamGet(SLBthReader.ADDRESS.Q_VALUE).GetValue());
        // Frequencies go in as a comma-separated list and come back as an Integer array in the
        // same order, not sorted.
        assertTrue(slb.ParamSet(SLBthReader.ADDRESS.FREQUENCY, "915250,902750"));
        assertArrayEquals(new Integer[]{915250, 902750}, (Integer[]) slb.ParamGet(SLBthReader.ADDRESS.FREQUENCY).GetValue());
    }

    @Test
    public void netPortSendsFromTheStartIndex() throws Exception {
        try (java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            NetPort port = new NetPort("127.0.0.1", server.getLocalPort());
            // Sends 3 bytes starting at index 2 with a limit of 1000, so the two leading 9s are
            // skipped and the peer sees 1, 2, 3.
            port.sendBytes(3, new byte[] {9, 9, 1, 2, 3}, 2, 1000);
            // The connection waits in the listening socket's backlog of 1, so accepting only after
            // the send still receives the bytes.
            try (java.net.Socket peer = server.accept()) {
                byte[] got = new byte[3];
                new java.io.DataInputStream(peer.getInputStream()).readFully(got);
                assertArrayEquals(new byte[] {1, 2, 3}, got);
            }
            port.Comm_Close();
        }
    }

    @Test
    public void slbthReaderWritesARegisterOnceMore() throws Exception {
        RfidModuleStandIn module = new RfidModuleStandIn();
        SLBthReader slb = new SLBthReader(module);
        assertTrue(slb.ParamSet_oncemore(SLBthReader.ADDRESS.POWER, "2700"));
        assertEquals(2700, module.power[0][1]);
    }
}
