/*
 * Carries byte traffic to a device over a TCP socket behind the Communication interface, turning
 * I/O failures into ReaderCommException or CommunicationException. The constructors only resolve
 * the host and store the port and timeouts. Open_port creates the socket and its byte and
 * character streams, and both Comm_Open and the retrying Check_Connect call it. Reads and writes
 * share that one socket, and the timed methods set SO_TIMEOUT on it before using its streams.
 * IsOpen is the shared flag that decides whether Check_Connect opens a new connection, and
 * Close_port clears it.
 */
package com.drarilor.imp;

import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;
import com.norrilin.Functional;
import com.norrilin.ReaderException.ERROR;
import com.zenmelio.ReaderCommException;
import com.zenmelio.ReaderException;
import com.tool.log.LogD;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class NetPort  implements Communication {

    /**
     * Holds free-form settings from Comm_SetParam, read back by Comm_GetParam; keys are unique, so
     * putting the same key again replaces its value.
     */
    private Map<String,Object> paramo=new HashMap<String,Object>();

    /**
     * Rin and Insm read the same socket input, and Rin buffers ahead of what it returns, so bytes
     * it has pulled in are not seen by later reads on Insm; character reads and byte reads should
     * not be interleaved on one connection.
     */
    BufferedReader Rin;

    /**
     * Rout is created with autoflush on, which flushes only on println, so the print paths call
     * flush themselves.
     */
    PrintWriter Rout;

    Socket Rsocket;

    /**
     * Set by Comm_SetAddr and returned by Comm_GetAddr; it is separate from Addr, which is what
     * the socket actually connects to.
     */
    Object addr;

    InetAddress Addr;

    int Port;

    int readtimeout;
    int writetimeout;

    /**
     * Open_port sets this once the Socket constructor succeeds and Close_port clears it;
     * Check_Connect opens a connection only while it is false.
     */
    boolean IsOpen;

    OutputStream Outsm;
    InputStream Insm;

    /**
     * Reports the flag only; the socket itself is not probed.
     */
    public boolean IsPortOpen() {
        return this.IsOpen;
    }
    /**
     * Resolves ip as a host name or a literal address, which may need a DNS lookup, and stores
     * port 8080 with 3000 ms timeouts. No connection is made until Comm_Open or the first call
     * that goes through Check_Connect. A resolution failure is printed and rethrown.
     */
    public NetPort(String ip) throws Exception {
        try {
            Addr = InetAddress.getByName(ip);
            Port = 8080;
            readtimeout = 3000;
            writetimeout = 3000;
            IsOpen = false;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            throw ex;
        }
    }
    /**
     * Unlike the other constructor, this one leaves the timeouts at their int default of 0 until
     * the setters run; passing 0 to setSoTimeout makes reads wait without limit.
     */
    public NetPort(String ip,int port) throws Exception {
        try {
            Addr = InetAddress.getByName(ip);
            Port = port;
            IsOpen = false;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            throw ex;
        }
    }

    /**
     * Makes up to five attempts through Open_port, with no pause between them. i counts failures
     * and the loop stops once i passes 4, so after the fifth failure rt is still -1 and a generic
     * Exception is thrown. Nothing happens while IsOpen is already true.
     */
    private void Check_Connect() throws Exception {
        if(!IsOpen)
        {
            int rt;
            int i=0;
            boolean boo;
            rt=0;
            do
            {
                try
                {
                    boo=Open_port();
                }
                catch(IOException ee)
                {
                    boo=false;
                }
                if(boo==true)
                {
                    rt=0;
                    break;
                }
                else
                {
                    rt=-1;

                }
                i++;
            }while(rt!=0&&i<=4);

            if(rt!=0)
            {

                throw new Exception("Net error in CheckConnect");
            }
        }
        return ;
    }

    /**
     * Connects on demand, then writes the whole array and flushes. SO_TIMEOUT governs only reads,
     * so the timeout set here applies to later reads on the socket, not to this write.
     */
    private void Send_DataByte(byte[] wt , int timeout)
            throws Exception {
        try {
            Check_Connect();
            Rsocket.setSoTimeout(timeout);
            this.Outsm.write(wt);
            this.Outsm.flush();
        } catch (Exception ex) {
            throw ex;
        }
    }


    /**
     * Writes through Rout without calling Check_Connect, so Open_port must already have run. With
     * newline true, println appends the line separator and also triggers Rout's autoflush.
     */
    private void Send_DataChar(char[] dataChars,boolean newline,int timeout) throws Exception
    {
        try
        {
            Rsocket.setSoTimeout(timeout);
            if (newline)
            {
                Rout.println(dataChars);
            }
            else
            {
                Rout.print(dataChars);
            }
            Rout.flush();
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
            throw ex;
        }
    }

    /**
     * Needs an already open connection; it neither calls Check_Connect nor sets a timeout.
     */
    private void Send_DataStr(String prtstr) throws Exception {
        try {
            Rout.print(prtstr);
            Rout.flush();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            throw ex;
        }
    }

    /**
     * Returns the next line without its terminator, or null once the peer has closed the stream,
     * blocking under whatever SO_TIMEOUT was set last.
     */
    private String Rece_DataStr() throws Exception {
        try {
            return Rin.readLine();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            throw ex;
        }
    }

    /**
     * Loops until len chars are read. A read of -1 at end of stream means the peer closed the
     * connection.
     */
    private char[] Rece_DataChar(int len,int timeout) throws Exception {

        char[] dataChars = new char[len];
        try
        {
            Rsocket.setSoTimeout(timeout);
            int offs=0;
            int leng=len;
            int result=0;
            while(offs<len)
            {
                // leng shrinks by each partial read, so each call asks only for what is still
                // missing; for example, len 10 read as 4 and then 6 moves offs to 4 and then to
                // 10.
                result=this.Rin.read(dataChars, offs, leng);
                if(result<0)
                    throw new IOException("Net stream closed");
                offs+=result;
                leng-=result;
            }
            return dataChars;
        }
        catch(Exception ae)
        {
            System.out.println(ae.getMessage());
            throw ae;
        }

    }

    /**
     * Returns the number of bytes stored from datareq[offset]. With usrlen nonzero it blocks under
     * timeout until exactly usrlen bytes arrive. With usrlen 0 it takes only what available()
     * reports, without waiting and without changing the timeout. available() is queried before
     * Check_Connect, so Insm must already exist from an earlier open.
     */
    private int Rece_DataByte(byte[] datareq,int usrlen,int offset,int timeout)
            throws Exception
    {
        int maxlen;
        maxlen = (usrlen==0?Insm.available():usrlen);
        int curplace=offset;

        try
        {
            Check_Connect();
            if(usrlen!=0)
            {
                Rsocket.setSoTimeout(timeout);
                int len = maxlen;

                // A read may return fewer bytes than asked, so curplace advances and len shrinks
                // until offset+usrlen is reached; a stall longer than timeout throws
                // SocketTimeoutException.
                while(curplace<offset+maxlen)
                {
                    int revdlen=this.Insm.read(datareq, curplace, len);
                    // A -1 return at end of stream means the peer closed the connection.
                    if(revdlen<0)
                        throw new IOException("Net stream closed");
                    curplace+=revdlen;
                    len-=revdlen;
                }
            }
            else
            {

                // Caps the read at the space left after offset. For example, available 10 with
                // buffer length 8 and offset 2 fails 10<6, so the last branch reads 6 bytes, while
                // available 3 reads 3. When nothing is available, no read happens and 0 is
                // returned.
                if(maxlen>0&&maxlen<datareq.length-offset)
                {
                    int ret=this.Insm.read(datareq, offset, maxlen);
                    curplace+=ret;
                }
                else if(maxlen<=0) {

                }
                else
                {
                    int ret=this.Insm.read(datareq, offset, datareq.length-offset);
                    curplace+=ret;
                }

            }
        }
        catch(Exception ae)
        {
            LogD.LOGD("Net revd L232 exmes:" + ae.getMessage() + " extos:" + ae.toString());
            throw ae;
        }

        return curplace-offset;
    }



    /**
     * Returns false instead of throwing when the connect or the stream setup fails; the declared
     * IOException can only come from Rsocket.close() in the second catch. The Socket constructor
     * connects at once and blocks until the connect succeeds or fails, since no connect timeout is
     * given.
     */
    private boolean Open_port() throws IOException {
        try {
            Rsocket = new Socket(Addr, Port);
            this.IsOpen=true;
        } catch (IOException e) {
            System.out.println(e.getMessage());
            return false;
        }

        try {
            this.Insm = Rsocket.getInputStream();
            this.Outsm = Rsocket.getOutputStream();
            Rin = new BufferedReader(new InputStreamReader(Rsocket.getInputStream()));
            Rout = new PrintWriter(new BufferedWriter(new OutputStreamWriter(Rsocket.getOutputStream())), true);
            LogD.LOGD("Rsocket buffer:"+Rsocket.getReceiveBufferSize());
        } catch (Exception e) {
            System.out.println(e.getMessage());
            Rsocket.close();
            return false;
        }

        return true;
    }

    /**
     * Closing the socket also closes every stream taken from it. IsOpen is cleared only if close
     * returns normally, and a port that was never opened fails here with NullPointerException on
     * the null Rsocket.
     */
    private void Close_port() throws Exception {
        try {
            Rsocket.close();
            this.IsOpen=false;
        } catch (Exception ex) {
            throw ex;
        }
    }







    /**
     * When messageBuffer is null, a buffer of length+startIndex bytes is allocated so the data
     * lands at startIndex. Any failure becomes ReaderCommException with a fixed message.
     */
    public byte[] receiveBytes(int length, byte[] messageBuffer, int startIndex, int timeoutMs) throws ReaderException {
        if(messageBuffer==null)
            messageBuffer=new byte[length+startIndex];
        try
        {
            this.Rece_DataByte(messageBuffer, length,startIndex,timeoutMs);
            return messageBuffer;

        }
        catch(Exception ae)
        {
            throw new ReaderCommException("Net error in receiveBytes");

        }
    }

    public void sendBytes(int length, byte[] messageBuffer,
                          int startIndex, int timeoutMs) throws ReaderException {
        // Copies length bytes starting at startIndex.
        byte[] bytesToSend=new byte[length];
        // This runs before the try, so bad bounds reach the caller as IndexOutOfBoundsException
        // rather than as ReaderCommException.
        System.arraycopy(messageBuffer, startIndex, bytesToSend, 0, length);
        try
        {
            this.Send_DataByte( bytesToSend,timeoutMs);

        }
        catch(Exception ae)
        {
            throw new ReaderCommException("Net error in sendBytes");


        }

    }


    /**
     * Failures, including closing a port that was never opened, surface as ReaderCommException;
     * Comm_Close does the same close but swallows them.
     */
    public void shutdown() throws ReaderException {
        try
        {
            this.Close_port();

        }
        catch(Exception ae)
        {
            throw new ReaderCommException("Net error in shut down");


        }
    }

    /**
     * Discards the bytes that available() reports at call time, so the next read starts with data
     * that arrives afterwards. Bytes already buffered inside Rin are not counted. Errors are only
     * logged.
     */
    @Override
    public void Comm_Clear() {
        String logMsg="net clear g ";
        int sc=0;
        int ki=0;
        try {

            if(this.Insm!=null)
            {
                sc=this.Insm.available();
                logMsg+=" sc:"+sc;
                ki=(int) this.Insm.skip(sc);
                logMsg+=" ki ";
                LogD.LOGD(logMsg);
            }

        } catch (Exception e) {
            LogD.LOGD("Net clear:"+logMsg+"  extos:" + e.toString());
        }
    }

    @Override
    public void Comm_Close() {
        try
        {
            this.Close_port();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * addr comes only from Comm_SetAddr; before that call it is null, and toString throws
     * NullPointerException.
     */
    @Override
    public String Comm_GetAddr() {

        return this.addr.toString();
    }

    /**
     * A TCP link has no baud rate, so 0 is returned and Comm_SetBaudRate does nothing.
     */
    @Override
    public int Comm_GetBaudRate() {
        return 0;
    };

    @Override
    public Object Comm_EventObject() {
        return null;
    }

    /**
     * Opens once with no retry, unlike Check_Connect. A false result and a close failure inside
     * Open_port both become PORT_OP_EORROR. IsOpen is not checked, so a second call builds another
     * socket.
     */
    @Override
    public boolean Comm_Open() throws CommunicationException {

        boolean boo=false;
        try {
            boo=this.Open_port();
        } catch (IOException ee) {
            throw new CommunicationException(ERROR.PORT_OP_EORROR,"Open");
        }

        if(boo==false) throw new CommunicationException(ERROR.PORT_OP_EORROR,"Open");

        return boo;
    }

    /**
     * Reads with readtimeout through Rece_DataByte: usrlen 0 takes only what is available, and any
     * other value waits for exactly usrlen bytes. A null buffer is replaced locally, so the caller
     * receives only the count.
     */
    @Override
    public int Comm_Read(byte[] datareq,int offset,int usrlen) throws CommunicationException {

        long tt=System.currentTimeMillis();
        int len=0;
            if(datareq==null)
                datareq=new byte[usrlen+offset];

            try {
                len=this.Rece_DataByte(datareq, usrlen,offset,this.readtimeout);
                return len;
            } catch (Exception e) {
                throw new CommunicationException(ERROR.PORT_OP_EORROR,"Open");
            }

    }
    /**
     * Returns the bytes that available() reports at call time, or an empty array when none are
     * waiting. No connection check is made, so Insm must already be open. On IOException the trace
     * is printed and the array is returned as it stands, with unread positions left zero.
     */
    public byte[] Comm_Read() throws CommunicationException {
        long tt=System.currentTimeMillis();
        byte[] barray = new byte[0];
        try {
            int rlen = this.Insm.available();
            barray = new byte[rlen];
            this.Insm.read(barray, 0, rlen);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return barray;
    }


    /**
     * The value is only stored; it takes effect on the next Comm_Read(byte[],int,int).
     */
    @Override
    public void Comm_SetReadTimeout(int readtimeout)
            throws CommunicationException {
        this.readtimeout =readtimeout;
    }

    @Override
    public void Comm_SetWriteTimeout(int writetimeout)
            throws CommunicationException {
        this.writetimeout=writetimeout;
    }

    /**
     * Logs the bytes in hex, connects on demand, then writes and flushes with SO_TIMEOUT fixed at
     * 2000 ms. It returns length once the write succeeds. Any failure, including Check_Connect
     * running out of attempts, becomes UNDEFINE_EORROR carrying the original message.
     */
    @Override
    public int Comm_Write(byte[] data,int offset,int length) throws CommunicationException {
        try {
            String logMsg = "Send:";
            for(int xt=0;xt<length;xt++)
            {
                logMsg+= Functional.byte_HexString(data[xt])+" ";
            }

            LogD.LOGD(logMsg);

            this.Check_Connect();
            this.Rsocket.setSoTimeout(2000);
            this.Outsm.write(data, offset, length);
            this.Outsm.flush();
            return length;
        } catch (Exception e) {
            throw new CommunicationException(ERROR.UNDEFINE_EORROR,e.getMessage());
        }
    }

    @Override
    public int Comm_ResetStatistics() {
        return 0;
    }

    @Override
    public boolean Comm_SetAddr(Object addr) throws CommunicationException {

        this.addr=addr;
        return true;
    }

    @Override
    public void Comm_SetBaudRate(int baudRate) throws CommunicationException {


    }

    /**
     * The key command_stop_revd acts as a command rather than a setting: it clears iswaiting and
     * is not stored. Any other key is stored, replacing an earlier value. A null key throws
     * NullPointerException.
     */
    @Override
    public boolean Comm_SetParam(String CKey, Object CValue) throws CommunicationException {

        if(CKey.equals("command_stop_revd")){
            iswaiting = false;
        }
        else
            paramo.put(CKey, CValue);

        return true;
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    @Override
    public Object Comm_GetParam(String CKey) {
        if(paramo.containsKey(CKey)) return paramo.get(CKey);
        return null;
    }
    /**
     * A public flag that Comm_SetParam clears when given the key command_stop_revd.
     */
    public boolean iswaiting=false;

    /**
     * Empty, because each send path flushes its own stream.
     */
    public void flush() {

    }

}
