/*
 * Stand-in (reader library): asks the module behind a link for its board and module type with the
 * version command (0x03) and answers the details Reader.Create chooses a reader type from.
 */
package com.norrilin;

import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;

import java.nio.charset.StandardCharsets;

public class HardWareDetector {
    public static final int CMD_VERSION = 0x03;

    public enum MaindBoard_Type { MAINBOARD_NONE, MAINBOARD_SERIAL, MAINBOARD_ARM7, MAINBOARD_WIFI }

    public enum Module_Type {
        MODOULE_NONE, MODOULE_M5E, MODOULE_M5E_C, MODOULE_M6E, MODOULE_R902_M1S, MODOULE_R902_M2S,
        MODOULE_SLR1100, MODOULE_SLR1200, MODOULE_SLR3000, MODOULE_SLR3100, MODOULE_SLR3200,
        MODOULE_SLR5100, MODOULE_SLR5200, MODOULE_SLR5300
    }

    public static class HardwareDetails {
        public MaindBoard_Type board = MaindBoard_Type.MAINBOARD_NONE;
        public Module_Type module = Module_Type.MODOULE_NONE;
        public ReaderType.ReaderTypeE logictype;
        public boolean isGpioCants;
        public int GpioCants;
        public String version = "";
    }

    /** Reply payload: board ordinal, module ordinal, then the version text. */
    public static HardwareDetails GetHwVer(Communication comm) throws ReaderException {
        byte[] reply = FrameIO.transact(comm, CMD_VERSION, new byte[0], 3000);
        if (reply.length < 2 || (reply[0] & 0xFF) >= MaindBoard_Type.values().length
                || (reply[1] & 0xFF) >= Module_Type.values().length) {
            throw new CommunicationException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "Unknown hardware");
        }
        HardwareDetails d = new HardwareDetails();
        d.board = MaindBoard_Type.values()[reply[0]];
        d.module = Module_Type.values()[reply[1]];
        d.version = new String(reply, 2, reply.length - 2, StandardCharsets.US_ASCII);
        return d;
    }

    /** Update mode: the module answers from its boot loader the same way. */
    public static HardwareDetails GetHwVer2(Communication comm) throws ReaderException {
        return GetHwVer(comm);
    }
}
