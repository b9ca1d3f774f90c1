/*
 * Wraps an Android BluetoothAdapter to run one RFCOMM byte link to a remote device. The caller
 * passes the adapter in, checks it with OpenBth, connects by MAC address with ConnectBth, moves
 * bytes with SendData, SendBth and RevdBth, and ends with DisconnectBth. Methods report through
 * integer codes instead of exceptions and leave the failure text in stadecri, which GetCurStatus
 * returns. The streams set by ConnectBth are the shared state that the three transfer methods
 * check first.
 */
package com.miderix.api.cls;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.honeywell.rfidservice.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

public class BlueTooth_C {

    /**
     * The well-known Serial Port Profile service UUID, used to select the remote RFCOMM service.
     */
    private static final UUID S_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Limits the polling loop in RevdBth, in milliseconds.
     */
    private int readtimeout=3000;
    private int writetimeout=3000;
    private OutputStream m_OutputStream;
    private InputStream m_InputStream;

    private String stadecri;
    /**
     * Chooses how SendBth turns its string into bytes; while unset it is null, which SendBth
     * treats as HEX.
     */
    private CodeE coe;
    public class NearBlueToothInfo{
        public String devname;
        public String devaddr;
    };
    public enum CodeE{
        ASCII,
        HEX
    };

    public void SetCode(CodeE e){
        coe = e;
    }
    public String GetCurStatus(){
        return stadecri;
    }
    public BlueTooth_C(BluetoothAdapter b) {
        mBluetoothAdapter = b;
    }

    BluetoothAdapter mBluetoothAdapter = null;
    BluetoothServerSocket bthSerSocket = null;
    BluetoothDevice bthDev = null;
    BluetoothSocket bthSocket = null;

    /**
     * Returns -1 when there is no adapter or it is off, 1 when getAddress throws, and 0 otherwise;
     * it only probes the adapter and opens no connection.
     */
    public int OpenBth() {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            stadecri = "can't open bluetooth,check power";
            return -1;
        }
        try {
            mBluetoothAdapter.getAddress();
            return 0;
        } catch (Exception e) {
            stadecri = e.getMessage();
            return 1;
        }

    }

    BluetoothDevice[] NearBths;



    /**
     * Both need a non-null adapter and return the adapter's own success flag.
     */
    public boolean StartFindBth() {
        return mBluetoothAdapter.startDiscovery();
    }

    public boolean StopFindBth() {
        return mBluetoothAdapter.cancelDiscovery();
    }

    /**
     * Replaces any previous device and socket without closing them, so call DisconnectBth first
     * when reconnecting. Returns 0 on success, -1 on IOException or an invalid address, with the
     * message in stadecri.
     */
    public int ConnectBth(String mac) {
        try {

            Log.d("MYINFO", "Bt2..1");
            bthDev = null;
            bthDev = mBluetoothAdapter.getRemoteDevice(mac);

            Log.d("MYINFO", "Bt2..2");
            bthSocket = null;
            bthSocket = this.bthDev.createRfcommSocketToServiceRecord(S_UUID);
            // connect() blocks until the link is up or fails with IOException.
            bthSocket.connect();

            Log.d("MYINFO", "Bt2..3");
            m_OutputStream = bthSocket.getOutputStream();
            m_InputStream = bthSocket.getInputStream();

            return 0;
        } catch (IOException | IllegalArgumentException e) {
            stadecri=e.getMessage();
            return -1;
        }
    }
    /**
     * Closes the output stream, the input stream and then the socket, ignoring each failure, and
     * always returns 0; the fields keep their references.
     */
    public int DisconnectBth()
    {
        if (m_OutputStream != null)
        {
            try
            {
                m_OutputStream.close();
            }
            catch (IOException e)
            {

            }

        }
        if (m_InputStream != null)
        {
            try
            {
                m_InputStream.close();
            }
            catch (IOException e)
            {

            }

        }

        if (bthSocket != null)
        {
            try
            {
                bthSocket.close();
            }
            catch (IOException e1)
            {

            }

        }
        return 0;
    }
    /**
     * Packs each pair of hex digits into one byte: "1F" gives high 1 and low 15, so 0x1F. bb needs
     * scdlen/2 bytes. An odd scdlen returns before writing anything, and a non-hex character gives
     * index -1, which as the low digit turns the whole byte into 0xFF.
     */
    private void Str2Hex(String sc,int scdlen,byte[] bb) {

        if ((scdlen % 2) != 0) return ;

        for (int i = 0; i < scdlen; i += 2) {
            byte bh = (byte) ("0123456789ABCDEF".indexOf(sc.toUpperCase(Locale.US)
                    .substring(i, i + 1)));
            byte bl = (byte) ("0123456789ABCDEF".indexOf(sc.toUpperCase(Locale.US)
                    .substring(i + 1, i + 2)));
            bb[i / 2]= (byte) ((bh << 4 & 0XFF) |  (bl & 0XFF));
        }
    }
    /**
     * Copies wt[offset..offset+len) and writes it. Returns 0 on success, -1 before a connection, 2
     * on IOException and 1 on other errors such as bad bounds.
     */
    public int SendData(byte[] wt, int offset, int len)
    {
        try
        {
            if (m_OutputStream == null)
            {
                return -1;
            }
            byte bb[] = new byte[len];
            System.arraycopy(wt,offset,bb,0,len);
            m_OutputStream.write(bb);
            return 0;
        }
        catch (IOException e)
        {
            stadecri =  e.getMessage();
            return 2;
        }
        catch (Exception e)
        {
            stadecri =  e.getMessage();
            return 1;
        }
    }
    /**
     * ASCII mode sends the string's bytes in the platform default charset; otherwise the string is
     * read as hex. An odd length leaves all length/2 output bytes zero, so "ABC" sends one 0x00
     * byte. Returns -1 before a connection and 1 on IOException.
     */
    public int SendBth(String wt) {
        int retcode = 0;

        byte[] targetbytes;
        try {
            if (m_OutputStream == null) {
                return -1;
            }
            if (coe==CodeE.ASCII) {
                targetbytes = wt.getBytes();
            } else {
                targetbytes = new byte[wt.length() / 2];
                this.Str2Hex(wt, wt.length(), targetbytes);
            }
            m_OutputStream.write(targetbytes);
            return retcode;
        } catch (IOException e) {
            retcode = 1;
            stadecri = "bt_c_199"+e.getMessage();
            return retcode;
        }
    }
    /**
     * len 0 reads only what is available now, capped at revdmess.length, and returns 0 when
     * nothing is waiting. Otherwise it polls available() every 5 ms until len bytes arrive or
     * readtimeout passes, and returns the count so far, which may be short. -1 means no connection
     * or an exception, with the text in stadecri.
     */
    public int RevdBth(byte[] revdmess, int offset,int len) {
        int retcode = 0;
        int shouldrevdlen=0;
        try {
            if (m_InputStream == null) {
                return -1;
            }
            int toReadLen = len;
            if (toReadLen == 0) {
                toReadLen = m_InputStream.available();
                if (toReadLen > 0) {

                    if(toReadLen>revdmess.length) toReadLen = revdmess.length;

                    shouldrevdlen = m_InputStream.read(revdmess,offset,toReadLen);
                    return shouldrevdlen;
                } else {
                    return 0;
                }
            }

            long tt = System.currentTimeMillis();
            shouldrevdlen=0;
            while((System.currentTimeMillis()-tt)<this.readtimeout&& shouldrevdlen<toReadLen)
            {
                int retrivalnum = m_InputStream.available();
                if(retrivalnum>0)
                    shouldrevdlen+=m_InputStream.read(revdmess,shouldrevdlen+offset,toReadLen-shouldrevdlen);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return shouldrevdlen;

        } catch (Exception e) {
            stadecri = "bt_c_251:"+e.getMessage();
            return -1;
        }

    }

}
