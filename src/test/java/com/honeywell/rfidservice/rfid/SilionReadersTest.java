/*
 * Tests `SilionBleReader` and `SilionSerialReader` against an `RfidModuleStandIn` that holds two
 * tags, each with an EPC, a TID, user memory and an RSSI. `setUp` builds a fresh module and BLE
 * reader for every test, so writes, locks and kills do not carry over; the serial tests wrap the
 * same module in their own reader. Bank numbers follow Gen2: 0 reserved, 1 EPC, 2 TID and 3 user.
 * Addresses and lengths count 16-bit words, so each word is four hex characters. The tests cover
 * sync and async inventory, bank reads and writes, lock, kill, antenna power, session, region and
 * tag locating.
 */
package com.honeywell.rfidservice.rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drarilor.inf.RfidModuleStandIn;
import com.norrilin.ParamNames;
import com.norrilin.ReaderType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Silion BLE and serial readers on the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SilionReadersTest {
    /**
     * Each EPC is 24 hex characters, or 96 bits.
     */
    static final String EPC1 = "E20000001111222233334444", EPC2 = "E20000005555666677778888";
    RfidModuleStandIn module;
    SilionBleReader ble;

    @Before
    public void setUp() throws Exception {
        module = new RfidModuleStandIn();
        // The arguments are EPC, TID, user memory as hex, and RSSI; the later reads show the TID,
        // the user data and -52.
        module.addTag(EPC1, "E28011002000000000000001", "00112233445566778899AABBCCDDEEFF", -52);
        module.addTag(EPC2, "E28011002000000000000002", "0000000000000000", -70);
        module.Comm_SetParam(ParamNames.Communication_mode, 0);
        ble = new SilionBleReader(com.norrilin.Reader.Create(ReaderType.AntTypeE.valueOf(1), module));
    }

    /**
     * Keeps the order of the tags, so the assertions also check the order in which inventory
     * reports them.
     */
    static String[] epcs(TagReadData[] tags) {
        String[] s = new String[tags.length];
        for (int i = 0; i < tags.length; i++) {
            s[i] = tags[i].getEpcHexStr();
        }
        return s;
    }

    @Test
    public void bleInventoryReturnsStoredTagsSyncAndAsync() throws Exception {
        // Synchronous inventory returns both tags in the order they were added.
        assertArrayEquals(new String[]{EPC1, EPC2}, epcs(ble.syncRead(100)));
        // Asking for the TID bank adds each tag's TID as its addition data.
        TagReadData[] withTid = ble.syncRead(TagAdditionData.TID_BANK, 100);
        assertEquals("E28011002000000000000001", com.norrilin.Functional.bytes_Hexstr(withTid[0].getAdditionData()));

        List<String> seen = new CopyOnWriteArrayList<>();
        ble.setOnTagReadListener(tags -> {
            for (TagReadData t : tags) {
                seen.add(t.getEpcHexStr() + "/" + t.getRssi());
            }
        });
        // The async listener runs on another thread, so the test polls for up to three seconds
        // until two entries arrive; each entry pairs an EPC with its RSSI.
        assertTrue(ble.read());
        long end = System.currentTimeMillis() + 3000;
        while (seen.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(ble.stopRead());
        assertTrue(seen.toString(), seen.contains(EPC1 + "/-52") && seen.contains(EPC2 + "/-70"));
    }

    @Test
    public void bleReadsAndWritesMemoryBanks() throws Exception {
        // Two words from word 0 of the user bank are four bytes: "00112233".
        assertEquals("00112233", ble.readTagData(EPC1, 3, 0, 2, null));
        // Writing "BEEF" at word 1 and then reading three words gives 0011, BEEF, 4455: only word
        // 1 changed.
        ble.writeTagData(EPC1, 3, 1, "00000000", "BEEF");
        assertEquals("0011BEEF4455", ble.readTagData(EPC1, 3, 0, 3, null));
        // In the EPC bank the EPC starts at word 2, so this write replaces the first four hex
        // characters of EPC2.
        ble.writeTagData(EPC2, 1, 2, null, "ABCD");
        assertEquals("ABCD", ble.syncRead(100)[1].getEpcHexStr().substring(0, 4));
        try {
            // An EPC that matches no tag throws `RfidReaderException`.
            ble.readTagData("E2FFFF", 3, 0, 1, null);
            fail("no such tag");
        } catch (RfidReaderException expected) {
        }
    }

    @Test
    public void bleLockStopsWritesWithoutThePassword() throws Exception {
        // Words 2 and 3 of the reserved bank hold the access password, so "12345678" becomes the
        // password the lock then uses.
        ble.writeTagData(EPC1, 0, 2, null, "12345678");
        // A temporary lock on the user bank: a write with another password is refused, and a write
        // with "12345678" goes through.
        ble.lockTag(EPC1, Gen2.LockBank.USER, Gen2.LockType.TEMPORARY_LOCK, "12345678");
        try {
            ble.writeTagData(EPC1, 3, 0, "00000000", "FFFF");
            fail("user bank is locked");
        } catch (RfidReaderException expected) {
        }
        ble.writeTagData(EPC1, 3, 0, "12345678", "FFFF");
        assertEquals("FFFF", ble.readTagData(EPC1, 3, 0, 1, null));
        // After a permanent lock, even the right password can no longer write.
        ble.lockTag(EPC1, Gen2.LockBank.USER, Gen2.LockType.PERMANENT_LOCK, "12345678");
        try {
            ble.writeTagData(EPC1, 3, 0, "12345678", "0000");
            fail("permanently locked");
        } catch (RfidReaderException expected) {
        }
    }

    @Test
    public void bleKillsATagWithItsKillPassword() throws Exception {
        // Words 0 and 1 of the reserved bank hold the kill password; after `killTag`, the tag no
        // longer appears in inventory.
        ble.writeTagData(EPC1, 0, 0, null, "12345678");
        ble.killTag(EPC1, "12345678");
        assertArrayEquals(new String[]{EPC2}, epcs(ble.syncRead(100)));
    }

    @Test
    public void serialWriteWithBadHexDataFailsAndWritesNothing() throws Exception {
        SilionSerialReader serial = new SilionSerialReader(new com.uhf.api.cls.Reader(module), RuntimeEnvironment.getApplication());
        try {
            // "CAFG" is not hex, so the write throws, and the user bank of EPC2 still reads as set
            // in `setUp`.
            serial.writeTagData(EPC2, 3, 0, null, "CAFG");
            fail("not hex");
        } catch (RfidReaderException expected) {
        }
        assertEquals("00000000", serial.readTagData(EPC2, 3, 0, 2, null));
    }

    @Test
    public void bleSetsAntennaPowerSessionAndRegion() throws Exception {
        // Antenna 1 with read power 2500 and write power 2400; the module stores the read power at
        // `power[0][1]`.
        ble.setAntennaPower(new AntennaPower[]{new AntennaPower(1, 2500, 2400)});
        AntennaPower p = ble.getAntennaPower()[0];
        assertEquals(2500, p.readPower);
        assertEquals(2400, p.writePower);
        assertEquals(2500, module.power[0][1]);
        ble.setSession(Gen2.Session.Session2);
        assertEquals(Gen2.Session.Session2, ble.getSession());
        ble.setRegion(Region.Korea);
        // The module's region code maps to "KR" in its `REGIONS` table.
        assertEquals("KR", RfidModuleStandIn.REGIONS.get(module.region));
        assertEquals(Region.Korea, ble.getRegion());
        // After a region change, the frequency-hop table equals the one `FreqHopTable` gives for
        // that region.
        assertArrayEquals(FreqHopTable.get(Region.Korea), ble.getFreqHopTable());
    }

    @Test
    public void locatingReportsTheTagRssiToTheBeeperListener() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        ble.setTagReadListener(new ReadTagListener() {
            public void onInventoryTag() { events.add("inv"); }
            public void onStartLocateTag() { events.add("start"); }
            public void onStopLocateTag() { events.add("stop"); }
            public void onLocateTagRead(int rssi) { events.add("rssi" + rssi); }
        });
        // With a locate EPC set, inventory returns only that tag and sends its RSSI to the
        // listener. Clearing it with null ends locating, so the events are exactly start, rssi-70
        // and stop, with no "inv" entry.
        ble.setLocateEPC(EPC2);
        TagReadData[] found = ble.syncRead(100);
        assertArrayEquals(new String[]{EPC2}, epcs(found));
        ble.setLocateEPC(null);
        assertEquals("[start, rssi-70, stop]", events.toString());
    }

    @Test
    public void serialReaderInventoryReadWriteAndRegion() throws Exception {
        SilionSerialReader serial = new SilionSerialReader(new com.uhf.api.cls.Reader(module), RuntimeEnvironment.getApplication());
        assertArrayEquals(new String[]{EPC1, EPC2}, epcs(serial.syncRead(100)));
        List<String> seen = new CopyOnWriteArrayList<>();
        serial.setOnTagReadListener(tags -> {
            for (TagReadData t : tags) {
                seen.add(t.getEpcHexStr());
            }
        });
        assertTrue(serial.read());
        long end = System.currentTimeMillis() + 3000;
        while (seen.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        serial.stopRead();
        assertTrue(seen.toString(), seen.contains(EPC1) && seen.contains(EPC2));

        serial.writeTagData(EPC2, 3, 0, null, "CAFE");
        // One word, "CAFE", was written at word 0; reading two words gives it back with the zero
        // word after it. The serial reader returns lower-case hex, while the BLE reader returns
        // upper case.
        assertEquals("cafe0000", serial.readTagData(EPC2, 3, 0, 2, null));
        serial.setRegion(Region.Europe);
        assertEquals(Region.Europe, serial.getRegion());
        serial.setAntennaPower(new AntennaPower[]{new AntennaPower(1, 2000, 2000)});
        assertEquals(2000, serial.getAntennaPower()[0].readPower);
    }
}
