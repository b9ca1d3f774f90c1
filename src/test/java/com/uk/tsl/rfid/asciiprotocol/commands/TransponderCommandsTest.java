package com.uk.tsl.rfid.asciiprotocol.commands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.uk.tsl.rfid.asciiprotocol.StandInReaderTestBase;
import com.uk.tsl.rfid.asciiprotocol.enumerations.BlockPermalockMode;
import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TransponderAccessErrorCode;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TransponderBackscatterErrorCode;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.parameters.IQueryParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ISelectControlParameters;
import com.uk.tsl.rfid.asciiprotocol.parameters.ISelectMaskParameters;
import com.uk.tsl.rfid.asciiprotocol.responders.SignalStrengthResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;
import com.uk.tsl.utils.HexEncoding;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TransponderCommandsTest extends StandInReaderTestBase
{
    /**
     * JUnit builds a new instance per test, so this list starts empty in each.
     */
    private final List<TransponderData> received = new ArrayList<>();

    /**
     * Selects one tag by its EPC, as the app does: matching tags to session 2 flag B, query B
     */
    private <C extends ISelectMaskParameters & ISelectControlParameters & IQueryParameters> C select(C command, String epc)
    {
        command.setSelectData(epc);
        command.setSelectOffset(32);
        // Four bits per hex digit: a 24-digit EPC gives 96 bits.
        command.setSelectLength(epc.length() * 4);
        command.setSelectAction(SelectAction.DEASSERT_SET_B_NOT_ASSERT_SET_A);
        command.setSelectTarget(SelectTarget.SESSION_2);
        command.setQuerySelect(QuerySelect.ALL);
        command.setQuerySession(QuerySession.SESSION_2);
        command.setQueryTarget(QueryTarget.TARGET_B);
        return command;
    }

    private TransponderData write(Databank bank, int offset, String data, String password)
    {
        WriteTransponderCommand write = select(WriteTransponderCommand.synchronousCommand(), EPCS[1]);
        write.setBank(bank);
        write.setOffset(offset);
        write.setData(HexEncoding.stringToBytes(data));
        // Length counts 16-bit words, so the byte count is halved: "CAFE0042" is 4 bytes, 2 words;
        // "BEEF" is 2 bytes, 1 word.
        write.setLength(write.getData().length / 2);
        write.setAccessPassword(password);
        write.setTransponderReceivedDelegate((transponder, more) -> received.add(transponder));
        commander.executeCommand(write);
        // Asserted even where the tests expect error codes, so a locked or wrongly passworded
        // write still counts as a successful command.
        assertTrue(write.isSuccessful());
        return received.get(received.size() - 1);
    }

    @Test
    public void inventoryListsAllTagsOrTheSelectedOne()
    {
        InventoryCommand inventory = InventoryCommand.synchronousCommand();
        inventory.setIncludeTransponderRssi(TriState.YES);
        inventory.setIncludePC(TriState.YES);
        inventory.setTransponderReceivedDelegate((transponder, more) -> received.add(transponder));
        commander.executeCommand(inventory);
        assertTrue(inventory.isSuccessful());
        assertEquals(3, received.size());
        for (int i = 0; i < 3; i++)
        {
            assertEquals(EPCS[i], received.get(i).getEpc());
            assertEquals(RSSIS[i], (int) received.get(i).getRssi());
            // 0x3000 is 6 << 11, a PC whose top five bits give six words, the length of each
            // 96-bit EPC.
            assertEquals(0x3000, (int) received.get(i).getPc());
        }

        received.clear();
        // The same command, delegate still set, is rerun after select narrows it to EPCS[1].
        commander.executeCommand(select(inventory, EPCS[1]));
        assertEquals(1, received.size());
        assertEquals(EPCS[1], received.get(0).getEpc());
    }

    @Test
    public void writeThenReadUserMemory()
    {
        assertNull(write(Databank.USER, 2, "CAFE0042", "00000000").getBackscatterErrorCode());

        ReadTransponderCommand read = select(ReadTransponderCommand.synchronousCommand(), EPCS[1]);
        read.setInventoryOnly(TriState.NO);
        read.setBank(Databank.USER);
        read.setOffset(1);
        read.setLength(3);
        read.setTransponderReceivedDelegate((transponder, more) -> received.add(transponder));
        commander.executeCommand(read);
        assertTrue(read.isSuccessful());
        // Offset 1, length 3 reads words 1 to 3: word 1 is still zero ("0000") and words 2 and 3
        // hold the "CAFE0042" written at offset 2.
        assertEquals("0000CAFE0042", HexEncoding.bytesToString(received.get(received.size() - 1).getReadData()));
    }

    @Test
    public void lockedUserMemoryNeedsTheAccessPassword()
    {
        // Word 2 of the reserved bank is where Gen2 keeps the access password, here set to
        // 12345678 while the current password is still 00000000.
        write(Databank.RESERVED, 2, "12345678", "00000000");
        LockCommand lock = select(LockCommand.synchronousCommand(), EPCS[1]);
        lock.setAccessPassword("12345678");
        lock.setLockPayload("00802");
        lock.setTransponderReceivedDelegate((transponder, more) -> received.add(transponder));
        commander.executeCommand(lock);
        assertNull(received.get(received.size() - 1).getAccessErrorCode());

        // With the all-zero password the write reports MEMORY_LOCKED, with a wrong one
        // ACCESS_PASSWORD_INCORRECT, and with 12345678 neither error.
        assertEquals(TransponderBackscatterErrorCode.MEMORY_LOCKED, write(Databank.USER, 0, "BEEF", "00000000").getBackscatterErrorCode());
        assertEquals(TransponderAccessErrorCode.ACCESS_PASSWORD_INCORRECT, write(Databank.USER, 0, "BEEF", "11111111").getAccessErrorCode());
        TransponderData unlocked = write(Databank.USER, 0, "BEEF", "12345678");
        assertNull(unlocked.getAccessErrorCode());
        assertNull(unlocked.getBackscatterErrorCode());
    }

    @Test
    public void blockPermalockSetsAndReadsTheLockBits()
    {
        BlockPermalockTransponderCommand permalock = select(BlockPermalockTransponderCommand.synchronousCommand(), EPCS[1]);
        permalock.setMode(BlockPermalockMode.PERMALOCK);
        permalock.setOffset(0);
        permalock.setLength(1);
        // Mask 0x8000 sets only the first bit; the writes below expect word 0 to be locked and
        // word 1 to stay writable.
        permalock.setMask(HexEncoding.stringToBytes("8000"));
        commander.executeCommand(permalock);
        assertTrue(permalock.isSuccessful());

        assertEquals(TransponderBackscatterErrorCode.MEMORY_LOCKED, write(Databank.USER, 0, "BEEF", "00000000").getBackscatterErrorCode());
        assertNull(write(Databank.USER, 1, "BEEF", "00000000").getBackscatterErrorCode());

        permalock.setMode(BlockPermalockMode.READ);
        // In READ mode the mask is cleared and the tag's lock bits come back as read data,
        // expected to equal the 0x8000 set above.
        permalock.setMask(null);
        permalock.setTransponderReceivedDelegate((transponder, more) -> received.add(transponder));
        commander.executeCommand(permalock);
        assertArrayEquals(HexEncoding.stringToBytes("8000"), received.get(received.size() - 1).getReadData());
    }

    @Test
    public void findTagReportsSignalStrengthOrItsLoss() throws Exception
    {
        List<Integer> levels = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        SignalStrengthResponder signal = new SignalStrengthResponder();
        signal.setPercentageSignalStrengthReceivedDelegate(levels::add);
        signal.setSignalStrengthCountDelegate(counts::add);
        commander.addResponder(signal);
        SwitchActionCommand actions = SwitchActionCommand.synchronousCommand();
        actions.setSinglePressAction(SwitchAction.FIND_TAG);
        commander.executeCommand(actions);

        FindTagCommand find = FindTagCommand.synchronousCommand();
        find.setResetParameters(TriState.YES);
        find.setSelectData(EPCS[1]);
        find.setSelectOffset(32);
        find.setSelectLength(96);
        find.setTakeNoAction(TriState.YES);
        commander.executeCommand(find);
        assertTrue(find.isSuccessful());
        // This press looks for EPCS[1] over its full 96 bits; the next one looks for "AAAA" over
        // 16 bits, which no tag holds.
        transport.pressSwitch(SwitchState.SINGLE);

        find.setSelectData("AAAA");
        find.setSelectLength(16);
        commander.executeCommand(find);
        transport.pressSwitch(SwitchState.SINGLE);
        // The matching search reports 60 percent and a count of 1; the unmatched one reports a
        // null level and a count of 0, and no further levels follow.
        assertEquals(List.of(60), levels.subList(0, 1));
        assertNull(levels.get(1));
        assertEquals(List.of(1, 0), counts);
        assertFalse(levels.size() > 2);
    }
}
