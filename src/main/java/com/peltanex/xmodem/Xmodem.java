/*
 * Sends a firmware file to a USB device with an XMODEM-style protocol. Every outgoing byte goes to
 * the device as a hex string through the barcode reader's menu command. Reply bytes arrive through
 * onDataReceive into one shared slot, receiveData, which the sending thread polls. firmwareLoad
 * runs the whole exchange on its own thread: it sends the download-start command, waits for the
 * receiver to ask for CRC mode, sends numbered blocks with a CRC and retries, then sends EOT and
 * reports the outcome to the listener. A caller clears receiveData once it has handled a reply, so
 * the next read waits for a new one.
 */
package com.peltanex.xmodem;

import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.UnsupportedPropertyException;
import com.honeywell.rfidservice.utils.Log;
import com.peltanex.UsbCMDHelper;
import com.peltanex.UsbDataListener;
import com.peltanex.UsbFirmwareUpdateListener;
import com.peltanex.util.ByteUtil;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class Xmodem implements UsbDataListener {
    private static final String TAG = "XMODEM";

    /** start of 128-byte protocol block  */
    private final byte SOH = 0x01;
    /** start of 1024-byte protocol block  */
    private final byte STX = 0x02;
    /** end of transmission  */
    private final byte EOT = 0x04;
    /** receive acknowledged  */
    private final byte ACK = 0x06;
    /** receiver sends NAK to request 128-byte blocks  */
    private final byte NAK = 0x15;
    /** cancels the transmission  */
    private final byte CAN = 0x18;

    /** end of file under CPM (by convention, not part of the formal spec)  */
    protected static final byte CPMEOF = (byte) 0x1a;
    /** sender receives this when receiver is ready  */
    protected static final byte ST_C  = (byte) 0x43;

    /**
     * Attempts allowed per block, and per EOT, before giving up on it.
     */
    protected static final int MAXERRORS = 10;

    /** 3 secounds timeout for an answer */
    protected static final int REQUEST_TIMEOUT = 3000;
    /** 1 second timout for end of block */
    protected static final int BLOCK_TIMEOUT 	  = 1000;
    /** 10 seconds timeout for sending all data of a block */
    protected static final int SEND_BLOCK_TIMEOUT = 10000;
    /** 1 minute timeout for waiting for a new receiver */
    protected static final int WAIT_FOR_RECEIVER_TIMEOUT = 60000;

    private UsbFirmwareUpdateListener listener;
    private BarcodeReader mBarcodeReader;

    /**
     * Holds only the latest reply byte, written by the USB callback thread and read by the sender;
     * null means no unread reply.
     */
    private volatile byte[] receiveData = null;

    public Xmodem(BarcodeReader barcodeReader) {
        mBarcodeReader = barcodeReader;
    }

    public void setFirmwareUpdateListener(UsbFirmwareUpdateListener listener) {
        this.listener = listener;
    }

    private void notifyUpdateSucceed(){
        if(listener != null) {
            listener.onUpdateSucceed();
        }
    }

    private void notifyUpdateFailed(UsbFirmwareUpdateListener.FailedReason reason){
        if(listener != null) {
            listener.onUpdateFailed(reason);
        }
    }

    /**
     * Returns at once; the result reaches the caller only through the listener. A NAK in place of
     * C is reported as an IO_ERR failure, and runtime errors are reported and then rethrown, which
     * ends the worker thread.
     */
    public void firmwareLoad(final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataInputStream in = null;
                try {
                    boolean success = false;

                    Log.e(TAG, "filePath : " +filePath);
                    // One 60-second timer covers the whole wait for the receiver, however many
                    // unrelated bytes arrive meanwhile.
                    Timer timer = new Timer(WAIT_FOR_RECEIVER_TIMEOUT).start();
                    sendDownloadStartCMD();
                    boolean userCRC16;
                    userCRC16 = waitReceiverRequest(timer);
                    Log.e(TAG, "userCRC16 : " + userCRC16);
                    success = userCRC16;
                    if (userCRC16) {
                        in = new DataInputStream(new FileInputStream(filePath));
                        CRC16 crc = new CRC16();
                        // A 128-byte buffer makes sendBlock frame every block with SOH and pad the
                        // last short block.
                        byte[] firstBuffer = new byte[128];

                        // Block numbering starts at 1, as XMODEM expects.
                        sendDataBlock(in, 1, crc, firstBuffer);

                        sendEOT();
                    }

                    if (success) {
                        notifyUpdateSucceed();
                    } else {
                        notifyUpdateFailed(UsbFirmwareUpdateListener.FailedReason.IO_ERR);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    notifyUpdateFailed(UsbFirmwareUpdateListener.FailedReason.IO_ERR);
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyUpdateFailed(UsbFirmwareUpdateListener.FailedReason.IO_ERR);
                } catch (UnsupportedPropertyException e) {
                    e.printStackTrace();
                    notifyUpdateFailed(UsbFirmwareUpdateListener.FailedReason.IO_ERR);
                } catch (RuntimeException | Error e) {
                    notifyUpdateFailed(UsbFirmwareUpdateListener.FailedReason.IO_ERR);
                    throw e;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private void sendDownloadStartCMD() throws UnsupportedPropertyException {
        mBarcodeReader.sendMenuCommand("PROPERTY_SENDMENU", ByteUtil.bytes2HexStr(UsbCMDHelper.getFotaUpdateDownloadStart()));
    }

    /**
     * Returns true on C (CRC mode) and false on NAK. A byte other than these is not cleared, so
     * the loop rereads it until the callback stores a new one. On expiry, the TimeoutException
     * from readByte becomes an IOException.
     */
    private boolean waitReceiverRequest(Timer timer) throws IOException {
        try {
            byte ch;
            do {
                ch = readByte(timer);
                if (ch == NAK) {
                    Log.d(TAG, "------> NAK");
                    receiveData = null;
                    return false;
                }

            } while (ch != ST_C);

            Log.d(TAG, "------> ST_C");
            receiveData = null;
            return true;

        } catch (Exception e) {
            Log.e(TAG, "------> e:" +e.getLocalizedMessage());

            throw new IOException("Timeout waiting for receiver");
        }
    }

    private void sendDataBlock(DataInputStream in, int blocknr, CRC crc, byte[] dataBuffer)
            throws IOException, UnsupportedPropertyException {
        int len;
        Log.e(TAG, "sendDataBlock ");
        // Taken before any read, as the total size used for progress. For a 300-byte file, blocks
        // of 128, 128 and 44 bytes report 42, 85 and 100 percent. An empty file sends no blocks.
        float dataLen = in.available();
        float dataRes = 0;
        while ((len = in.read(dataBuffer)) != -1) {
            // The current number is passed and then incremented; sendBlock keeps only its low 8
            // bits.
            sendBlock(blocknr++, dataBuffer, len, crc);
            dataRes += len;
            int processPercent = (int) (dataRes / dataLen * 100);
            if(listener != null) {
                listener.onProgressChanged(processPercent);
            }
        }
    }

    /**
     * Up to MAXERRORS attempts, each waiting up to SEND_BLOCK_TIMEOUT for a reply. ACK returns,
     * NAK or a timeout resends, and CAN aborts with an IOException.
     */
    private void sendBlock(int blocknr, byte[] block, int len, CRC crc)
            throws IOException, UnsupportedPropertyException {
        Timer timer = new Timer(SEND_BLOCK_TIMEOUT);

        // Pad a short block with CPMEOF
        if (len < block.length) {
            // With len 44 in a 128-byte buffer, bytes 44 to 127 become CPMEOF; the CRC then covers
            // the whole padded block.
            for (int i = len; i < block.length; i++) {
                block[i] = CPMEOF;
            }
        }

        for(int errorCount = 0; errorCount < MAXERRORS; errorCount++ ) {
            // Restarted on each attempt, so every retry gets the full timeout.
            timer.start();
            // First send the start of block marker...

            if (block.length == 1024) {
                sendByte(STX);
            } else {
                sendByte(SOH);
            }
            // Then the block nr / complement
            sendByte((byte)blocknr);
            // Block 1 goes out as 0x01 then 0xFE; block 256 wraps to 0x00 then 0xFF.
            sendByte((byte)~blocknr);

            // Then the block itself
            sendByte(block);

            sendCRC(block, crc);

            try {
                while (true) {
                    // Bytes other than ACK, NAK or CAN stay in receiveData and are reread until
                    // replaced or the timer runs out.
                    byte b = readByte(timer);

                    if (b == ACK) {
                        // Cleared so the next block's wait does not see this ACK.
                        receiveData = null;
                        return;
                    }

                    if (b == NAK) {
                        receiveData = null;
                        break;
                    }

                    if (b == CAN) {
                        receiveData = null;
                        throw new IOException("Transmission terminated");
                    }
                }
            } catch (TimeoutException e) {
                // A timeout falls through to the next attempt and counts as an error.
                e.printStackTrace();
            }

        }
        throw new IOException("Too many errors caught, abandoning transfer");
    }

    protected void sendEOT() throws IOException, UnsupportedPropertyException {
        Log.d(TAG, "sendEOT ");
        Timer timer = new Timer(BLOCK_TIMEOUT);
        // If no ACK arrives within MAXERRORS tries, the method returns without an exception.
        for (int n = 0; n < MAXERRORS; n++ ) {
            sendByte(EOT);
            try {
                // The timer is restarted for each EOT, so every try gets BLOCK_TIMEOUT.
                byte b = readByte(timer.start());
                if (b == ACK) return;
                if (b == CAN) throw new IOException("Transmission terminated");
                // Clearing the NAK makes the next try wait for a fresh reply to the resent EOT.
                if (b == NAK) receiveData = null;
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
    }


    private void sendCRC(byte[] block, final CRC crc) throws UnsupportedPropertyException {
        // Calculate the CRC and send it
        byte[] crcBuffer = new byte[crc.getCRCLength()];
        long crcVal = crc.calcCRC(block);

        for (int i = 0; i < crc.getCRCLength(); i++) {
            // Writes the value high byte first. With a length of 2 and 0x1234, i=0 puts 0x34 at
            // index 1 and i=1 puts 0x12 at index 0, so 0x12 0x34 is sent.
            crcBuffer[crc.getCRCLength()-i-1] = (byte) ((crcVal >> (i*8)) & 0xFF);
        }
        sendByte(crcBuffer);


    }

    private void sendByte(byte b) throws UnsupportedPropertyException {
        String data = ByteUtil.byte2Hex(b);
        // Each byte goes to the device as its own menu command.
        mBarcodeReader.sendMenuCommand("PROPERTY_SENDMENU", data);

    }

    private void sendByte(byte[] data) throws UnsupportedPropertyException {
        mBarcodeReader.sendMenuCommand("PROPERTY_SENDMENU", ByteUtil.bytes2HexStr(data));

    }


    /**
     * Polls every 10 ms and returns the first byte without clearing it; callers clear it. Throws
     * TimeoutException once the timer has expired.
     */
    private byte readByte(final Timer timer) throws TimeoutException {
        while (true) {
            byte[] data = this.receiveData;
            if (data != null) {
                return data[0];
            }
            if (timer.isExpired()) {
                throw new TimeoutException();
            }
            shortSleep();
        }
    }

    private void shortSleep() {
        try {
            // If the thread is interrupted, CAN is sent to stop the receiver, any failure to send
            // it is ignored, and a RuntimeException ends the transfer.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            try {
                interruptTransmission();
            } catch (UnsupportedPropertyException ex) {
            }
            throw new RuntimeException("Transmission was interrupted", e);
        }
    }

    protected void interruptTransmission() throws UnsupportedPropertyException {
        sendByte(CAN);
    }

    @Override
    public void onDataReceive(byte[] bytes, int i) {
        byte[] data = new byte[1];
        // Keeps only the first byte and replaces any unread earlier reply; the length argument is
        // not used.
        System.arraycopy(bytes, 0, data, 0, 1);
        this.receiveData = data;
    }

    /**
     * Holds no resources to free.
     */
    public void release() {

    }
}
