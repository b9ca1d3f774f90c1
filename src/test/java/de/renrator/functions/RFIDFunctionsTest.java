/*
 * Tests RFIDFunctions and its helper classes against ReaderStandIn, a simulated reader holding one
 * ISO 15693, one ISO 14443A and one UHF transponder. setUp rebuilds that tag set and an
 * initialised RFIDFunctions before each test. The tests then choose protocol type, interface type
 * and system mask, and check identify, byte reads and writes at unaligned offsets, and TELID
 * sensor values. Other tests parse TELID and ASIC info from fixed byte arrays, and ScriptedLink
 * stands in for the serial link to record the frames the helper classes send and to answer
 * scripted 3000 commands.
 */
package de.renrator.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.renrator.TELID.TELIDSensorInfo;
import de.renrator.communication.ANDSER;
import de.renrator.communication.ReaderStandIn;
import de.renrator.communication.ReaderStandIn.Transponder;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReadException;
import de.renrator.exceptions.WriteException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.functions.subfunctions.Reader_3000;
import de.renrator.functions.subfunctions.Reader_v4;
import de.renrator.functions.subfunctions.iID_G_3000;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.ASICInfo;
import de.renrator.utils.GlobalParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RFIDFunctionsTest {

    // least significant byte first; 0xE0, NXP (0x04), I-Code SLI (0x01)
    private static final byte[] UID_15693 = {0x11, 0x22, 0x33, 0x44, 0x00, 0x01, 0x04, (byte) 0xE0};
    private static final byte[] UID_14443A = {0x04, 0x5A, 0x6B, 0x7C, 0x1D, 0x2E, 0x3F};
    private static final byte[] EPC = {0x30, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99, (byte) 0xAA};

    private RFIDFunctions functions;
    private Transponder iso15693, iso14443a;

    @Before
    public void setUp() {
        // ReaderStandIn.get is static, so reset comes before this test's tags are added again.
        ReaderStandIn reader = ReaderStandIn.get();
        reader.reset();
        iso15693 = reader.add(new Transponder(ReaderStandIn.ISO15693, UID_15693, 4, 28));
        iso14443a = reader.add(new Transponder(ReaderStandIn.ISO14443A, UID_14443A, 4, 16));
        Transponder uhf = reader.add(new Transponder(ReaderStandIn.UHF, EPC, 2, 32));
        // The UHF tag reports sensor type 3 and -12.25, which getSensorData(3) later reads back.
        uhf.mSensorType = 3;
        uhf.mTemperature = -12.25;
        functions = new RFIDFunctions(RuntimeEnvironment.getApplication(), 0);
        functions.initialize();
        functions.setTimeout(100);
        // 1356 is the interface type every test starts with; the UHF test switches to 868, and the
        // refusal test pairs 1356 with protocol type 4.
        functions.setInterfaceType(1356);
    }

    /** Identify, then an unaligned write (read-modify-write of whole blocks) and a read back. */
    private void readWrite15693() throws Exception {
        functions.setSystemMask(1);
        assertArrayEquals(UID_15693, functions.identify());
        // Byte 1 lies outside the written range; the check after the write shows it kept, with
        // bytes 0 and 7 still zero, so only bytes 2 to 6 change.
        iso15693.mMemory[0][1] = 0x5A;
        assertTrue(functions.writeBytes(UID_15693, 2, new byte[]{1, 2, 3, 4, 5}, false));
        assertArrayEquals(new byte[]{0, 0x5A, 1, 2, 3, 4, 5, 0}, Arrays.copyOf(iso15693.mMemory[0], 8));
        // Reading 4 bytes from offset 1 spans the preset byte and the first three written ones:
        // 0x5A, 1, 2, 3.
        assertArrayEquals(new byte[]{0x5A, 1, 2, 3}, functions.readBytes(UID_15693, 1, 4));
    }

    @Test
    public void protocol3000ReadsAndWritesIso15693AndIso14443A() throws Exception {
        functions.setProtocolType(3);
        readWrite15693();
        functions.setSystemMask(0x100);
        assertArrayEquals(UID_14443A, functions.identify());
        assertTrue(functions.writeBytes(UID_14443A, 0, new byte[]{9, 8, 7, 6, 5, 4}, false));
        assertArrayEquals(new byte[]{9, 8, 7, 6, 5, 4, 0, 0}, Arrays.copyOfRange(iso14443a.mMemory[0], 16, 24));
        assertArrayEquals(new byte[]{9, 8, 7, 6, 5, 4}, functions.readBytes(UID_14443A, 0, 6));
    }

    @Test
    public void protocolLegicReadsAndWritesIso15693AndFindsIso14443A() throws Exception {
        functions.setProtocolType(4098);
        readWrite15693();
        functions.setSystemMask(0x100);
        assertArrayEquals(UID_14443A, functions.identify());
    }

    @Test
    public void protocolV4ReadsEpcUserMemoryAndTelidTemperature() throws Exception {
        functions.setProtocolType(4);
        functions.setInterfaceType(868);
        assertArrayEquals(EPC, functions.identify());
        functions.setPage(3);
        // Page 3 is selected first; writing three bytes at offset 1 leaves bytes 0 and 4 zero in
        // the five-byte read back.
        assertTrue(functions.writeBytes(EPC, 1, new byte[]{0x41, 0x42, 0x43}, false));
        assertArrayEquals(new byte[]{0, 0x41, 0x42, 0x43, 0}, functions.readBytes(EPC, 0, 5));
        TELIDSensorInfo info = functions.getSensorData(3);
        assertEquals(-12.2, info.getSensorValues()[0], 1e-9);
    }

    /** Sub-zero readings keep their sign: TELID 241 temperature and TELID 251 voltage. */
    @Test
    public void telidNegativeReadingsKeepTheirSign() throws Exception {
        TELIDSensorInfo info = new TELIDSensorInfo(new byte[]{0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 0x25, 0, 1, 0, 0});
        info.setSensorValueBytes(new byte[]{1, 1, (byte) 0xFF, 0x00});
        info.setSensorValueBytes(new byte[]{5, 0, (byte) 0xFF, (byte) 0xF0, (byte) 0xBD, (byte) 0xC0});
        // Both value blocks have data bytes starting with 0xFF, and each must give a negative
        // result, listed in the order the blocks were set.
        assertArrayEquals(new double[]{-2.0, -1.0}, info.getSensorValues(), 1e-9);
    }

    /** TELID type 5 resistance and temperature readings: the measured value follows the parameter floats. */
    @Test
    public void telidResistanceReadingsTakeTheValueAfterTheParameters() throws Exception {
        TELIDSensorInfo ohm = new TELIDSensorInfo(new byte[]{0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 0x25, 0, 2, 0, 0});
        // ByteBuffer writes big-endian, so this 14-byte block is the bytes 5 and 0, the floats 2.5
        // and 1000, then the int 500; the expected reading is 250.0.
        ohm.setSensorValueBytes(ByteBuffer.allocate(14).put(new byte[]{5, 0}).putFloat(2.5f).putFloat(1000f).putInt(500).array());
        TELIDSensorInfo pt = new TELIDSensorInfo(new byte[]{0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 0x25, 0, 1, 1, 0});
        // 18 bytes: 5 and 0, three floats 2.5, 1000 and 100, then the int 1500, which must read as
        // 36.3.
        pt.setSensorValueBytes(ByteBuffer.allocate(18).put(new byte[]{5, 0}).putFloat(2.5f).putFloat(1000f).putFloat(100f)
                .putInt(1500).array());
        assertArrayEquals(new double[]{250.0, 36.3}, new double[]{ohm.getSensorValues()[0], pt.getSensorValues()[0]}, 1e-9);
    }

    /** Answers as the 3000 reader does: the command's framing, with the result in the command's place. */
    private static byte[] answer3000(int result, byte... data) {
        return RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) result, null, data, null);
    }

    /** The serial link that records each frame sent and answers the scripted 3000 commands itself. */
    static class ScriptedLink extends ANDSER {
        /**
         * Copies of every frame passed to write, in order, trimmed to the given length.
         */
        final List<byte[]> sent = new ArrayList<>();
        /**
         * Scripted reply frames, keyed by a frame's second byte taken as 0 to 255.
         */
        final Map<Integer, byte[]> answers = new HashMap<>();
        /**
         * Reply chosen by the last write and handed out by the next read.
         */
        private byte[] next;

        ScriptedLink() {
            super(RuntimeEnvironment.getApplication());
            connect(CommunicationInterface.PEN);
        }

        @Override
        public synchronized byte write(byte[] data, int length) throws WriteException {
            sent.add(Arrays.copyOf(data, length));
            // Masking with 0xFF turns the signed byte into 0 to 255, so keys such as 0xB1 match.
            next = answers.get(data[1] & 0xFF);
            // A scripted command never reaches the real link; -1 is returned in place of its
            // result.
            return next == null ? super.write(data, length) : -1;
        }

        @Override
        public synchronized byte[] read(byte length) throws ReadException {
            byte[] answer = next;
            // Cleared so each scripted reply is read once; later reads go to the real link.
            next = null;
            return answer != null ? answer : super.read(length);
        }
    }

    @Test
    public void readerSettingsSendTheBytesTheReaderTakes() throws Exception {
        ScriptedLink link = new ScriptedLink();
        GlobalParameters.mTagType = 214;
        assertTrue(Reader_3000.setOption(link, (byte) -1));
        // Passing -1 must put 0x02 in byte 3 of the first frame.
        assertEquals(0x02, link.sent.get(0)[3]);
        try {
            Reader_v4.setDateTime(link, new GregorianCalendar(2026, Calendar.DECEMBER, 18, 9, 30, 5));
        } catch (MssException expected) {
            // the stand-in reader keeps no clock
        }
        // The date frame is the second one recorded, and write records it before anything else, so
        // it is there despite the exception. Calendar months start at 0, so the month goes out one
        // higher than its Calendar constant, and the year goes out as its last two digits.
        String frame = Arrays.toString(link.sent.get(1));
        assertTrue(frame, frame.contains("0, 26, 12, 18, 9, 30, 5"));
    }

    @Test
    public void lockedWriteFailsWhenTheReaderRefusesTheLock() throws Exception {
        ScriptedLink link = new ScriptedLink();
        functions.setSystemMask(8);
        // Four commands get scripted replies, all with result 0 except 0x94, whose 0x24 must make
        // the locked writeBytes return false rather than throw.
        link.answers.put(0xB1, answer3000(0, UID_15693));
        link.answers.put(0xB7, answer3000(0, new byte[8]));
        link.answers.put(0x92, answer3000(0));
        link.answers.put(0x94, answer3000(0x24));
        assertFalse(iID_G_3000.writeBytes(link, UID_15693, 0, new byte[16], true));
    }

    /** A chip-version byte with its top bit set is not counted as a frequency-flag byte. */
    @Test
    public void asicInfoCountsOnlyFlagBytes() throws Exception {
        // The last byte, 0x90, has its top bit set, so it must show as the chip version and not
        // count as a flag byte.
        String text = new ASICInfo(new byte[]{0, 0x04, 1, (byte) 0x90}).toString();
        assertTrue(text, text.contains("ASIC: UHF") && text.contains("ChipVersion: 90"));
    }

    @Test
    public void wrongParametersAreRefused() throws Exception {
        functions.setProtocolType(4);
        functions.setInterfaceType(1356);
        try {
            // Protocol type 4 with interface type 1356 is a pairing identify refuses.
            functions.identify();
            fail("HF on the v4 protocol");
        } catch (WrongParameterException expected) {
        }
        functions.setProtocolType(3);
        functions.setSystemMask(1);
        try {
            functions.readBytes(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, 0, 4);
            fail("another tag's UID");
        } catch (WrongParameterException expected) {
        }
    }
}
