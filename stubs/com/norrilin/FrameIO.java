/*
 * Stand-in (reader library): the module's frame, FF, length, opcode, payload, CRC-16 (0x1021, seed
 * 0xFFFF) over length..payload; replies carry two status bytes after the opcode.
 */
package com.norrilin;

import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;

public class FrameIO {
    public static int crc(byte[] b, int start, int len) {
        int crc = 0xFFFF;
        for (int i = start; i < start + len; i++) {
            for (int bit = 7; bit >= 0; bit--) {
                boolean top = (crc & 0x8000) != 0;
                crc = ((crc << 1) | ((b[i] >> bit) & 1)) & 0xFFFF;
                if (top) {
                    crc ^= 0x1021;
                }
            }
        }
        return crc;
    }

    public static byte[] request(int opcode, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) 0xFF;
        f[1] = (byte) payload.length;
        f[2] = (byte) opcode;
        System.arraycopy(payload, 0, f, 3, payload.length);
        int c = crc(f, 1, payload.length + 2);
        f[f.length - 2] = (byte) (c >> 8);
        f[f.length - 1] = (byte) c;
        return f;
    }

    /** Sends a request and reads its reply; a nonzero status is thrown with its code. */
    public static byte[] transact(Communication comm, int opcode, byte[] payload, int timeoutMs) throws ReaderException {
        byte[] req = request(opcode, payload);
        comm.Comm_Write(req, 0, req.length);
        byte[] head = new byte[5];
        long end = System.currentTimeMillis() + timeoutMs;
        int got = 0;
        while (got < 5) {
            got += comm.Comm_Read(head, got, 5 - got);
            if (got < 5 && System.currentTimeMillis() > end) {
                throw new CommunicationException(ReaderException.ERROR.PORT_OP_EORROR, "Timeout");
            }
        }
        int len = head[1] & 0xFF;
        byte[] frame = new byte[len + 7];
        System.arraycopy(head, 0, frame, 0, 5);
        while (got < frame.length) {
            got += comm.Comm_Read(frame, got, frame.length - got);
            if (got < frame.length && System.currentTimeMillis() > end) {
                throw new CommunicationException(ReaderException.ERROR.PORT_OP_EORROR, "Timeout");
            }
        }
        int c = crc(frame, 1, len + 4);
        if ((frame[len + 5] & 0xFF) != (c >> 8) || (frame[len + 6] & 0xFF) != (c & 0xFF)) {
            throw new CommunicationException(ReaderException.ERROR.COMMUNICATION_DATA_EORROR, "CRC");
        }
        int status = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
        if (status != 0) {
            throw new OpFailedException(ReaderException.ERROR.OPFAILED_EORROR, status);
        }
        byte[] out = new byte[len];
        System.arraycopy(frame, 5, out, 0, len);
        return out;
    }
}
