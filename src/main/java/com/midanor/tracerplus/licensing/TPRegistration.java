/*
 * Derives an operating mode and a validity verdict from two registration codes and a numeric
 * serial. Each code's ASCII bytes go through the Crc32 checksum, the two results are XORed and
 * masked to 29 bits, XORed with the serial minus a fixed offset, then rotated right within 28 bits
 * by the low nibble of code A's checksum. Bit fields of that rotated value supply a three-letter
 * signature, a mode field and check bits. m_nOperatingMode is state shared by both public methods:
 * it starts as professional, either method may overwrite it, and later early exits return it
 * unchanged.
 */
package com.midanor.tracerplus.licensing;

import android.util.Log;

public class TPRegistration {


    private static String STR_LOG_TAG = "TPRegistration";
    public static int INT_OPMODE_STANDARD = 0;
    public static int INT_OPMODE_PROFESSIONAL = 1;

    private char[] m_acSignature = {'P','T','S'};

    private Crc32 m_CRC32Checksum = null;

    /**
     * Kept between calls, so a failed or incomplete check returns the last mode derived rather
     * than a reset value.
     */
    private int m_nOperatingMode = INT_OPMODE_PROFESSIONAL;

    public TPRegistration () {
        m_CRC32Checksum = new Crc32();
    }


    public int PTS_GetOperatingModeFromRegistration (boolean bOverrideRegistrationViaDevFlag, String strRegistrationCodeB, String strRegistrationCodeA, String strSerialNumber) {


        if (bOverrideRegistrationViaDevFlag) {
            m_nOperatingMode = INT_OPMODE_PROFESSIONAL;
            return m_nOperatingMode;
        }

        // Null or empty input leaves the stored mode as it is.
        if ((strRegistrationCodeB == null) || (strRegistrationCodeA == null) || (strSerialNumber == null))
            return m_nOperatingMode;

        if ((strSerialNumber.length() <= 0) || (strRegistrationCodeA.length() <= 0) || (strRegistrationCodeB.length() <= 0))
            return m_nOperatingMode;

        try {
            byte[] abyRegCodeA = strRegistrationCodeA.getBytes("US-ASCII");
            byte[] abyRegCodeB = strRegistrationCodeB.getBytes("US-ASCII");
            if (m_CRC32Checksum == null)
                return m_nOperatingMode;

            long lCRC32RegCodeA = m_CRC32Checksum.ComputeChecksum(abyRegCodeA);
            long lCRC32RegCodeB = m_CRC32Checksum.ComputeChecksum(abyRegCodeB);
            long lCRC32RegLowerOctets = (long) ((lCRC32RegCodeB ^ lCRC32RegCodeA) & 0x1FFFFFFFL);
            long lSerialNumber = 0;

            try {
                // An unparsable serial, or one outside int range, leaves 0 and is treated the same
                // as a serial of 0.
                lSerialNumber = Integer.parseInt(strSerialNumber);
            } catch (Exception e) {
            }

            if (lSerialNumber == 0)
                return m_nOperatingMode;

            // Uses the same rotated value as validation but takes only its five-bit mode field at
            // bits 16 to 20, with no signature or checksum test.
            short sOpModeBits = (short) ((long) (BitwiseRotateRight ((lCRC32RegLowerOctets ^ (long) (lSerialNumber - 100000000L)), 28L, ((long) (lCRC32RegCodeA & 0x0F)))) >> 16 & 0x1FL);
            // Only the low bit of the mode field selects the mode, so a field of 0x13 gives 1,
            // professional.
            m_nOperatingMode = sOpModeBits & 0x01;

        } catch (Exception e) {
            Log.d (STR_LOG_TAG, "PTS_GetOperatingModeFromRegistration: " + e.getMessage());
        }
        return m_nOperatingMode;
    }



    public boolean PTS_ValidateRegistration (boolean bOverrideRegistrationViaDevFlag, String strRegistrationCodeB, String strRegistrationCodeA, String strSerialNumber, char chOperatingMode, String strLicenseeText)
    {
        if (bOverrideRegistrationViaDevFlag) {
            m_nOperatingMode = INT_OPMODE_PROFESSIONAL;
            return true;
        }

        if ((strRegistrationCodeA == null) || (strRegistrationCodeB == null) || (strSerialNumber == null) || (strLicenseeText == null))
            return false;

        if ((strSerialNumber.length() <= 0) || (strRegistrationCodeA.length() <= 0) || (strRegistrationCodeB.length() <= 0))
            return false;

        try {
            byte[] abyRegCodeA = strRegistrationCodeA.getBytes("US-ASCII");
            byte[] abyRegCodeB = strRegistrationCodeB.getBytes("US-ASCII");


            if (m_CRC32Checksum == null)
                return false;

            long lCRC32RegCodeA = m_CRC32Checksum.ComputeChecksum(abyRegCodeA);
            long lCRC32RegCodeB = m_CRC32Checksum.ComputeChecksum(abyRegCodeB);
            long lCRC32RegLowerOctets = (long) ((lCRC32RegCodeB ^ lCRC32RegCodeA) & 0x1FFFFFFFL);
            long lSerialNumber = 0;

            try {
                lSerialNumber = Integer.parseInt(strSerialNumber);
            } catch (Exception e) {
            }

            if (lSerialNumber == 0)
                return false;

            int nActName0 = m_acSignature[0];
            int nActName1 = m_acSignature[1];
            int nActName2 = m_acSignature[2];

            long lUmbrellaNumber0 =BitwiseRotateRight ((lCRC32RegLowerOctets ^ (long) (lSerialNumber - 100000000L)), 28L, ((long) (lCRC32RegCodeA & 0x0F)));


            // Three five-bit fields at bits 21, 11 and 1 are letter offsets from 65; each must
            // match the corresponding signature character.
            long lComputedName0 = (lUmbrellaNumber0 >> 21) & 0x1F;
            long lComputedName1 =  (lUmbrellaNumber0 >> 11) & 0x1F;
            long lComputedName2 = (lUmbrellaNumber0 >> 1) & 0x1F;

            if (((lComputedName0 + 65) != nActName0) || ((lComputedName1 + 65) != nActName1) || ((lComputedName2 + 65) != nActName2)) {
                return false;
            }

            short sOperatingModeUmbr = (short) ((lUmbrellaNumber0 >> 16 ) & 0x1F);
            short sCheckSumB = (short) ((lUmbrellaNumber0 >> 6) & 0x1F);
            // Bits 4 to 7 of code A's checksum; its low nibble already served as the rotation
            // count.
            short sCheckSumA = (short) ((lCRC32RegCodeA >> 4) & 0xF);
            short sOpCodeUmbr = (short) (lUmbrellaNumber0 & 0x1);

            short sComputedOpMode = (short) ParityOfByte ((char) sOperatingModeUmbr);

            // The mode is stored before the final checks, so it changes even when the method then
            // returns false.
            m_nOperatingMode = sOperatingModeUmbr & 0x01;



            // Valid only when the mode field equals check field A XOR check field B and bit 0
            // equals the mode field's parity.
            boolean bIsValid = (sOperatingModeUmbr == (sCheckSumA ^ sCheckSumB)) && (sComputedOpMode == sOpCodeUmbr);
            return bIsValid;

        } catch (Exception e) {
            Log.d (STR_LOG_TAG, "PTS_ValidateRegistration: " + e.getMessage());
        }
        return false;
    }




    /**
     * Each pass shifts left, copies bit numbits-1 into bit 0 and clears bit numbits; for example,
     * 0x8000000 with numbits 28 and one pass becomes 1.
     */
    public long BitwiseRotateLeft (long value, long numbits, long nTimes) {
        long bitsToShift = value;
        for (long i = 0; i < nTimes; i++) {
            bitsToShift = (bitsToShift << 1) | (bitsToShift >> (((int) numbits) - 1)) & 1;
            int ndx = (int) numbits;
            bitsToShift &= ~(0x00000001 << ndx);               // remove extra bits
        }
        return bitsToShift;                   // return result
    }


    /**
     * Each pass shifts right and moves the old bit 0 to bit numbits-1; for example, 1 with numbits
     * 28 and one pass becomes 0x8000000, and nTimes 0 returns value unchanged.
     */
    public long BitwiseRotateRight (long value, long numbits, long nTimes) {
        long bitsToShift = value;
        for (long i = 0; i < nTimes; i++) {
            bitsToShift = (bitsToShift >> 1) | (bitsToShift & 1) << (int) (numbits - 1);
        }
        return bitsToShift;                   // return result
    }




    /**
     * XOR of the low eight bits, so it is 1 when an odd number are set; 0x13 has three set bits
     * and gives 1.
     */
    long ParityOfByte (char chValue)
    {
        long lParity = 0L;
        lParity = (((chValue >> 7) & 0x01) ^ ((chValue >> 6) & 0x01) ^ ((chValue >> 5) & 0x01) ^ ((chValue >> 4) & 0x01) ^ ((chValue >> 3) & 0x01) ^ ((chValue >> 2) & 0x01) ^ ((chValue >> 1) & 0x01) ^ (chValue & 0x01));
        return lParity;
    }



}
