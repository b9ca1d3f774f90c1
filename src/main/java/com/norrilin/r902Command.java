/*
 * Builds binary command frames for a reader module, sends them over a Communication stream and
 * checks the replies. Nested helper types turn tag, filter, region, power, antenna, GPIO and flash
 * settings into payload bytes, or decode them from reply payloads. An outgoing frame is the header
 * byte, a payload length, a command code, the payload and a two-byte CRC from calcCRC. Replies are
 * checked with calcReturnCRC, and getError turns a non-OK status byte into an exception. Init must
 * run before Open and before any command, because every I/O call goes through the bstream it sets.
 */
package com.norrilin;

import com.drarilor.imp.NetPort;
import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The nested classes are not static, so each needs an enclosing instance; they share its private
 * helpers ReverseToShort, ReverseToInt, Get_ByteArrary and IntToByteArray.
 */
public class r902Command
{    
    /**
     * Set only by Init; until then every method that touches the stream fails with a
     * NullPointerException.
     */
    private Communication bstream;
    String mac;
    /**
     * True when Init wrapped the address in a NetPort, false when it kept the caller's stream.
     */
    boolean netset;

    public Communication BsTream()
    {
        return bstream;
    }

    public boolean NetSet()
    {
        return netset;
    }

    public String Mac()
    {
        return mac;
    }

    /**
     * Written as byte 0 of every frame built here; getResp_pos4 rejects replies whose byte 0
     * differs.
     */
    private final byte HeaderCode = (byte) 0xaa;
    /**
     * Shared receive buffer that each reply read overwrites; a reply is copied out of it before it
     * is returned.
     */
    byte[] CmdBuf = new byte[1000];
    /**
     * Starting value that GetReadTimeout reports; Build_ToOp_Cmds saves it before its recovery
     * path and passes it back to SetReadTimeout afterwards.
     */
    int curReadTimeout = 4000;
    int port = 8080;

    public r902Command()
    {
    }

    /**
     * Forwards the value to the stream.
     */
    public void SetReadTimeout(int timeout) throws ReaderException
    {
        bstream.Comm_SetReadTimeout(timeout);
    }

    public int GetReadTimeout()
    {
        return curReadTimeout;
    }

    public void CleaerBuffer() throws ReaderException {
        bstream.Comm_Clear();
    }

    public void Close() throws ReaderException {
        bstream.Comm_Close();
    }

    void Init(ReaderType.ReaderTypeE tp, Communication br) throws CommunicationException {
        if (!br.Comm_GetAddr().toLowerCase().contains("com")) {
            try {
                bstream = new NetPort(br.Comm_GetAddr());
            } catch (Exception ex) {
                throw new CommunicationException(ReaderException.ERROR.PARAMS_EORROR, ex.getMessage());
            }
            netset = true;
        } else{
            bstream = br;
            netset = false;
        }
    }



    /**
     * Applies 4500 ms write and read timeouts and 115200 baud before Comm_Open, so these settings
     * are in place when the port opens. An open failure is rethrown as PORT_OP_EORROR, keeping the
     * original info text.
     */
    public void Open() throws ReaderException {
        bstream.Comm_SetWriteTimeout(4500);
        bstream.Comm_SetReadTimeout(4500);
        bstream.Comm_SetBaudRate(115200);

        try {
            bstream.Comm_Open();
        } catch (ReaderException ex) {
            throw new ReaderException(ReaderException.ERROR.PORT_OP_EORROR, ex.GetInfo());
        }
    }

    /**
     * Runs over the length and command bytes (indexes 1 and 2) and then, only when the length byte
     * is non-zero, over data.length - 5 payload bytes starting at index 3. This leaves out the
     * header and the two trailing CRC slots. Example: a frame with a 3-byte payload is 8 bytes
     * long, so the loop covers indexes 3 to 5. A 5-byte frame with length 0 covers only bytes 1
     * and 2. The result is high byte first.
     */
    private byte[] calcCRC(byte[] data) {
        byte[] bytes = new byte[2];
        short crc = (short) 0xFFFF;

        crc = calcCRC8(crc, data[1]);
        crc = calcCRC8(crc, data[2]);

        if (data[1] != 0x00) {
            for (int i = 0; i < data.length - 5; i++) {
                crc = calcCRC8(crc, data[i + 3]);
            }
        }
        bytes[0] = (byte) ((crc & 0xFF00) >> 8);
        bytes[1] = (byte) (crc & 0xFF);
        return bytes;
    }

    /**
     * Takes a reply with its two CRC bytes already removed and covers every byte from index 1 to
     * the end. Example: a reply whose length byte is 1 is 7 bytes; the 5 bytes passed in cover
     * indexes 1 and 2, then 3 and 4.
     */
    private byte[] calcReturnCRC(byte[] data) {
        byte[] bytes = new byte[2];
        short crc = (short) 0xFFFF;

        crc = calcCRC8(crc, data[1]);
        crc = calcCRC8(crc, data[2]);
        for (int i = 0; i < data.length - 3; i++) {
            crc = calcCRC8(crc, data[i + 3]);
        }

        bytes[0] = (byte) ((crc & 0xFF00) >> 8);
        bytes[1] = (byte) (crc & 0xFF);
        return bytes;
    }

    /**
     * Feeds the 8 bits of by, most significant first, through a 16-bit shift register. For each
     * bit it records the register's top bit, shifts left, adds the input bit at bit 0, and XORs
     * 0x1021 when the recorded top bit was 1. The final cast keeps only the low 16 bits, so bits
     * pushed past bit 15 drop out.
     */
    private short calcCRC8(short crc, byte by)
    {
        int crc_int = (int) crc;
        byte[] string = new byte[2];
        boolean[] crc_bit = new boolean[16];

        // by_mask walks 0x80, 0x40 … 0x01, so k counts the eight input bits in order.
        for (int k = 1, by_mask = 0x80; k <= 8; k++, by_mask >>= 1)
        {
            // The bit array is rebuilt from the current register on every pass, because the
            // previous pass changed crc_int.
            string[0] = (byte) ((crc_int & 0xFF00) >> 8);
            string[1] = (byte) (crc_int & 0xFF);

            for (int i = 0; i < 8; i++) {
                if (((string[0] >> i) & 1) == 1) {
                    crc_bit[i] = true;
                } else {
                    crc_bit[i] = false;
                }
            }

            for (int i = 8; i < 16; i++) {
                if (((string[1] >> i - 8) & 1) == 1) {
                    crc_bit[i] = true;
                } else {
                    crc_bit[i] = false;
                }
            }
            // After this reversal crc_bit[0] holds bit 7 of the high byte, which is bit 15 of the
            // register.
            for (int i = 0; i < 4; i++) {
                boolean index = crc_bit[i];
                crc_bit[i] = crc_bit[7 - i];
                crc_bit[7 - i] = index;
            }
            for (int i = 8; i < 12; i++) {
                boolean index = crc_bit[i];
                crc_bit[i] = crc_bit[11 + 12 - i];
                crc_bit[11 + 12 - i] = index;
            }

            // Taken before the shift, because the shift pushes bit 15 out of the 16-bit range.
            byte a15bit = (byte) (crc_bit[0] ? 1 : 0);
            crc_int <<= 1;
            if ((byte) (by & by_mask) != 0 )
            {
                crc_int += 1;
                crc_int = (short) crc_int;
            }
            if (a15bit != 0) {
                crc_int ^= 0x1021;
            }
        }
        return (short) crc_int;
    }

    /**
     * Treats value[0] as the high byte. Example: {0x01, 0x2C} gives 300. Throws PARAMS_EORROR
     * unless exactly two bytes are given.
     */
    private short ReverseToShort(byte[] value) throws OpFailedException {
        if (value.length != 2) {
            throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "ReverseToShort");
        }

        int temp = (value[0] & 0xff) << 8;
        temp |= (value[1] & 0xff);

        return (short) temp;
    }

    /**
     * Treats value[0] as the lowest byte. Example: {0x10, 0x27, 0x00, 0x00} gives 10000. Throws
     * unless exactly four bytes are given.
     */
    private int ReverseToInt(byte[] value) throws OpFailedException {
        if (value.length != 4) {
            throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "ReverseToInt");
        }
        int temp = ((int) (value[3] & 0xff)) << 24;
        temp |= (value[2] & 0xff) << 16;
        temp |= (value[1] & 0xff) << 8;
        temp |= (value[0] & 0xff);

        return temp;
    }

    /**
     * Boxes each byte so the array can pass through Arrays.asList into the Object lists that the
     * To_CmdData methods build.
     */
    private Byte[] Get_ByteArrary(byte[] data) {
        int len = data.length;
        Byte[] bytes = new Byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (Byte) data[i];
        }
        return bytes;
    }

    /**
     * Sends a payload-less command: a 5-byte frame with length 0 and the code in byte 2. If the
     * exchange fails with a CommunicationException whose info is "need_reset", the code makes up
     * to two attempts. Each attempt writes a fixed 5-byte frame, reads a 7-byte reply at a 1500 ms
     * read timeout, then restores the saved timeout. After those attempts the original exception
     * is thrown.
     */
    public byte[] Build_ToOp_Cmds(R902CmdCodeE cmd) throws ReaderException {
        byte[] cmds = new byte[5];

        cmds[0] = HeaderCode;
        cmds[1] = 0x00;
        cmds[2] = (byte) cmd.value;
        byte[] crc = calcCRC(cmds);
        cmds[3] = crc[0];
        cmds[4] = crc[1];
        try
        {
            return SendAndRecvSlMsg(cmds);
        } catch (CommunicationException comerr) {
            if (comerr.GetInfo() == "need_reset") {
                byte[] reset;
                // Saves the timeout so every exit from the recovery loop can pass it back to
                // SetReadTimeout.
                int curtime = GetReadTimeout(), tries = 0;
                SetReadTimeout(1500);
                do {
                    tries++;
                    try
                    {
                        reset = new byte[]{(byte) 0xAA, (byte) 0x00,
                                (byte) 0x45, (byte) 0x1D, (byte) 0x4A};
                        bstream.Comm_Write(reset, 0, reset.length);
                        reset = new byte[7];

                        bstream.Comm_Read(reset, 0, reset.length);
                        SetReadTimeout(curtime);
                        // A zero byte 4 rethrows the original error. Since that is a
                        // CommunicationException, the catch below handles it and decides whether
                        // the loop runs again.
                        if (reset[4] == 0x00) {
                            throw comerr;
                        } else {
                            SetReadTimeout(curtime);
                            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "LAST_CMD_COMUNICATION");
                        }
                    } catch (CommunicationException rts) {
                        CleaerBuffer();
                        if (rts.GetInfo() != "need_reset") {
                            SetReadTimeout(curtime);
                            throw rts;
                        }
                    }
                } while (tries < 2);
            }
            throw comerr;
        }
    }

    /**
     * Same as the payload-less overload, but the payload goes at index 3 and its length, cast to a
     * byte, goes in byte 1. Example: a 2-byte payload gives the 7-byte frame [AA, 02, code, d0,
     * d1, crcHi, crcLo]. The recovery path on a "need_reset" error also works the same way.
     */
    public byte[] Build_ToOp_Cmds(R902CmdCodeE cmd, byte[] data) throws ReaderException {
        byte[] cmds = new byte[data.length + 5];

        cmds[0] = HeaderCode;
        cmds[1] = (byte) data.length;
        cmds[2] = (byte) cmd.value;
        for (int i = 0; i < data.length; i++) {
            cmds[i + 3] = data[i];
        }
        byte[] crc = calcCRC(cmds);
        cmds[cmds.length - 2] = crc[0];
        cmds[cmds.length - 1] = crc[1];
        try
        {
            return SendAndRecvSlMsg(cmds);
        } catch (CommunicationException comerr) {
            if (comerr.GetInfo() == "need_reset") {
                byte[] reset;
                int curtime = GetReadTimeout(), tries = 0;
                SetReadTimeout(1500);
                do {
                    tries++;
                    try
                    {
                        reset = new byte[]{(byte) 0xAA, (byte) 0x00,
                                (byte) 0x45, (byte) 0x1D, (byte) 0x4A};
                        bstream.Comm_Write(reset, 0, reset.length);
                        reset = new byte[7];
                        bstream.Comm_Read(reset, 0, reset.length);
                        SetReadTimeout(curtime);
                        if (reset[4] == 0x00) {
                            throw comerr;
                        } else {
                            SetReadTimeout(curtime);
                            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "pos!=0xaa");
                        }
                    } catch (CommunicationException rts) {
                        CleaerBuffer();
                        if (rts.GetInfo() != "need_reset") {
                            SetReadTimeout(curtime);
                            throw rts;
                        }
                    }
                } while (tries < 2);
            }
            throw comerr;
        }
    }

    /**
     * Writes the frame and reads the reply for its command code. On a ReaderException whose info
     * is "pos!=0xaa" it waits 1500 ms, clears the stream, resends the same frame once and reads
     * again; a second failure propagates. Errors during that resend write are printed and the read
     * still runs; any other ReaderException is rethrown unchanged.
     */
    private byte[] SendAndRecvSlMsg(byte[] cmd) throws ReaderException {
        try {
            byte[] temp;
            bstream.Comm_Write(cmd, 0, cmd.length);
            temp = getResp_Max(cmd[2]);
            return temp;
        } catch (ReaderException e) {
            if (e.GetInfo() == "pos!=0xaa") {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    bstream.Comm_Clear();
                    bstream.Comm_Write(cmd, 0, cmd.length);
                } catch (ReaderException e1) {
                    e1.printStackTrace();
                }
                return getResp_Max(cmd[2]);
            } else {
                throw e;
            }
        }
    }

    /**
     * Reads the first 4 bytes (header, length, command, status), checks the header and that the
     * command echoes cmd, then reads the rest. That is length + 2 bytes (data plus CRC), or length
     * * 4 + 2 for ReadFlash. Example: length byte 3 gives 5 more bytes, so the copied frame is 3 +
     * 6 = 9 bytes. Each failure path waits 1500 ms and clears the stream before throwing, which
     * drops whatever is left of the bad frame so it is not read as the next reply.
     */
    private byte[] getResp_pos4(byte cmd) throws ReaderException {
        bstream.Comm_Read(CmdBuf, 0, 4);

        if (CmdBuf[0] == HeaderCode) {
            if (CmdBuf[2] == cmd) {
                if (CmdBuf[2] == R902CmdCodeE.ReadFlash.value) {
                    bstream.Comm_Read(CmdBuf, 4, CmdBuf[1] * 4 + 2);
                } else {
                    bstream.Comm_Read(CmdBuf, 4, CmdBuf[1] + 2);
                }
                byte[] _respMsg = new byte[CmdBuf[1] + 6];
                System.arraycopy(CmdBuf, 0, _respMsg, 0, _respMsg.length);
                byte[] _msgCRCData = new byte[_respMsg.length - 2];
                System.arraycopy(_respMsg, 0, _msgCRCData, 0, _msgCRCData.length);
                byte[] _crc = calcReturnCRC(_msgCRCData);
                // The two trailing reply bytes must equal the CRC computed over everything before
                // them. getError then throws for any status other than OK, so a frame returned
                // here always has status 0x00.
                if (Functional.bytes_Short16(_respMsg, _msgCRCData.length) == Functional.bytes_Short16(_crc, 0)) {
                    getError(_respMsg);
                    return _respMsg;
                } else {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    bstream.Comm_Clear();
                    throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "msg_crc");
                }
            } else {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bstream.Comm_Clear();
                throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "opcode");
            }
        } else {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bstream.Comm_Clear();
            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "pos!=0xaa");
        }
    }

    /**
     * Parses the frame held in CmdBuf. Masking the length byte with 0xFF allows payloads of 0 to
     * 255 bytes, and the frame is length + 6 bytes long. The CRC and status checks match
     * getResp_pos4: a CRC mismatch waits 1500 ms, clears the stream and throws "msg_crc".
     */
    private byte[] getResp_Max(byte cmd) throws ReaderException {
        bstream.Comm_Read(CmdBuf, 0, 0);

        byte[] _respMsg = new byte[(int) (CmdBuf[1] & 0xFF) + 6];
        System.arraycopy(CmdBuf, 0, _respMsg, 0, _respMsg.length);
        byte[] _msgCRCData = new byte[_respMsg.length - 2];
        System.arraycopy(_respMsg, 0, _msgCRCData, 0, _msgCRCData.length);
        byte[] _crc = calcReturnCRC(_msgCRCData);
        if (Functional.bytes_Short16(_respMsg, _msgCRCData.length) == Functional.bytes_Short16(_crc, 0)) {
            getError(_respMsg);
            return _respMsg;
        } else {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bstream.Comm_Clear();
            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "msg_crc");
        }
    }

    /**
     * Every element must be a non-null Byte, or the unboxing fails with a ClassCastException or
     * NullPointerException. The To_CmdData builders rely on this, so they only add boxed bytes to
     * their lists.
     */
    public static byte[] CollectionTobyteArray(List list) {
        Iterator<Byte> iterator = list.iterator();
        byte[] byteArray = new byte[list.size()];
        int i = 0;
        while (iterator.hasNext()) {
            byteArray[i] = iterator.next().byteValue();
            i = i + 1;
        }
        return byteArray;
    }

    /**
     * Same contract as CollectionTobyteArray, but for Integer elements.
     */
    public static int[] CollectionTointArray(List list) {
        Iterator<Integer> iterator = list.iterator();
        int[] intArray = new int[list.size()];
        int i = 0;
        while (iterator.hasNext()) {
            intArray[i] = iterator.next().intValue();
            i = i + 1;
        }
        return intArray;
    }

    /**
     * Returns only for status OK and throws in every other case. ReadFlash and WriteFlash replies
     * use their own status tables and other commands use StatusE. An unknown status gives
     * PARAMS_EORROR for ReadFlash and UNDEFINE_EORROR otherwise. Example: status 0x22 on a
     * non-flash command maps to TAG_LOCKED and throws TAG_EORROR.
     */
    private void getError(byte[] data) throws ReaderException {
        byte status = data[3];
        byte len = data[1];
        byte cmd = data[2];
        // The status is used unmasked here, so only 0x00 matches OK; 0xFF reads as -1 and finds no
        // entry.
        if (StatusE.getEnumItem((int) status) == StatusE.OK) {
            return;
        }
        if (R902CmdCodeE.getEnumItem((int) cmd) == R902CmdCodeE.ReadFlash) {
            if (RFLASH_StatusE.getEnumItem((int) status) == null) throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, status);
            switch (RFLASH_StatusE.getEnumItem((int) status)) {
                case ADDRESS_ERROR:
                    throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, status);
                case READLENGTH_ERROR:
                    throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, status);
                default:
                    throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, status);
            }
        } else if (R902CmdCodeE.getEnumItem((int) cmd) == R902CmdCodeE.WriteFlash) {
            if (WFLASH_StatusE.getEnumItem((int) status) == null) throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, status);
            switch (WFLASH_StatusE.getEnumItem((int) status)) {
                case ADDRESS_ERROR:
                    throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, status);
                case COMMAND_ERROR:
                    throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, status);
                case WFLASH_ERROR:
                    throw new HardwareAlertException(ReaderException.ERROR.OPFAILED_EORROR, status);
                default:
                    throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, status);
            }
        } else {
            // Masking to 0..255 lets 0xFF, read as -1, find HIGH_RETURN, which throws
            // HardwareAlertException.
            if (StatusE.getEnumItem((int) (status & 0x000000FF)) == null) throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, status);
            switch (StatusE.getEnumItem((int) (status & 0x000000FF))) {
                case HIGH_RETURN:
                    throw new HardwareAlertException(ReaderException.ERROR.HARDWAREALERT_EORROR, status);
                case NO_TAG_FOUND:
                    throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR, status);
                case OPTION_ERROR:
                    throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, status);
                case TAG_UNSPPORTED_OR_POWER_LOW:
                    throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR, status);
                case OVER_MEMORY_OR_PC_ERROR:
                    throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR, status);
                case TAG_LOCKED:
                    throw new OpFailedException(ReaderException.ERROR.TAG_EORROR, status);
                case PASSWORD_ERROR_OR_TAG_NO_RESPONE:
                    throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR, status);
                case OPFAILED:
                    throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR, status);
                case ONLY_WRITED_PC:
                    throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR, status);
                default:
                    throw new OpFailedException(ReaderException.ERROR.UNDEFINE_EORROR, status);
            }
        }
    }

    /**
     * Writes a fixed 5-byte query frame straight to the stream, without Build_ToOp_Cmds or any
     * reply CRC check, and reads exactly 25 bytes. Byte 3 must be 0. The reply holds IP at 4..7,
     * subnet at 8..11, gateway at 12..15, MAC at 16..21 and port at 22..23. Each address is
     * rendered as dot-separated unsigned decimals, the MAC included.
     */
    public ReaderIpInfo GetUrlAddr() throws ReaderException {
        byte[] info = new byte[]{(byte) 0xaa, (byte) 0x00, (byte) 0x18, (byte) 0x1d, (byte) 0x17};
        bstream.Comm_Write(info, 0, info.length);
        info = new byte[25];
        bstream.Comm_Read(info, 0, info.length);
        if (info[3] != 0) {
            throw new OpFailedException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "index 3 not 0");
        } else {
            String ip = "", mac = "", subnet = "", gateway = "";
            for (int i = 0; i < 4; i++) {
                ip += (int) (info[i + 4] & 0xff);
                ip += ".";
            }
            ip = ip.substring(0, ip.length() - 1);
            for (int i = 0; i < 4; i++) {
                subnet += (int) (info[i + 8] & 0xff);
                subnet += ".";
            }
            subnet = subnet.substring(0, subnet.length() - 1);
            for (int i = 0; i < 4; i++) {
                gateway += (int) (info[i + 12] & 0xff);
                gateway += ".";
            }
            gateway = gateway.substring(0, gateway.length() - 1);
            for (int i = 0; i < 6; i++) {
                mac += (int) (info[i + 16] & 0xff);
                mac += ".";
            }
            mac = mac.substring(0, mac.length() - 1);
            // Big-endian: bytes 0x1F, 0x90 give 31 * 256 + 144 = 8080.
            int port = (int) (info[22] & 0xff) * 256 + (info[23] & 0xff);
            return new ReaderIpInfo(ip, mac, subnet, gateway, port);
        }
    }

    /**
     * Builds a 25-byte frame: header, length 0x14, code, IP at 3..6, subnet at 7..10, gateway at
     * 11..14, MAC at 15..20, port at 21..22, CRC at 23..24. Every address must be dot-separated
     * decimals, with six parts for the MAC, the format GetUrlAddr produces. Too few parts throw
     * ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException. No reply is
     * read; the method just waits 4 s after writing.
     */
    public void SetUrlAddr(ReaderIpInfo info) throws ReaderException {
        byte[] data = new byte[25];
        data[0] = (byte) 0xAA;
        data[1] = (byte) 0x14;
        data[2] = (byte) 0x17;
        String[] temp = info.IP().split("\\.");

        byte[] ip = new byte[]{(byte) Integer.parseInt(temp[0]), (byte) Integer.parseInt(temp[1]), (byte) Integer.parseInt(temp[2]), (byte) Integer.parseInt(temp[3])};
        System.arraycopy(ip, 0, data, 3, ip.length);

        temp = info.Subnet().split("\\.");
        ip = new byte[]{(byte) Integer.parseInt(temp[0]), (byte) Integer.parseInt(temp[1]), (byte) Integer.parseInt(temp[2]), (byte) Integer.parseInt(temp[3])};
        System.arraycopy(ip, 0, data, 7, ip.length);

        temp = info.GateWay().split("\\.");
        ip = new byte[]{(byte) Integer.parseInt(temp[0]), (byte) Integer.parseInt(temp[1]), (byte) Integer.parseInt(temp[2]), (byte) Integer.parseInt(temp[3])};
        System.arraycopy(ip, 0, data, 11, ip.length);

        temp = info.Mac().split("\\.");
        ip = new byte[]{(byte) Integer.parseInt(temp[0]), (byte) Integer.parseInt(temp[1]), (byte) Integer.parseInt(temp[2]), (byte) Integer.parseInt(temp[3]), (byte) Integer.parseInt(temp[4]), (byte) Integer.parseInt(temp[5])};
        System.arraycopy(ip, 0, data, 15, ip.length);

        byte[] port = Functional.Int_To_bytes(info.Port());
        // The low two bytes of the big-endian Functional.Int_To_bytes result hold the port.
        System.arraycopy(port, 2, data, 21, 2);

        // With length byte 0x14 (20), calcCRC loops data.length - 5 = 20 times over indexes 3..22,
        // so it covers every address and port byte.
        byte[] crc = calcCRC(data);
        System.arraycopy(crc, 0, data, 23, 2);

        bstream.Comm_Write(data, 0, 25);
        try
        {
            // An interrupt during the wait is printed and the method returns normally.
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Big-endian: 0x10A000 gives {0x00, 0x10, 0xA0, 0x00}. The flash helpers reverse this result
     * when they need the low byte first.
     */
    private byte[] IntToByteArray(int value) {
        byte[] ret = new byte[4];
        ret[0] = (byte) ((value >> 24) & 0xFF);
        ret[1] = (byte) ((value >> 16) & 0xFF);
        ret[2] = (byte) ((value >> 8) & 0xFF);
        ret[3] = (byte) (value & 0xFF);

        return ret;
    }

    /**
     * These bit values match the bits Sign_MetaH tests: 0x8 frequency, 0x4 antenna, 0x2 RSSI, 0x1
     * read count.
     */
    public enum MetadataFlagE {
        MetadataFlag_TagReadCount(0x0001),
        MetadataFlag_RSSI(0x0002),
        MetadataFlag_AntenaID(0x0004),
        MetadataFlag_Frequency(0x0008),;

        int value;

        MetadataFlagE(int value) {
            this.value = value;
        }
    }

    /**
     * value is ORed into the option byte by the five-argument R902InventorySendData constructor,
     * so Single sets bit 0x10 and Mulit adds nothing.
     */
    public enum InventoryWay {
        Single(0x10),
        Mulit(0x00);

        int value;

        InventoryWay(int _value) {
            value = _value;
        }
    }

    public enum SaveDiskWayE {
        LessTags(0x00),
        MoreTags(0x01);

        int value;

        SaveDiskWayE(int _value) {
            value = _value;
        }
    }

    /**
     * ORed into the option byte by the write constructors of R902OpSendData; BlockWrite sets the
     * top bit 0x80.
     */
    public enum WriteWayE {
        WordWrite(0x00),
        BlockWrite(0x80);

        int value;

        WriteWayE(int _value) {
            value = _value;
        }
    }

    /**
     * value fills the low bits of the option byte. NoFilterBank also makes R902Filter.To_CmdData
     * return an empty payload.
     */
    public enum FilterBankE {
        NoFilterBank(0x00),
        TagIDFilterBank(0x01),
        TIDFilterBank(0x02),
        USERFilterBank(0x03),
        EPCFilterBank(0x04);

        int value;

        FilterBankE(int _value) {
            value = _value;
        }

    }

    /**
     * Splits the password into four bytes, high first: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
     */
    public class R902PassWord {
        int upwd;
        byte[] password;

        public byte[] PassWord() {
            return password;
        }

        public R902PassWord(int upwd) {
            this.upwd = upwd;
            password = new byte[4];
            password[0] = (byte) ((upwd & 0xFF000000) >> 24);
            password[1] = (byte) ((upwd & 0x00FF0000) >> 16);
            password[2] = (byte) ((upwd & 0x0000FF00) >> 8);
            password[3] = (byte) (upwd & 0x000000FF);
        }

    }

    /**
     * Splits a tag block laid out as PC (2 bytes), EPC (epcdatalength - 4 bytes) and CRC (2
     * bytes), and optionally decodes the metadata that came with it.
     */
    public class R902Taginfo {
        R902TagMeta r902tm = new R902TagMeta();
        byte[] tagidbyte;
        int tagidlength;
        byte[] tagcrcbyte;
        /**
         * Big-endian, like PC(): bytes {0xAB, 0xCD} give the short 0xABCD.
         */
        public short CRC() {
            int temp = (tagcrcbyte[0] & 0xff) << 8;
            temp |= (tagcrcbyte[1] & 0xff);
            return (short) temp;
        }

        byte[] pcbyte;
        public short PC() {
            int temp = (pcbyte[0] & 0xff) << 8;
            temp |= (pcbyte[1] & 0xff);
            return (short) temp;
        }

        int tagreadcount;
        int frequcency;

        public int Frequency() {
            return frequcency;
        }

        public int AntennaId() {
            return r902tm.antennaid;
        }

        public int Rssi() {
            return r902tm.rssi;
        }

        public int EPCLength() {
            return tagidlength;
        }

        public byte[] EPC() {
            return tagidbyte;
        }

        public int TagReadCount() {
            return tagreadcount;
        }

        /**
         * Example: a 16-byte block gives PC at 0..1, a 12-byte EPC at 2..13 and CRC at 14..15.
         * epcdatalength must be at least 4 and data must hold that many bytes, or the array work
         * throws.
         */
        public R902Taginfo(byte[] data, int epcdatalength) {
            tagidlength = epcdatalength - 4;

            pcbyte = new byte[2];
            System.arraycopy(data, 0, pcbyte, 0, pcbyte.length);
            tagidbyte = new byte[tagidlength];
            System.arraycopy(data, 2, tagidbyte, 0, tagidbyte.length);
            tagcrcbyte = new byte[2];
            System.arraycopy(data, 2 + tagidlength, tagcrcbyte, 0, tagcrcbyte.length);
        }

        /**
         * Reads metadata fields in a fixed order, each only if its flag is set: read count (2
         * bytes, high first), RSSI (1), antenna (1), frequency (4, via ReverseToInt, low byte
         * first). Example: flags 0x0006 put RSSI at index 0 and antenna at index 1.
         */
        public R902Taginfo(byte[] data, int epcdatalength, byte[] metadata, R902MetadataFlag r902metaflag) throws OpFailedException {
            tagidlength = epcdatalength - 4;

            pcbyte = new byte[2];
            System.arraycopy(data, 0, pcbyte, 0, pcbyte.length);
            tagidbyte = new byte[tagidlength];
            System.arraycopy(data, 2, tagidbyte, 0, tagidbyte.length);
            tagcrcbyte = new byte[2];
            System.arraycopy(data, 2 + tagidlength, tagcrcbyte, 0, tagcrcbyte.length);

            int index = 0;
            if (r902metaflag.TagReadDataCount()) {
                r902tm.tagreadcountbyte = new byte[2];
                System.arraycopy(metadata, index, r902tm.tagreadcountbyte, 0, r902tm.tagreadcountbyte.length);
                tagreadcount = ReverseToShort(r902tm.tagreadcountbyte);
                index += r902tm.tagreadcountbyte.length;
            }
            if (r902metaflag.Rssi()) {
                r902tm.rssi = metadata[index];
                index += 1;
            }
            if (r902metaflag.AntennaID()) {
                r902tm.antennaid = metadata[index];
                index += 1;
            }

            if (r902metaflag.Frequency()) {
                r902tm.frequencybyte = new byte[4];
                System.arraycopy(metadata, index, r902tm.frequencybyte, 0, r902tm.frequencybyte.length);
                frequcency = ReverseToInt(r902tm.frequencybyte);
            }
        }
    }

    /**
     * Decodes a metadata flag word into per-field booleans and the total metadata byte length that
     * the reply parsers use to size their copies.
     */
    public class R902MetadataFlag {
        int metadatalength;
        public int MetaDataLenth() {
            return metadatalength;
        }

        boolean tagreadcount;
        public boolean TagReadDataCount() {
            return tagreadcount;
        }

        boolean rssi;
        public boolean Rssi() {
            return rssi;
        }

        boolean antenaid;
        public boolean AntennaID() {
            return antenaid;
        }

        boolean frequency;
        public boolean Frequency() {
            return frequency;
        }

        int metadataflag;
        /**
         * Tests bit 8 >> i on each pass: 0x8 is frequency (4 bytes), 0x4 antenna (1), 0x2 RSSI (1)
         * and 0x1 read count (2). Bits above 0x8 are ignored. Example: 0x000F gives metadatalength
         * 8, and 0x0006 gives 2.
         */
        private void Sign_MetaH() {
            metadatalength = 0;
            int index;
            for (int i = 0; i < 4; i++) {
                index = (8 >> i) & (metadataflag);
                switch (i) {
                    case 0:
                        if (index > 0) {
                            frequency = true;
                            metadatalength += 4;
                        } else {
                            frequency = false;
                        }
                        break;
                    case 1:
                        if (index > 0) {
                            antenaid = true;
                            metadatalength += 1;
                        } else {
                            antenaid = false;
                        }
                        break;
                    case 2:
                        if (index > 0) {
                            rssi = true;
                            metadatalength += 1;
                        } else {
                            rssi = false;
                        }
                        break;
                    case 3:
                        if (index > 0) {
                            tagreadcount = true;
                            metadatalength += 2;
                        } else {
                            tagreadcount = false;
                        }
                        break;
                }
            }
        }

        public R902MetadataFlag(int metadataflag) {
            this.metadataflag = metadataflag;
            Sign_MetaH();
        }

        /**
         * The flag arrives as two bytes, high first; any other length throws.
         */
        public R902MetadataFlag(byte[] data) throws OpFailedException {
            metadataflag = ReverseToShort(data);
            Sign_MetaH();
        }

        /**
         * Two bytes, high first, the inverse of the byte-array constructor: 0x000F gives {0x00,
         * 0x0F}.
         */
        public byte[] To_CmdData() {
            byte[] cmddata = new byte[2];
            cmddata[1] = (byte) (metadataflag & 0xff);
            cmddata[0] = (byte) ((metadataflag & 0xff00) >> 8);

            return cmddata;
        }

        public Byte[] To_CmdData_Byte() {
            byte[] data = To_CmdData();
            Byte[] cmddata = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                cmddata[i] = (Byte) data[i];
            }
            return cmddata;
        }
    }

    public class R902Filter {
        FilterBankE fbank;
        public FilterBankE FBank() {
            return fbank;
        }

        int startaddr;
        int selectdatalength;
        byte[] selectdata;

        /**
         * Defaults to TagIDFilterBank at start address 0x20.
         */
        public R902Filter(byte[] selectdata, int selectdatalength) {
            fbank = FilterBankE.TagIDFilterBank;
            startaddr = 0x20;
            this.selectdata = selectdata;
            this.selectdatalength = selectdatalength;
        }

        public R902Filter(FilterBankE fbank, int startaddr, byte[] selectdata, int selectdatalength) {
            this.fbank = fbank;
            this.startaddr = startaddr;
            this.selectdata = selectdata;
            this.selectdatalength = selectdatalength;
        }

        /**
         * A null filter gives NoFilterBank and leaves the address, length and data unset. Inverted
         * filters and the RESERVED bank are rejected with PARAMS_EORROR.
         */
        public R902Filter(Gen2.Gen2TagFilter gen2TagFilter) throws OpFailedException {
            if (gen2TagFilter == null) {
                fbank = FilterBankE.NoFilterBank;
            } else {
                if (gen2TagFilter.invert) {
                    throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "invert unsupported");
                }

                switch ((Gen2.MemBankE) gen2TagFilter.GetAttribe()) {
                    case EPC:
                        fbank = FilterBankE.EPCFilterBank;
                        break;
                    case TID:
                        fbank = FilterBankE.TIDFilterBank;
                        break;
                    case USER:
                        fbank = FilterBankE.USERFilterBank;
                        break;
                    case RESERVED:
                        throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "RESERVED unsupported");
                    default:
                        break;
                }

                startaddr = gen2TagFilter.Filteraddress();
                selectdatalength = gen2TagFilter.Filterlength();
                selectdata = gen2TagFilter.FilterData();
            }
        }

        /**
         * NoFilterBank maps to null. TagIDFilterBank has no case of its own, so it keeps the
         * starting EPC bank.
         */
        public Gen2.Gen2TagFilter To_ModuleTech_Type() {
            Gen2.MemBankE fbk = Gen2.MemBankE.EPC;
            switch (fbank) {
                case EPCFilterBank:
                    fbk = Gen2.MemBankE.EPC;
                    break;
                case TIDFilterBank:
                    fbk = Gen2.MemBankE.TID;
                    break;
                case USERFilterBank:
                    fbk = Gen2.MemBankE.USER;
                    break;
                case NoFilterBank:
                    return null;
            }
            return new Gen2.Gen2TagFilter(fbk, startaddr, selectdata, selectdatalength);
        }

        /**
         * Payload: start address as 4 bytes (high first), the bit length as one byte, then
         * ceil(bits / 8) data bytes, and at least one data byte. Example: 96 bits give 12 data
         * bytes and a 17-byte payload; 10 bits give 2 data bytes; 0 bits give 1. It throws when
         * selectdata is shorter than that byte count.
         */
        public byte[] To_CmdData() throws OpFailedException {
            if (fbank == FilterBankE.NoFilterBank) return new byte[0];

            byte[] cmddata;
            int len = selectdatalength % 8;
            len = selectdatalength / 8 + (len == 0 ? 0 : 1);
            if (len == 0) len++;
            if (selectdata.length < len) throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "filter data lengh error");
            cmddata = new byte[len + 5];

            cmddata[0] = (byte) ((startaddr & 0xFF000000) >> 24);
            cmddata[1] = (byte) ((startaddr & 0x00FF0000) >> 16);
            cmddata[2] = (byte) ((startaddr & 0x0000FF00) >> 8);
            cmddata[3] = (byte) (startaddr & 0x000000FF);
            cmddata[4] = (byte) selectdatalength;

            for (int i = 0; i < len; i++) {
                cmddata[5 + i] = selectdata[i];
            }
            return cmddata;
        }
    }

    /**
     * Holds inventory request settings and serializes them into the payload for an inventory
     * command.
     */
    public class R902InventorySendData {
        int option;
        short antflag;
        int timeout;
        R902MetadataFlag r902metaflag;
        R902Filter r902filter;

        /**
         * Without a filter the option byte is NoFilterBank's value 0; with one it is that filter's
         * bank value.
         */
        public R902InventorySendData(int timeout, R902Filter r902filter, R902MetadataFlag r902metaflag) {
            this.timeout = timeout;
            if (r902filter==null)
            {
                option = (byte) (FilterBankE.NoFilterBank.value);
            }else{
                option = (byte) (r902filter.FBank().value);
            }
            this.r902filter = r902filter;
            this.r902metaflag = r902metaflag;
        }

        /**
         * The option byte combines the inventory way and the filter bank: Single (0x10) with
         * EPCFilterBank (0x04) gives 0x14.
         */
        public R902InventorySendData(int timeout, R902Filter r902filter, R902MetadataFlag r902metaflag, int antflag, InventoryWay it) {
            this.timeout = timeout;
            if (r902filter==null)
            {
                option = (byte) (it.value);
                option|=(byte)(FilterBankE.NoFilterBank.value);
            }else{
                option = (byte)(it.value);
                option|=(byte)(r902filter.FBank().value);
            }
            this.r902filter = r902filter;

            this.antflag = (short) antflag;
            this.r902metaflag = r902metaflag;
        }

        public R902InventorySendData(int timeout, R902Filter r902filter) {
            this.timeout = timeout;
            this.r902filter = r902filter;
            if (r902filter==null)
            {
                option = (byte) (FilterBankE.NoFilterBank.value);
            }else{
                option = (byte) (r902filter.FBank().value);
            }
            this.r902metaflag = null;
        }

        public R902InventorySendData(int timeout) {
            this.timeout = timeout;
            this.r902filter = null;
            this.r902metaflag = null;
            option = (byte) (FilterBankE.NoFilterBank.value);
        }

        /**
         * Payload: timeout as 2 bytes (high first), option, two zero bytes, then the 2-byte
         * metadata flag and the filter bytes, each only if present. Example: timeout 1000 with no
         * filter or metadata gives {0x03, 0xE8, 0x00, 0x00, 0x00}.
         */
        public byte[] To_CmdData() throws OpFailedException {
            List<Byte> cmddata_list = new ArrayList<Byte>();
            List<Object> cmddata_temp_list = new ArrayList<Object>();
            Byte[] data = new Byte[2];
            data[0] = (byte) ((this.timeout & 0xff00) >> 8);
            data[1] = (byte) (this.timeout & 0xff);
            cmddata_temp_list.addAll(Arrays.asList(data));
            cmddata_temp_list.add((byte) option);
            cmddata_temp_list.add((byte) 0x00);
            cmddata_temp_list.add((byte) 0x00);
            if (r902metaflag != null) {
                cmddata_temp_list.addAll((Arrays.asList(Get_ByteArrary(this.r902metaflag.To_CmdData()))));
            }
            if (this.r902filter != null) {
                cmddata_temp_list.addAll((Arrays.asList(Get_ByteArrary(this.r902filter.To_CmdData()))));
            }
            byte[] cmddata = new byte[cmddata_temp_list.size()];
            int i = 0;
            for (Object obj : cmddata_temp_list) {
                cmddata[i] = (byte) obj;
                i++;
            }

            return cmddata;
        }

        public Byte[] To_CmdData_Byte() throws OpFailedException {
            byte[] data = To_CmdData();
            Byte[] cmddata = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                cmddata[i] = (data[i]);
            }
            return cmddata;
        }
    }

    /**
     * Payload for fetching tags: the metadata flag as 2 bytes, high first, followed by one zero
     * byte.
     */
    public class R902FetTags {
        R902MetadataFlag r902metaflag;
        int option;

        public R902FetTags(int metaflag) {
            r902metaflag = new R902MetadataFlag(metaflag);
        }

        public byte[] To_CmdData() {
            List<Byte> cmddata_list = new ArrayList<Byte>();
            List<Object> cmddata_temp_list = new ArrayList<Object>();
            cmddata_temp_list.addAll(Arrays.asList(r902metaflag.To_CmdData_Byte()));
            cmddata_temp_list.add((byte) 0x00);
            byte[] cmddata = new byte[cmddata_temp_list.size()];
            int i = 0;
            for (Object obj : cmddata_temp_list) {
                cmddata[i] = (byte) obj;
                i++;
            }
            return cmddata;
        }

        public Byte[] To_CmdData_Byte() {
            byte[] data = To_CmdData();
            Byte[] cmddata = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                cmddata[i] = (Byte) (data[i]);
            }
            return cmddata;
        }
    }

    /**
     * Holds a list of frequencies for a frequency-setting payload.
     */
    public class R902Frequency {
        int[] frequency;

        public R902Frequency(int[] frequencys) {
            frequency = frequencys;
        }

        /**
         * Sorts the argument's array ascending, in place, by swapping whenever temp[i] < temp[j]
         * across all pairs. Example: {3, 1, 2} becomes {1, 3, 2} at i = 1 and {1, 2, 3} at i = 2.
         * Only the argument's array is changed, not this instance's.
         */
        public void Sort(R902Frequency r902Frequency) {
            int[] temp = r902Frequency.frequency;
            for (int i = 0; i < temp.length; i++) {
                for (int j = 0; j < temp.length; j++) {
                    if (temp[i] < temp[j]) {
                        int index = temp[i];
                        temp[i] = temp[j];
                        temp[j] = index;
                    }
                }
            }
            r902Frequency.frequency = temp;
        }

        /**
         * One count byte, then each frequency as 4 bytes, high first. Two frequencies give a
         * 9-byte payload, and the count byte limits the list to what fits in a byte.
         */
        public byte[] To_CmdData() {
            byte[] cmddata = new byte[1 + frequency.length * 4];
            cmddata[0] = (byte) frequency.length;
            for (int i = 0; i < frequency.length; i++) {
                cmddata[1 + i * 4] = (byte) ((frequency[i] & 0xFF000000) >> 24);
                cmddata[2 + i * 4] = (byte) ((frequency[i] & 0x00FF0000) >> 16);
                cmddata[3 + i * 4] = (byte) ((frequency[i] & 0x0000FF00) >> 8);
                cmddata[4 + i * 4] = (byte) ((frequency[i] & 0x000000FF));
            }
            return cmddata;
        }

        public Byte[] To_CmdData_Byte() {
            byte[] data = To_CmdData();
            Byte[] cmddata = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                cmddata[i] = (Byte) (data[i]);
            }
            return cmddata;
        }
    }

    public class R902Region {
        R902_RegionE lastregion;
        R902_RegionE region;

        public R902_RegionE Region() {
            return region;
        }

        private int[] Korea_Frequencys = new int[]{910700, 910850, 911000, 911150, 911300, 911450, 911600, 911750, 911900, 912050, 912200, 912350, 912500, 912650, 912800, 912950, 913100, 913250};
        private int[] EU_Frequencys = new int[]{865700, 866300, 866900, 867500};
        private int[] NA_Frequencys = new int[]{902750, 903250, 903750, 904250, 904750, 905250, 905750, 906250, 906750, 907250, 907750, 908250, 908750, 909250, 909750, 910250, 910750, 911250, 911750, 912250, 912750, 913250, 913750, 914250, 914750, 915250, 915750, 916250, 916750, 917250, 917750, 918250, 918750, 919250, 919750, 920250, 920750, 921250, 921750, 922250, 922750, 923250, 923750, 924250, 924750, 925250, 925750, 926250, 926750, 927250};
        private int[] China_Frequencys = new int[]{920625, 920875, 921125, 921375, 921625, 921875, 922125, 922375, 922625, 922875, 923125, 923375, 923625, 923875, 924125, 924375};
        int[] frequencys;

        /**
         * The four named regions return their fixed tables. Custom, or an unrecognized code that
         * left region null, returns the list parsed by the byte-array constructor; that list is
         * null if the object was built another way.
         */
        public int[] Frequencys() {
            if (region == null) return frequencys;
            switch (region) {
                case NA:
                    return NA_Frequencys;
                case Europe3:
                    return EU_Frequencys;
                case Korea:
                    return Korea_Frequencys;
                case China:
                    return China_Frequencys;
                default:
                    break;
            }
            return frequencys;
        }

        /**
         * A code missing from R902_RegionE leaves region null.
         */
        public R902Region(byte region) {
            this.region = R902_RegionE.getEnumItem((int) region);
        }

        public R902Region(Region.RegionE reg) throws OpFailedException {
            switch (reg) {
                case China:
                    region = R902_RegionE.China;
                    break;
                case Europe3:
                    region = R902_RegionE.Europe3;
                    break;
                case Korea:
                    region = R902_RegionE.Korea;
                    break;
                case NA:
                    region = R902_RegionE.NA;
                    break;
                default:
                    throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "R902Region Unsupported");
            }
        }

        /**
         * data[0] is the region code and data[1] the entry count, followed by that many 2-byte
         * values (high first), each multiplied by 50. Example: 0x48, 0x0D is 18445, which gives
         * 922250. The count is a signed byte, so only 1..127 produce entries; values of 0x8000 and
         * above turn negative through the short.
         */
        public R902Region(byte[] data) throws OpFailedException {
            region = R902_RegionE.getEnumItem((int) data[0]);
            if (data[1] > 0) {
                frequencys = new int[data[1]];
                byte[] temp = new byte[2];
                for (int i = 0; i < frequencys.length; i++) {
                    System.arraycopy(data, 2 + i * 2, temp, 0, 2);
                    frequencys[i] = 50 * (ReverseToShort(temp));
                }
            }
        }

        /**
         * Custom, or a null region, maps to Unknown.
         */
        public Region.RegionE To_ModuleTech_Type() {
            Region.RegionE reg = Region.RegionE.Unknown;
            if (region == null) return reg;
            switch (region) {
                case NA:
                    reg = Region.RegionE.NA;
                    break;
                case Europe3:
                    reg = Region.RegionE.Europe3;
                    break;
                case Korea:
                    reg = Region.RegionE.Korea;
                    break;
                case China:
                    reg = Region.RegionE.China;
                    break;
            }
            return reg;
        }

        /**
         * region must be set, or this throws a NullPointerException.
         */
        public byte[] To_CmdData() {
            byte[] cmddata = new byte[1];
            cmddata[0] = (byte) region.value;
            return cmddata;
        }

        public Byte[] To_CmdData_Byte() {
            byte[] data = To_CmdData();
            Byte[] cmddata = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                cmddata[i] = (Byte) data[i];
            }
            return cmddata;
        }
    }

    /**
     * Stores power in units of 100 in one byte: 3000 is stored as 30 and Power() gives back 3000.
     * 3050 is truncated to 30 and also comes back as 3000.
     */
    public class R902Power {
        int power;

        public int Power() {
            return power * 100;
        }

        public R902Power(int power) {
            this.power = (power / 100);
        }

        /**
         * Takes the raw byte from a reply unchanged; Power() still multiplies it by 100.
         */
        public R902Power(byte staticpower) {
            power = (int) staticpower;
        }

        public byte[] To_CmdData() {
            byte[] cmddata = new byte[1];
            cmddata[0] = (byte) power;
            return cmddata;
        }

        public Byte[] To_CmdData_Byte() {
            byte[] data = To_CmdData();
            Byte[] cmddata = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                cmddata[i] = (Byte) data[i];
            }
            return cmddata;
        }
    }

    public class R902AntsUse {
        int[] ants;

        public int[] Ants() {
            return ants.clone();
        }

        public R902AntsUse(int[] ants) {
            this.ants = ants;
        }

        /**
         * Bits of ants[1], lowest first, become antennas 1..8, and bits of ants[0] become 9..16.
         * Example: {0x01, 0x05} gives {1, 3, 9}. The sign-extending shift still tests each
         * original bit, so 0x80 correctly yields antenna 8.
         */
        public R902AntsUse(byte[] ants) {
            List<Integer> ansid = new ArrayList<Integer>();
            byte temp = ants[1];
            for (int i = 0; i < 8; i++) {
                if ((temp & 0x01) == 1) {
                    ansid.add(i + 1);
                }
                temp >>= 1;
            }
            temp = ants[0];
            for (int i = 0; i < 8; i++) {
                if ((temp & 0x01) == 1) {
                    ansid.add(i + 9);
                }
                temp >>= 1;
            }
            this.ants = CollectionTointArray(ansid);
        }

        /**
         * The inverse of the byte constructor: {1, 3, 9} gives {0x01, 0x05}. IDs outside 1..16 are
         * skipped without error.
         */
        public byte[] To_CmdData() {
            byte[] cmddata = new byte[2];
            for (int i = 0; i < ants.length; i++) {
                if (ants[i] >= 1 && ants[i] <= 8) {
                    cmddata[1] |= (byte) ((int) (1 << ants[i] - 1));
                } else if (ants[i] >= 9 && ants[i] <= 16) {
                    cmddata[0] |= (byte) ((int) (1 << ants[i] - 9));
                }
            }
            return cmddata;
        }
    }

    /**
     * Parses a multi-tag inventory reply into R902Taginfo entries.
     */
    public class R902TagsInvenInfo {
        R902MetadataFlag r902mf;
        boolean sendlast;

        public int Count() {
            return this.stag.length;
        }

        public boolean SendLast() {
            return sendlast;
        }

        R902Taginfo[] stag;

        /**
         * Layout: a 2-byte metadata flag, a "more follows" byte (non-zero sets sendlast), a tag
         * count byte, then per tag its metadata block, a 2-byte block length (high first) and the
         * block itself. Example: flag 0x0002 and count 1 give 1 RSSI byte, length 0x0010 and a
         * 16-byte PC+EPC+CRC block. Any parse error is rethrown as UNDEFINE_EORROR with the
         * original message.
         */
        public R902TagsInvenInfo(byte[] rawdata) throws ReaderException {
            try {
                byte[] temp = new byte[2];
                System.arraycopy(rawdata, 0, temp, 0, temp.length);
                r902mf = new R902MetadataFlag(temp);
                if (rawdata[2] == 0) {
                    sendlast = false;
                } else {
                    sendlast = true;
                }

                stag = new R902Taginfo[rawdata[3]];
                byte[] epc = null;
                byte[] metadata = null;
                if (stag.length > 0) {
                    int i, j = 4;
                    for (i = 0; i < stag.length; i++) {
                        metadata = new byte[r902mf.MetaDataLenth()];
                        System.arraycopy(rawdata, j, metadata, 0, metadata.length);
                        j += metadata.length;
                        temp = new byte[2];
                        System.arraycopy(rawdata, j, temp, 0, temp.length);
                        j += temp.length;
                        int epcdatalength = ReverseToShort(temp);
                        epc = new byte[epcdatalength];
                        System.arraycopy(rawdata, j, epc, 0, epc.length);
                        j += epc.length;
                        stag[i] = new R902Taginfo(epc, epcdatalength, metadata, r902mf);
                    }
                }
            } catch (Exception err) {
                throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR, err.getMessage());
            }
        }

        /**
         * Returns null rather than an empty array when the reply held no tags. Each entry is
         * stamped with the current time.
         */
        public TagReadData[] ToTagReadData() {
            TagReadData[] tagReadDatas = null;
            if (stag.length > 0) {
                tagReadDatas = new TagReadData[stag.length];
                for (int i = 0; i < stag.length; i++) {
                    tagReadDatas[i] = new TagReadData(stag[i].EPC(), stag[i].tagcrcbyte, stag[i].pcbyte, stag[i].AntennaId(), stag[i].TagReadCount(), stag[i].Rssi(), stag[i].Frequency(), new Date(), 0);
                }
            }
            return tagReadDatas;
        }
    }

    /**
     * Parses a single-tag reply: option byte, 2-byte antenna flag, then, only when option bit 0x10
     * is set, a 2-byte metadata flag and its metadata. Everything after that is one PC+EPC+CRC
     * block whose length is whatever remains.
     */
    public class R902SingleTagInvenInfo {
        byte option;
        short antflag;
        R902MetadataFlag r902mf;
        R902Taginfo stag;

        public R902SingleTagInvenInfo(byte[] rawdata) throws OpFailedException {
            option = rawdata[0];
            byte[] temp = new byte[2];
            System.arraycopy(rawdata, 1, temp, 0, temp.length);
            antflag = ReverseToShort(temp);

            int start = 0;

            if ((option & 0x10) > 0) {
                temp = new byte[2];
                System.arraycopy(rawdata, 3, temp, 0, temp.length);
                r902mf = new R902MetadataFlag(temp);
                start = 3 + 2;
                byte[] metadata = null;
                metadata = new byte[r902mf.MetaDataLenth()];
                System.arraycopy(rawdata, 5, metadata, 0, metadata.length);
                start += metadata.length;
                byte[] epc = new byte[rawdata.length - start];
                System.arraycopy(rawdata, start, epc, 0, epc.length);
                stag = new R902Taginfo(epc, epc.length, metadata, r902mf);
            } else {
                start = 3;
                byte[] epc = new byte[rawdata.length - start];
                System.arraycopy(rawdata, start, epc, 0, epc.length);
                stag = new R902Taginfo(epc, epc.length);
            }
        }

        /**
         * Returns null only when no tag was parsed; the timestamp is the time of this call.
         */
        public TagReadData ToTagReadData() {
            TagReadData tagReadData = null;
            if (stag != null) {
                tagReadData = new TagReadData(stag.EPC(), stag.tagcrcbyte, stag.pcbyte, stag.AntennaId(), stag.TagReadCount(), stag.Rssi(), stag.Frequency(), new Date(), 0);
            }
            return tagReadData;
        }
    }

    /**
     * Holds raw metadata fields as they came off the wire; the parsers convert them into numbers.
     */
    public class R902TagMeta {
        public byte antennaid;
        public byte rssi;
        public byte[] frequencybyte;
        public byte[] tagreadcountbyte;

        public R902TagMeta(byte[] frequencybyte, byte[] tagreadcountbyte, byte rssi, byte antennaid) {
            this.frequencybyte = frequencybyte;
            this.tagreadcountbyte = tagreadcountbyte;
            this.rssi = rssi;
            this.antennaid = antennaid;
        }

        public R902TagMeta() {

        }
    }

    /**
     * Parses the reply to a tag memory read.
     */
    public class R902ReadMemOpRevData {
        R902TagMeta r902tm = new R902TagMeta();
        public boolean SendEnd()
        {
            return sendend;
        }

        boolean sendend;

        int option;

        short antflag;

        R902MetadataFlag r902mf;
        byte[] metadata;
        int frequency;
        byte[] bufstate;

        byte[] readata;

        public byte[] ReadData() {
            return readata;
        }

        /**
         * Packs the read bytes into shorts, high byte first; the loop steps two bytes at a time
         * because of the extra i++. With an odd count the last short has its byte in the high
         * half. Example: {0x12, 0x34, 0x56} gives {0x1234, 0x5600}.
         */
        public short[] To_UReadData()
        {
            short[] data = null;
            int index;
            if (readata.length % 2 != 0) {
                index = 1;
            } else {
                index = 0;
            }
            data = new short[readata.length / 2 + index];

            for (int i = 0; i < readata.length; i++) {
                data[i / 2] = (short) ((readata[i] & 0xff));
                data[i / 2] <<= 8;
                if (i < readata.length - 1) {
                    data[i / 2] |= (short) ((readata[i + 1] & 0xff));
                }
                i++;
            }
            return data;
        }

        /**
         * Layout: 2 buffer-state bytes (first byte 0xFF sets sendend), option, a 2-byte antenna
         * flag, an optional metadata flag plus metadata when option bit 0x10 is set, and then the
         * read data. The raw and data bytes are also dumped as hex to standard output. Errors are
         * printed and rethrown as UNDEFINE_EORROR.
         */
        public R902ReadMemOpRevData(byte[] rawdata) throws ReaderException {
            byte[] temp = null;
            try {
                System.out.println("Revd:");

                String xx = "";
                for (int i = 0; i < rawdata.length; i++) {
                    xx = xx + Functional.byte_HexString(rawdata[i]) + " ";
                }
                System.out.println(xx);

                int index = 0;
                bufstate = new byte[2];
                System.arraycopy(rawdata, index, bufstate, 0, bufstate.length);
                if ((bufstate[0] & 0xff) == 0xff) {
                    sendend = true;
                } else {
                    sendend = false;
                }
                index += bufstate.length;
                option = rawdata[index];
                index += 1;
                temp = new byte[2];
                System.arraycopy(rawdata, index, temp, 0, temp.length);
                antflag = ReverseToShort(temp);
                index += 2;
                if ((option & 0x10) != 0) {
                    temp = new byte[2];
                    System.arraycopy(rawdata, index, temp, 0, temp.length);
                    r902mf = new R902MetadataFlag(temp);
                    index += 2;

                    metadata = new byte[r902mf.MetaDataLenth()];
                    System.arraycopy(rawdata, index, metadata, 0, metadata.length);
                    int metastart = index;
                    index = 0;
                    if (r902mf.TagReadDataCount()) {
                        r902tm.tagreadcountbyte = new byte[2];
                        System.arraycopy(metadata, index, r902tm.tagreadcountbyte, 0, r902tm.tagreadcountbyte.length);
                        frequency = (ReverseToShort(r902tm.tagreadcountbyte));
                        index += r902tm.tagreadcountbyte.length;
                    }
                    if (r902mf.Rssi()) {
                        r902tm.rssi = metadata[index];
                        index += 1;
                    }
                    if (r902mf.AntennaID()) {
                        r902tm.antennaid = metadata[index];
                        index += 1;
                    }

                    if (r902mf.Frequency()) {
                        r902tm.frequencybyte = new byte[4];
                        System.arraycopy(metadata, index, r902tm.frequencybyte, 0, r902tm.frequencybyte.length);
                        frequency = (ReverseToInt(r902tm.frequencybyte));
                        index += 4;
                    }
                    // Returns index to the start of the metadata block, because the field walk
                    // above reused index as an offset inside metadata.
                    index = metastart;
                }
                // Without metadata, metadata stays null and the data starts right after the
                // antenna flag, at index 5.
                index += metadata == null ? 0 : metadata.length;
                readata = new byte[rawdata.length - index];

                System.arraycopy(rawdata, index, readata, 0, readata.length);
                System.out.println("Revd:");
                xx = "";
                for (int i = 0; i < readata.length; i++) {
                    xx = xx + Functional.byte_HexString(readata[i]) + " ";
                }
                System.out.println(xx);

            }catch (Exception err){
                System.out.println(err.getMessage());
                throw new ReaderException(ReaderException.ERROR.UNDEFINE_EORROR,err.getMessage());
            }
        }
    }

    /**
     * Parses a write reply: option, a 2-byte antenna flag and, when option bit 0x10 is set, a
     * metadata flag with its metadata starting at index 5.
     */
    public class R902WriteOpRevData {
        R902TagMeta r902tm = new R902TagMeta();
        byte option;
        short antflag;
        R902MetadataFlag r902mf;
        byte[] metadata;
        int frequcency;

        public R902WriteOpRevData(byte[] rawdata) throws OpFailedException {
            option = rawdata[0];
            byte[] temp = new byte[2];
            System.arraycopy(rawdata, 1, temp, 0, temp.length);
            antflag = ReverseToShort(temp);
            if ((option & 0x10) != 0) {
                temp = new byte[2];
                System.arraycopy(rawdata, 3, temp, 0, temp.length);
                r902mf = new R902MetadataFlag(temp);

                metadata = new byte[r902mf.MetaDataLenth()];
                System.arraycopy(rawdata, 5, metadata, 0, metadata.length);
                int index = 0;
                if (r902mf.Frequency() == true) {
                    r902tm.frequencybyte = new byte[4];
                    System.arraycopy(metadata, index, r902tm.frequencybyte, 0, r902tm.frequencybyte.length);
                    frequcency = (r902tm.frequencybyte[0] & 0x000000FF) << 24;
                    frequcency += (r902tm.frequencybyte[1] & 0x000000FF) << 16;
                    frequcency += (r902tm.frequencybyte[2] & 0x000000FF) << 8;
                    frequcency |= r902tm.frequencybyte[3];
                    index += r902tm.frequencybyte.length;
                }
                if (r902mf.Rssi() == true) {
                    r902tm.rssi = metadata[index];
                    index += 1;
                }
                if (r902mf.AntennaID() == true) {
                    r902tm.antennaid = metadata[index];
                    index += 1;
                }

                if (r902mf.TagReadDataCount() == true) {
                    r902tm.tagreadcountbyte = new byte[2];
                    System.arraycopy(metadata, index, r902tm.tagreadcountbyte, 0, r902tm.tagreadcountbyte.length);
                }
            }
        }
    }

    /**
     * Payload: address as 4 bytes (high first) and then the length byte. Example: address 0x10A000
     * with length 8 gives {0x00, 0x10, 0xA0, 0x00, 0x08}.
     */
    public class R902ReadFlashSendData {
        int paddress;
        byte plength;

        public R902ReadFlashSendData(int address, int length) {
            this.paddress = address;
            this.plength = (byte) (length);
        }

        public byte[] To_CmdData() {
            List<Byte> cmddata_list = new ArrayList<Byte>();
            List<Object> cmddata_temp_list = new ArrayList<Object>();
            byte[] data = IntToByteArray(paddress);
            cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(data)));
            cmddata_temp_list.add(plength);
            return CollectionTobyteArray(cmddata_temp_list);
        }

        public Byte[] To_CmdData_Byte() {
            byte[] data = To_CmdData();
            Byte[] cmddata = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                cmddata[i] = (Byte) (data[i]);
            }
            return cmddata;
        }
    }

    public class R902CheckFlashSendData {
        byte[] crc;
        int plength;
        int paddress;
        int data1;
        int data2;
        int data3;
        int data4;

        /**
         * plength counts whole 4-byte words. Each of the four check bytes is the low byte of the
         * sum of every fourth content byte. Example: {1, 2, 3, 4, 5, 6, 7, 8} gives sums 6, 8, 10,
         * 12, so crc is {0x06, 0x08, 0x0A, 0x0C}.
         */
        public R902CheckFlashSendData(int address, byte[] flashcontent) throws ReaderException {
            if (flashcontent.length / 4 < 0 && flashcontent.length / 4 > 32) {
                throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR, "Flash address");
            }
            this.plength = flashcontent.length / 4;
            paddress = address;
            for (int i = 0; i < flashcontent.length; i++) {
                switch (i % 4) {
                    case 0:
                        data1 += flashcontent[i];
                        break;
                    case 1:
                        data2 += flashcontent[i];
                        break;
                    case 2:
                        data3 += flashcontent[i];
                        break;
                    case 3:
                        data4 += flashcontent[i];
                        break;
                }
            }

            crc = new byte[4];
            crc[0] = (byte) (data1 & 0xff);
            crc[1] = (byte) (data2 & 0xff);
            crc[2] = (byte) (data3 & 0xff);
            crc[3] = (byte) (data4 & 0xff);
        }

        /**
         * Address and word count each go out as 4 bytes, low byte first, by reversing
         * IntToByteArray's output; the four check bytes follow. Address 0x10A000 becomes {0x00,
         * 0xA0, 0x10, 0x00}.
         */
        public byte[] To_CmdData() {
            List<Byte> cmddata_list = new ArrayList<Byte>();
            List<Object> cmddata_temp_list = new ArrayList<Object>();

            byte[] data = IntToByteArray(paddress);
            List<Byte> temp = Arrays.asList(Get_ByteArrary(data));
            Collections.reverse(temp);
            cmddata_temp_list.addAll(temp);

            data = IntToByteArray(plength);
            temp = Arrays.asList(Get_ByteArrary(data));
            Collections.reverse(temp);
            cmddata_temp_list.addAll(temp);

            cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(crc)));

            return CollectionTobyteArray(cmddata_temp_list);
        }

        public Byte[] To_CmdData_Byte() {
            byte[] data = To_CmdData();
            Byte[] cmddata = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                cmddata[i] = (Byte) (data[i]);
            }
            return cmddata;
        }
    }

    public class R902WriteFlashSendData {
        int writeaddress;
        byte writeflag;
        int writelength;
        byte[] data;

        /**
         * Addresses below 0x10A000 are rejected. The word count is data.length / 4, rounded down,
         * so 8 bytes give 2.
         */
        public R902WriteFlashSendData(int writeflag, int writeaddress, byte[] data) throws ReaderException {
            if (writeaddress < 0x10a000) {
                throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR, "WriteFlash address");
            }
            this.writeaddress = writeaddress;
            this.writeflag = (byte) (writeflag);
            writelength = data.length / 4;
            this.data = data;
        }

        /**
         * Payload: flag byte, address as 4 bytes (low first), word count byte, then the data bytes
         * unchanged.
         */
        public byte[] To_CmdData() {
            List<Byte> cmddata_list = new ArrayList<Byte>();
            List<Object> cmddata_temp_list = new ArrayList<Object>();
            cmddata_temp_list.add(writeflag);

            byte[] data = IntToByteArray(writeaddress);
            List<Byte> temp = Arrays.asList(Get_ByteArrary(data));
            Collections.reverse(temp);
            cmddata_temp_list.addAll(temp);
            cmddata_temp_list.add((byte) writelength);

            cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(this.data)));
            return CollectionTobyteArray(cmddata_temp_list);
        }

        public Byte[] To_CmdData_Byte() {
            byte[] data = To_CmdData();
            Byte[] cmddata = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                cmddata[i] = (Byte) (data[i]);
            }
            return cmddata;
        }
    }

    public class R902GPIO {
        short psetflg;
        short gpos;
        short gpis;

        public short GPIs() {
            return gpis;
        }

        /**
         * Builds the mask by shifting 1 left gpio - 1 times: pin 3 tests 0x04. Pins 0 and 1 both
         * test bit 0x01, and values outside 0..15 throw.
         */
        public boolean Getthis(int gpio) throws ReaderException {
            if (gpio < 0 || gpio > 15) throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR, "gpio:0-15");
            int temp = 0x01;
            for (int i = 1; i < gpio; i++) {
                temp <<= 1;
            }
            return (this.gpis & temp) == 0 ? false : true;
        }

        /**
         * Marks one pin for setting: pin 2 gives psetflg 0x0002, and gpos is 0x0002 when high or 0
         * when low.
         */
        public R902GPIO(int gpio, boolean ishigh) {
            this.psetflg = 1;
            for (int i = 1; i < gpio; i++) {
                psetflg <<= 1;
            }
            if (ishigh) gpos = psetflg;
            else gpos = 0;
        }

        /**
         * psetflg marks every listed pin and gpos its high levels. Example: pin 1 high and pin 3
         * low give psetflg 0x0005 and gpos 0x0001.
         */
        public R902GPIO(GPioPin[] gpios) {
            int temp = 0x00;
            for (int i = 0; i < gpios.length; i++) {
                psetflg |= (short) (0x01 << (gpios[i].ID() - 1));
                if (gpios[i].High()) {
                    temp |= (0x01 << (gpios[i].ID() - 1));
                }
            }
            gpos = (short) temp;
        }

        /**
         * Marks all 16 pins for setting, so every bit of gpos is applied.
         */
        public R902GPIO(int gpos) {
            this.gpos = (short) gpos;
            this.psetflg = (short) 0xffff;
        }

        public R902GPIO(byte[] gpios) throws OpFailedException {
            gpis = ReverseToShort(gpios);
        }

        /**
         * Four bytes: the set mask and then the levels, each high byte first.
         */
        public byte[] To_CmdData() {
            byte[] cmddata = new byte[4];

            cmddata[0] = (byte) ((this.psetflg & 0xff00) >> 8);
            cmddata[1] = (byte) (this.psetflg & 0x00ff);
            cmddata[2] = (byte) ((this.gpos & 0xff00) >> 8);
            cmddata[3] = (byte) (this.gpos & 0x00ff);

            return cmddata;
        }

        public Byte[] To_CmdData_Byte() {
            byte[] data = To_CmdData();
            Byte[] cmddata = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                cmddata[i] = (Byte) (data[i]);
            }
            return cmddata;
        }

        /**
         * Bit i of the input state becomes the pin with ID i + 1, giving 16 pins in all.
         */
        public GPioPin[] To_ModuleTech_Type() {
            GPioPin[] gpios = new GPioPin[16];
            for (int i = 0; i < gpios.length; i++) {
                int temp = 0x01 << i;
                gpios[i] = new GPioPin(i + 1, (gpis & temp) != 0);
            }
            return gpios;
        }
    }

    public class R902DataCmdReturn {
        private int headercode;
        private int datalength;
        private int command;
        private int status = -1;

        public StatusE Status() {
            return StatusE.getEnumItem(status);
        }

        private byte[] cmdcrc;
        private byte[] data;

        public int DataLength() {
            return datalength;
        }

        private byte sdata;

        public byte SData() {
            return sdata;
        }

        public byte[] Data() {
            return data;
        }

        private boolean onebyte;

        /**
         * Splits a full reply frame. The length byte is masked to 0..255, while status is kept
         * signed, so 0xFF is stored as -1 and Status() then returns null. Length 1 fills both
         * sdata and data, length 0 leaves data null, and the last two bytes are always taken as
         * the CRC.
         */
        public void GetData(byte[] dara) {
            cmdcrc = new byte[2];
            headercode = dara[0];
            datalength = (int) (dara[1] & 0xff);
            command = dara[2];
            status = dara[3];
            if (datalength == 1) {
                sdata = dara[4];
                data = new byte[1];
                data[0] = sdata;
                onebyte = true;
            } else if (datalength > 1) {
                data = new byte[datalength];
                System.arraycopy(dara, 4, data, 0, data.length);
                onebyte = false;
            } else {
                data = null;
                sdata = 0x00;
            }
            System.arraycopy(dara, dara.length - 2, cmdcrc, 0, cmdcrc.length);
        }
    }

    /**
     * Status codes from reply byte 3. getEnumItem fills the lookup map on its first call and
     * returns null for codes not listed here.
     */
    public enum StatusE {
        OK(0x00),
        NO_TAG_FOUND(0x01),
        OPTION_ERROR(0x02),
        HIGH_RETURN(0xff),
        TAG_UNSPPORTED_OR_POWER_LOW(0x20),
        OVER_MEMORY_OR_PC_ERROR(0x21),
        TAG_LOCKED(0x22),
        OPFAILED(0x30),
        ONLY_WRITED_PC(0x31),
        PASSWORD_ERROR_OR_TAG_NO_RESPONE(0x50);

        static Map<Integer, StatusE> hash = new HashMap<Integer, StatusE>();
        int value;

        StatusE(int value) {
            this.value = value;
        }

        private static void initEnumHash() {
            for (StatusE demo : values()) {
                hash.put(demo.value, demo);
            }
        }

        public static StatusE getEnumItem(int _value) {
            if (hash.size() == 0) {
                initEnumHash();
            }
            return hash.get(_value);
        }
    }

    /**
     * Status codes for ReadFlash replies; getEnumItem returns null for any other value.
     */
    public enum RFLASH_StatusE {
        ADDRESS_ERROR(0x02),
        READLENGTH_ERROR(0x03);

        static Map<Integer, RFLASH_StatusE> hash = new HashMap<Integer, RFLASH_StatusE>();
        int value;

        RFLASH_StatusE(int value) {
            this.value = value;
        }

        private static void initEnumHash() {
            for (RFLASH_StatusE demo : values()) {
                hash.put(demo.value, demo);
            }
        }

        public static RFLASH_StatusE getEnumItem(int _value) {
            if (hash.size() == 0) {
                initEnumHash();
            }
            return hash.get(_value);
        }
    }

    /**
     * Status codes for WriteFlash replies; getEnumItem returns null for any other value.
     */
    public enum WFLASH_StatusE {
        COMMAND_ERROR(0x01),
        ADDRESS_ERROR(0x02),
        WFLASH_ERROR(0x03);

        static Map<Integer, WFLASH_StatusE> hash = new HashMap<Integer, WFLASH_StatusE>();
        int value;

        WFLASH_StatusE(int value) {
            this.value = value;
        }

        private static void initEnumHash() {
            for (WFLASH_StatusE demo : values()) {
                hash.put(demo.value, demo);
            }
        }

        public static WFLASH_StatusE getEnumItem(int _value) {
            if (hash.size() == 0) {
                initEnumHash();
            }
            return hash.get(_value);
        }
    }

    /**
     * value is written into frame byte 2 by Build_ToOp_Cmds and looked up again from replies by
     * getError through getEnumItem.
     */
    public enum R902CmdCodeE {
        WriteFlash(0x01),
        ReadFlash(0x02),
        CheckFlash(0x03),
        ReadyWriteFlash(0x04),

        ClosePwdElarger(0X06),
        OpenPwdElarger(0X07),

        RFPwdSet(0X0F),
        FrequencySelect(0X10),
        CustomFrequencySelect(0X11),
        SetSession(0X13),
        SetAnt(0x14),
        GetAntSetVal(0x15),
        GetConnetedAnt(0x16),

        SingleTagInventry(0x21),
        MuliteTagInventry(0x22),
        WriteEPC(0x23),
        WriteTagMem(0x24),
        LockTag(0x25),
        KillTag(0x26),
        ReadTagMem(0x28),
        FetchTag(0x29),

        ModuleReset(0X0E),
        GetModulePwdElarger(0x40),
        GetRFPower(0X41),
        GetCurrentFrequency(0X42),
        GetCurrentSession(0X43),
        GetVersion(0X44),
        CarrytoProgram(0X45),

        SetIO(0X50),
        GetIOStatus(0X51);

        static Map<Integer, R902CmdCodeE> hash = new HashMap<Integer, R902CmdCodeE>();
        int value;

        private R902CmdCodeE(int value) {
            this.value = value;
        }

        private static void initEnumHash() {
            for (R902CmdCodeE demo : values()) {
                hash.put(demo.value, demo);
            }
        }

        public static R902CmdCodeE getEnumItem(int _value) {
            if (hash.size() == 0) {
                initEnumHash();
            }
            return hash.get(_value);
        }
    }

    /**
     * value is the region code byte that R902Region.To_CmdData sends and its byte constructors
     * decode.
     */
    public enum R902_RegionE {
        Custom(0x00),
        NA(0x01),
        Europe3(0x02),
        Korea(0x03),
        China(0x04);

        static Map<Integer, R902_RegionE> hash = new HashMap<Integer, R902_RegionE>();
        int value;

        private R902_RegionE(int value) {
            this.value = value;
        }

        private static void initEnumHash() {
            for (R902_RegionE demo : values()) {
                hash.put(demo.value, demo);
            }
        }

        public static R902_RegionE getEnumItem(int _value) {
            if (hash.size() == 0) {
                initEnumHash();
            }
            return hash.get(_value);
        }
    }

    /**
     * One payload builder for five tag operations. The constructor used sets ot, which picks the
     * layout in To_CmdData and decides which fields it must have.
     */
    public class R902OpSendData {
        OpType ot;

        public R902OpSendData(int timeout, Gen2.MemBankE membank, int startblockaddr, int blockcount, R902Filter filterbank, R902MetadataFlag metaflag, byte[] password) {
            ot = OpType.ReadBank;
            bank = membank;
            this.timeout = timeout;
            this.startblk = startblockaddr;
            blkcnt = blockcount;
            if (filterbank == null) {
                option = (byte) (FilterBankE.NoFilterBank.value);
            } else {
                option = (byte) (filterbank.FBank().value);
            }

            this.r902filter = filterbank;
            this.r902metaflag = metaflag;

            this.password = password;
        }

        /**
         * Writing an EPC fixes the start block at 2 and sets the option byte to the filter bank
         * ORed with the write way.
         */
        public R902OpSendData(int timeout, byte[] data, R902Filter filterbank, R902MetadataFlag metaflag, byte[] password, WriteWayE wireway) {
            ot = OpType.WriteEPC;
            this.timeout = timeout;
            this.startblk = 2;
            blkcnt = data.length;

            if (filterbank == null) {
                option = (byte) (FilterBankE.NoFilterBank.value);
            } else {
                option = (byte) (filterbank.FBank().value);
            }
            option |= (byte) (wireway.value);

            this.r902filter = filterbank;
            this.r902metaflag = metaflag;

            this.password = password;

            this.data = data;
        }

        public R902OpSendData(int timeout, Gen2.MemBankE membank, int startblockaddr, byte[] data, R902Filter filterbank, R902MetadataFlag metaflag, byte[] password, WriteWayE wireway) {
            ot = OpType.WrtieBank;
            this.timeout = timeout;
            this.startblk = startblockaddr;
            bank = membank;

            if (filterbank == null) {
                option = (byte) (FilterBankE.NoFilterBank.value);
            } else {
                option = (byte) (filterbank.FBank().value);
            }
            option |= (byte) (wireway.value);

            this.r902filter = filterbank;
            this.r902metaflag = metaflag;

            this.password = password;

            this.data = data;
            datalength = data.length;
        }

        /**
         * The lock mask and action each go out as 2 bytes, high first, after the password.
         */
        public R902OpSendData(int timeout, R902Filter filterbank, byte[] password, short maskbit, short action) {
            ot = OpType.LockBank;
            this.timeout = timeout;
            if (filterbank == null) {
                option = (byte) (FilterBankE.NoFilterBank.value);
            } else {
                option = (byte) (filterbank.FBank().value);
            }
            this.r902filter = filterbank;

            this.password = password;

            this.mask = maskbit;
            this.action = action;
        }

        public R902OpSendData(int timeout, R902Filter filterbank, byte[] password) {
            ot = OpType.KillTag;
            this.timeout = timeout;
            if (filterbank == null) {
                option = (byte) (FilterBankE.NoFilterBank.value);
            } else {
                option = (byte) (filterbank.FBank().value);
            }
            this.r902filter = filterbank;
            this.password = password;
        }

        int option;
        short antflag;
        Gen2.MemBankE bank;
        int timeout;
        int startblk;
        int blkcnt;
        int datalength;

        byte[] password;
        byte[] data;
        short mask;
        short action;

        R902MetadataFlag r902metaflag;
        R902Filter r902filter;

        /**
         * Every layout starts with the timeout (2 bytes, high first), the option byte and two zero
         * bytes. The memory bank is sent as the ordinal of Gen2.MemBankE, so that enum's order
         * sets the byte. The password must not be null. Example: ReadBank, timeout 1000, start 2,
         * count 6, no metadata or filter gives 03 E8 00 00 00, the bank byte, 00 00 00 02, 06 and
         * the 4 password bytes.
         */
        public byte[] To_CmdData() throws OpFailedException {
            List<Byte> cmddata_list = new ArrayList<Byte>();
            List<Object> cmddata_temp_list = new ArrayList<Object>();

            Byte[] tem = new Byte[2];
            tem[0] = (byte) ((this.timeout & 0xff00) >> 8);
            tem[1] = (byte) (this.timeout & 0xff);
            cmddata_temp_list.addAll(Arrays.asList(tem));
            cmddata_temp_list.add((byte) option);
            cmddata_temp_list.add((byte) 0x00);
            cmddata_temp_list.add((byte) 0x00);

            switch (ot) {
                case ReadBank:
                    if (r902metaflag != null) {
                        cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(r902metaflag.To_CmdData())));
                    }
                    cmddata_temp_list.add((byte) bank.ordinal());
                    tem = new Byte[4];
                    tem[0] = (byte) ((this.startblk & 0xFF000000) >> 24);
                    tem[1] = (byte) ((this.startblk & 0x00FF0000) >> 16);
                    tem[2] = (byte) ((this.startblk & 0xFF00) >> 8);
                    tem[3] = (byte) ((this.startblk & 0xFF));
                    cmddata_temp_list.addAll(Arrays.asList(tem));
                    cmddata_temp_list.add((byte) blkcnt);

                    cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(password)));
                    if (r902filter != null) {
                        cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(r902filter.To_CmdData())));
                    }
                    break;
                case WrtieBank:
                    if (r902metaflag != null) {
                        cmddata_temp_list.addAll(Arrays.asList(r902metaflag.To_CmdData_Byte()));
                    }
                    // The count is in 16-bit words: 8 data bytes go out as 4.
                    cmddata_temp_list.add((byte) (this.data.length / 2));
                    cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(data)));
                    cmddata_temp_list.add((byte) bank.ordinal());
                    tem = new Byte[4];
                    tem[0] = (byte) ((this.startblk & 0xFF000000) >> 24);
                    tem[1] = (byte) ((this.startblk & 0x00FF0000) >> 16);
                    tem[2] = (byte) ((this.startblk & 0xFF00) >> 8);
                    tem[3] = (byte) ((this.startblk & 0xFF));
                    cmddata_temp_list.addAll(Arrays.asList(tem));
                    cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(password)));
                    if (r902filter != null) {
                        cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(r902filter.To_CmdData())));
                    }
                    break;
                case WriteEPC:
                    if (r902metaflag != null) {
                        cmddata_temp_list.addAll(Arrays.asList(r902metaflag.To_CmdData_Byte()));
                    }
                    cmddata_temp_list.add((byte) (this.data.length / 2));
                    cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(data)));
                    cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(password)));
                    if (r902filter != null) {
                        cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(r902filter.To_CmdData())));
                    }
                    break;
                case LockBank:
                    cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(password)));
                    cmddata_temp_list.addAll(Arrays.asList(new Byte[]{
                            (byte) ((this.mask & 0xff00) >> 8),
                            (byte) (this.mask & 0x00ff),
                    }));
                    cmddata_temp_list.addAll(Arrays.asList(new Byte[]{
                            (byte) ((this.action & 0xff00) >> 8),
                            (byte) (this.action & 0x00ff),
                    }));
                    if (r902filter != null) {
                        cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(r902filter.To_CmdData())));
                    }
                    break;
                case KillTag:
                    cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(password)));
                    cmddata_temp_list.add((byte) 0x00);
                    if (r902filter != null) {
                        cmddata_temp_list.addAll(Arrays.asList(Get_ByteArrary(r902filter.To_CmdData())));
                    }
                    break;
            }
            return CollectionTobyteArray(cmddata_temp_list);
        }

        public Byte[] To_CmdData_Byte() throws OpFailedException {
            byte[] data = To_CmdData();
            Byte[] cmddata = new Byte[data.length];
            for (int i = 0; i < data.length; i++) {
                cmddata[i] = (Byte) (data[i]);
            }
            return cmddata;
        }
    }

    /**
     * Picks which payload layout R902OpSendData.To_CmdData builds.
     */
    public enum OpType {
        WriteEPC,
        WrtieBank,
        ReadBank,
        LockBank,
        KillTag
    }
}
