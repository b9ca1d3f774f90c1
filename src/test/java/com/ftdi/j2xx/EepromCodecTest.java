/*
 * Tests that the EEPROM codecs for several chip types write a settings structure into an
 * `FT_Device` and read it back. A codec is often created fresh for each call, so anything read
 * back must come from the words stored in the device rather than from the codec object. The tests
 * cover a full round trip for two structure types, refusal of a wrong structure type or unset ids,
 * user-area bytes, and keeping separate devices separate. Stored words are checked directly
 * through `getEepromWord`: word 1 holds the VendorId and word 2 the ProductId.
 */
package com.ftdi.j2xx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EepromCodecTest {

    @Test
    public void programmedEepromReadsBackForTwoChipTypes() throws Exception {
        FT_Device dev = new FT_Device(128, (short) 0x0900);
        FT_EEPROM_232H ee = new FT_EEPROM_232H();
        ee.VendorId = 0x0403;
        ee.ProductId = 0x6014;
        ee.Manufacturer = "FTDI";
        ee.Product = "USB Cable";
        ee.SerialNumber = "FT12AB";
        ee.SerNumEnable = true;
        ee.MaxPower = 100;
        ee.FIFO = true;
        ee.CBus0 = 5;
        ee.CBus3 = 1;
        // a blank EEPROM: the codec finds its size by probing
        assertEquals(0, new Ft232hEepromCodec(dev).programEeprom(ee));
        // A second codec object on the same device reads the structure back, so these values come
        // from the device's stored words and not from state held by the writing codec.
        FT_EEPROM_232H back = (FT_EEPROM_232H) new Ft232hEepromCodec(dev).readEeprom();
        assertEquals(0x6014, back.ProductId);
        assertEquals("USB Cable", back.Product);
        assertEquals("FT12AB", back.SerialNumber);
        assertEquals(100, back.MaxPower);
        // Only FIFO was set, so the decoded structure reports FIFO on and UART off.
        assertTrue(back.FIFO && !back.UART);
        assertEquals(5, back.CBus0);
        assertEquals(1, back.CBus3);

        // A second device of a different size and type value, written through `PlainEeprom` with
        // the base `FT_EEPROM` structure.
        FT_Device plain = new FT_Device(64, (short) 0x0600);
        FT_EEPROM ee2 = new FT_EEPROM();
        ee2.VendorId = 0x0403;
        ee2.ProductId = 0x6001;
        ee2.Manufacturer = "ACME";
        ee2.Product = "Reader";
        ee2.SerialNumber = "A1";
        ee2.SerNumEnable = true;
        ee2.SelfPowered = true;
        assertEquals(0, new PlainEeprom(plain).programEeprom(ee2));
        FT_EEPROM back2 = new PlainEeprom(plain).readEeprom();
        assertEquals(0x6001, back2.ProductId);
        assertEquals("ACME", back2.Manufacturer);
        assertEquals("Reader", back2.Product);
        assertEquals("A1", back2.SerialNumber);
        assertTrue(back2.SelfPowered);
    }

    @Test
    public void wrongStructureOrBlankIdsAreRefused() throws Exception {
        FT_Device dev = new FT_Device(128, (short) 0x0900);
        Ft232hEepromCodec codec = new Ft232hEepromCodec(dev);
        // Handing the 232H codec a structure for another chip type returns 1 and programs nothing.
        assertEquals(1, codec.programEeprom(new FT_EEPROM_2232H()));
        FT_EEPROM_232H ee = new FT_EEPROM_232H();
        ee.ProductId = 0x6014;
        ee.Manufacturer = "FTDI";
        ee.Product = "X";
        // With VendorId left unset, programming is refused with code 2.
        assertEquals(2, codec.programEeprom(ee));
        // Word 1, where VendorId is stored, still reads 0xFFFF, so the refused call left the blank
        // EEPROM untouched.
        assertEquals(0xFFFF, dev.getEepromWord(1));
    }

    @Test
    public void userBytesReadBackInTheOrderWritten() throws Exception {
        FT_Device dev = new FT_Device(128, (short) 0x0900);
        FT_EEPROM_232H ee = new FT_EEPROM_232H();
        ee.VendorId = 0x0403;
        ee.ProductId = 0x6014;
        ee.Manufacturer = "FTDI";
        ee.Product = "USB Cable";
        ee.SerialNumber = "FT12AB";
        ee.SerNumEnable = true;
        assertEquals(0, new Ft232hEepromCodec(dev).programEeprom(ee));
        byte[] data = {1, 2, 3, 4, 5};
        // `writeBytes` returns the number of bytes it stored, here 5.
        assertEquals(5, new Ft232hEepromCodec(dev).writeBytes(data));
        // A new codec reads the same five bytes back in the order they were written.
        assertArrayEquals(data, new Ft232hEepromCodec(dev).readBytes(5));
    }

    @Test
    public void eachFt232rAccessorProgramsItsOwnDevice() throws Exception {
        FT_Device first = new FT_Device(128, (short) 0x0600);
        FT_Device second = new FT_Device(128, (short) 0x0600);
        Eeprom232RAccessor accessor = new Eeprom232RAccessor(first);
        // An accessor is also built on the second device but never used; programming through the
        // first must not touch it.
        new Eeprom232RAccessor(second);
        FT_EEPROM_232R ee = new FT_EEPROM_232R();
        ee.VendorId = 0x0403;
        ee.ProductId = 0x6001;
        ee.Manufacturer = "FTDI";
        ee.Product = "FT232R";
        assertEquals(0, accessor.programEeprom(ee));
        // Word 2 of the programmed device now holds the ProductId, 0x6001, while word 2 of the
        // other device stays blank at 0xFFFF.
        assertEquals(0x6001, first.getEepromWord(2));
        assertEquals(0xFFFF, second.getEepromWord(2));
    }

    @Test
    public void userBytesWithoutSerialNumberKeepTheIds() throws Exception {
        FT_Device dev = new FT_Device(128, (short) 0x0700);
        FT_EEPROM_2232H ee = new FT_EEPROM_2232H();
        ee.VendorId = 0x0403;
        ee.ProductId = 0x6010;
        ee.Manufacturer = "FTDI";
        ee.Product = "Dual";
        Ft2232hEeprom codec = new Ft2232hEeprom(dev);
        assertEquals(0, codec.programEeprom(ee));
        // No serial number is set, and writing four user bytes must still leave the VendorId in
        // word 1 and the ProductId in word 2 intact.
        assertEquals(4, codec.writeBytes(new byte[] {1, 2, 3, 4}));
        assertEquals(0x0403, dev.getEepromWord(1));
        assertEquals(0x6010, dev.getEepromWord(2));
    }

    @Test
    public void ft2232dKeepsPowerSettingsAndDriver() throws Exception {
        FT_Device dev = new FT_Device(128, (short) 0x0500);
        FT_EEPROM_2232D ee = new FT_EEPROM_2232D();
        ee.VendorId = 0x0403;
        ee.ProductId = 0x6010;
        ee.Manufacturer = "FTDI";
        ee.Product = "Dual";
        ee.MaxPower = 100;
        ee.SelfPowered = true;
        assertEquals(0, new Ft2232dEeprom(dev).programEeprom(ee));
        FT_EEPROM_2232D back = (FT_EEPROM_2232D) new Ft2232dEeprom(dev).readEeprom();
        assertEquals(100, back.MaxPower);
        assertTrue(back.SelfPowered);
        // The test never set these two flags, so the values read back are the ones the structure
        // or codec starts with: driver loading on, high-current IO off.
        assertTrue(back.A_LoadD2XX && !back.A_HighIO);
    }
}
