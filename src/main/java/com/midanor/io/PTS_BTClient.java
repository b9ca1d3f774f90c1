/*
 * Bluetooth RFCOMM client that picks a bonded device, opens a socket to it and exchanges text.
 * initialize must run first to choose a device by name or address, or the first bonded one when no
 * name is given; connect then opens the socket on a helper thread and waits up to 10 seconds.
 * sendData splits text into 128-character blocks and writes each on its own thread through an
 * encoder for the configured charset. receiveData starts a background reader that appends incoming
 * bytes to a shared buffer until a length limit or terminator is reached, and polls that
 * completion flag until a timeout. disconnect closes the streams and socket, which also ends the
 * reader.
 */
package com.midanor.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PTS_BTClient extends PTS_Connection
{
	   static String STR_LOG_TAG = "PTS_BTClient";
       
	   private static final UUID DEVICE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	   private BluetoothAdapter m_pBTAdapter = null;
	   private Set<BluetoothDevice> m_aPairedDevices = null;
	   private BluetoothDevice m_pSelectedDevice = null;
	   private BluetoothSocket m_pBTSocket = null;
	   private OutputStream m_BTOutputStream = null;
	   private InputStream m_BTInputStream = null;
	   /**
	    * Counted in chars, not encoded bytes, so a block of multi-byte characters sends more than
	    * 128 bytes.
	    */
	   private static final int INT_SEND_BLOCK_SIZE = 128;
	   /**
	    * Held by receiveData so that only one read at a time waits on the shared buffer.
	    */
	   private Lock m_lock = new ReentrantLock();

	   /**
	    * Shared between the reader thread, which appends one char per byte, and receiveData, which
	    * copies and clears it.
	    */
	   private final StringBuilder m_sbResult = new StringBuilder();
	   /**
	    * Either literal text or a hex form starting with 0x, decoded by _getTermAsString.
	    */
	   private String m_sUntilString = "";
	   /**
	    * Values of zero or less disable the length limit; receiveData overwrites this on each
	    * call, as it does m_sUntilString.
	    */
	   private int m_nMaxLength = -1;
	   /**
	    * Set by the reader when a read is done and reset by receiveData; while it is true the
	    * reader takes no more bytes, so they stay in the stream.
	    */
	   private boolean m_bReadComplete = false;
	   /**
	    * Result of the last receiveData call with the terminator stripped; it stays empty after a
	    * timeout.
	    */
	   private String m_sRawData = null;
	   
	   private final Runnable m_rReadLoop = new Runnable()
	   {
		    @Override public void run()
	        {
	            try
	            {
	                int count = 0;
	                
	                while (true)
	                {
	                    // The loop polls available() without sleeping, so read() below never
	                    // blocks and the thread keeps running between reads.
	                    if (m_BTInputStream.available() > 0 && !m_bReadComplete)
	                    {
	                        //Terminator is re-evaluated for each byte, since receiveData may change it
	                        String untilString = _getTermAsString(m_sUntilString);
	                        // A null terminator gives 0, leaving only the length limit to end the
	                        // read.
	                        int termlen = (untilString != null ? untilString.length() : 0);
	                        
	                        //Read byte by byte
	                        int nRead = m_BTInputStream.read();
	                        // End of stream is checked on the int value before the cast, so a
	                        // received 0xFF byte is kept as data.
	                        if (nRead == -1) { break; }
	                        byte firstByte = (byte)nRead;
	                        // Each byte is widened to a char through the signed byte, so values
	                        // 0x80 and above become U+FF80 to U+FFFF rather than their own code
	                        // points.
	                        m_sbResult.append((char)firstByte);
	                        
	                        count = m_sbResult.length();
	                        
	                        // The length limit wins over the terminator: with a maximum of 4 and
	                        // terminator "\r\n", the fourth byte ends the read even if it is a
	                        // carriage return.
	                        if (m_nMaxLength > 0 && count >= m_nMaxLength)
	                        {
	                        	m_bReadComplete = true;
	                        }
	                        else
	                        {
	                        	// Only the last termlen characters are compared, so with
	                        	// terminator "\r\n" and buffer "OK\r\n" the slice from index 2 to
	                        	// 4 matches.
	                        	int startindex = m_sbResult.length() - termlen;
	                        	int endindex = m_sbResult.length();
	                        	
	                        	if (termlen > 0 && m_sbResult.length() >= termlen) { if (m_sbResult.substring(startindex, endindex).equals(untilString)) { m_bReadComplete = true; } }
	                        }
	                    }
	                }
	            }
	            // The link was closed: disconnect() closes the stream and sets it to null.
	            catch (IOException | NullPointerException e)
	            {
	                e.printStackTrace();
	            }
	        }
	    };
	   /**
	    * Not started until the first receiveData call, which also replaces it once it has
	    * terminated.
	    */
	   Thread m_tReadThread = new Thread(m_rReadLoop);
	   
	   
	   public PTS_BTClient() { }
	   
	   public String getReadResult() { return m_sRawData; }

	   
	   public void setUntilString(String s) { m_sUntilString = s; }
	   
	   public void setMaxLength(int i) { m_nMaxLength = i; }
	   
	   public boolean getIsConnected()
	   {
		   if (m_pBTSocket == null) { return false; }
		   
		   return m_pBTSocket.isConnected();
	   }

	   /**
	    * Returns true when a bonded device is selected; any exception is logged and gives false.
	    */
	   public Boolean initialize(String sDeviceName)
	   {
		  Boolean bRetVal = false;
		  
		  try
		  {
			  // Prepares a Looper for the calling thread only when it has none, since
			  // Looper.prepare throws if one already exists.
			  if (Looper.myLooper() == null) { Looper.prepare(); }
			  
			  m_pBTAdapter = BluetoothAdapter.getDefaultAdapter();
			  if (m_pBTAdapter != null) { m_aPairedDevices = m_pBTAdapter.getBondedDevices(); }
			  // A missing adapter or an empty bonded set leaves the selection unchanged, so a
			  // device chosen by an earlier call still makes the result true.
			  if (m_aPairedDevices != null && m_aPairedDevices.size()>0)
			  {
				  for (BluetoothDevice pCurrentDevice : m_aPairedDevices)
				  {
					  // For each device the name is tried before the address, both
					  // case-insensitively; with a null or empty name the first device the set
					  // yields is taken.
					  if (sDeviceName != null && sDeviceName.length() > 0)
					  {
						  if (pCurrentDevice.getName().equalsIgnoreCase(sDeviceName))
						  {
							  Log.d(STR_LOG_TAG, "PTS BT: Looking for: " + sDeviceName + " found: " + pCurrentDevice.getName());
							  m_pSelectedDevice = pCurrentDevice;
							  break;
						  }
					
						  if (pCurrentDevice.getAddress().equalsIgnoreCase(sDeviceName))
						  {
							  Log.d(STR_LOG_TAG, "PTS BT: Looking for: " + sDeviceName + " found: " + pCurrentDevice.getAddress());
							  m_pSelectedDevice = pCurrentDevice;
							  break;
						  }
					  }
					  else
					  {
						  m_pSelectedDevice = pCurrentDevice;
						  break;
					  }
					  
				  }
			  }
	
			  if (m_pSelectedDevice != null)
			  {
				  Log.d(STR_LOG_TAG, "PTS BT: " + m_pSelectedDevice.getName() + "---" + m_pSelectedDevice.getAddress());
				  bRetVal = true;
			  }
			  else
			  {
				  bRetVal = false;
			  }
		  }
		  catch (Exception ex)
		  {
			  Log.d(STR_LOG_TAG, "PTS BT initialize: Exception: " + ex.getMessage());
		  }
		  
		  return bRetVal;
	   }
	   
  	   public BluetoothDevice getDevice()
  	   {
  		   return m_pSelectedDevice;
  	   }
  	   
  	   /**
  	    * Does nothing and returns false unless initialize has selected a device.
  	    */
  	   @Override
  	   public Boolean connect(Boolean bThrowExceptionOnError)
  	   {
  		  Boolean bRetVal = false;
  		  
		  try
		  {
			  if (m_pSelectedDevice != null)
			  {
				 try
				 {
					 // The blocking socket connect runs on its own thread so this call can stop
					 // waiting after 10 seconds; on failure that thread closes the socket and
					 // logs.
					 Thread thread = new Thread()
					 {
						 @Override
						 public void run()
					     {
		
					    	 try
				    		 {
								 m_pBTAdapter.cancelDiscovery();
				    			 m_pBTSocket = m_pSelectedDevice.createRfcommSocketToServiceRecord(DEVICE_UUID);  
				    			 if (m_pBTSocket != null) {  if (!m_pBTSocket.isConnected()) { m_pBTSocket.connect(); } }
				    		 }
				    		 catch (Exception ex)
				    		 {
				    			 try
				    			 {
				    				 if (m_pBTSocket != null) { m_pBTSocket.close(); }
				    			 }
				    			 catch (IOException e) { e.printStackTrace(); }
				    			 Log.d(STR_LOG_TAG, "PTS BT (thread) " + ex.getMessage());
				    		 }
					     }
		            };
		            
		            thread.start();
		            thread.join(1000*10); //10 Seconds
		            
		            // The result reflects the socket state when the wait ends, so a connect still
		            // in progress after 10 seconds gives false.
		            if (m_pBTSocket != null) { bRetVal = m_pBTSocket.isConnected(); }
				 }
				 catch (Exception ex)
				 {
					 Log.d(STR_LOG_TAG, "PTS BT " + ex.getMessage());
				 }
			  }

		  }
		  catch (Exception ex)
		  {
			  Log.d(STR_LOG_TAG, "PTS BT connect: Exception: " + ex.getMessage());
		  }
		  
		  return bRetVal;
  	   }
  	   
  	   /**
  	    * Closes the output stream, input stream and socket in that order, nulling each field even
  	    * when its close fails, and always returns true.
  	    */
  	   @Override
  	   public Boolean disconnect()
  	   {
  		  try
		  {
			  //Shutdown the outputstream
  			  if (m_BTOutputStream != null)
			  {
				 try { m_BTOutputStream.close(); } catch (Exception ex) { Log.d(STR_LOG_TAG, "TMN: PTS_BTClient::disconnect-Exception(OutputStream shutdown): " + ex.getMessage()); }
				 m_BTOutputStream = null;
			  }	
			  
  			  //Shutdown the inputstream
  			  if (m_BTInputStream != null)
			  {
				 try
				 {
					 m_BTInputStream.close();
				 } 
				 catch (Exception ex) { Log.d(STR_LOG_TAG, "TMN: PTS_BTClient::disconnect-Exception(InputStream shutdown): " + ex.getMessage()); }
				 m_BTInputStream = null;
			  }	
			  
			  if (m_pBTSocket != null)
			  {
				  try { m_pBTSocket.close(); } catch (Exception ex) { Log.d(STR_LOG_TAG, "TMN: PTS_BTClient::disconnect-Exception(Socket shutdown): " + ex.getMessage()); }
				  m_pBTSocket = null;
			  }
		  }
		  catch (Exception ex)
		  {
			  Log.d(STR_LOG_TAG, "TMN: PTS_BTClient::disconnect-Exception: " + ex.getMessage());
		  }
  		  
		  return true;
  	   }

	   
	   /**
	    * Returns true once the closing thread has started; the closes happen 1.5 seconds later, so
	    * the connection is still open when this returns.
	    */
	   public Boolean disconnect1()
  	   {
  		  Boolean bRetVal = false;
  		  
		  try
		  {
			  Thread thread = new Thread() 
			  {
				  @Override
				  public void run()
				  {
					 try
					 {
						 Thread.sleep(1500);
						 
						 try
						 {
							 if (m_BTOutputStream != null)
							 {
								 m_BTOutputStream.close();
								 m_BTOutputStream = null;
							 }
							 
							 if (m_BTInputStream != null)
							 {
								 m_BTInputStream.close();
								 m_BTInputStream = null;
							 }
						 }
						 catch (Exception ex)
						 {
							 Log.e(STR_LOG_TAG, "PTS BT ", ex);
						 }
						 
					     try { if (m_pBTSocket != null) { m_pBTSocket.close(); } } catch (Exception ex) { }
					     
					     m_pBTSocket = null;
					     // The adapter is cleared too, so initialize has to run again before
					     // connect can use it.
					     m_pBTAdapter = null;
					 }
					 catch (Exception ex)
					 {
						 Log.e(STR_LOG_TAG, "PTS BT ", ex);
					 }
				  }
			  };
  		  
			  thread.start();
	           
			  bRetVal = true;
		  }
		  catch (Exception ex)
		  {
			  Log.d(STR_LOG_TAG, "PTS BT disconnect: Exception: " + ex.getMessage());
		  }
  		  
		  return bRetVal;
  	   }
  	   
	   
	   /**
	    * Returns null when there is no socket or the socket throws; the exception is only logged.
	    */
	   public InputStream getInputStream()
	   {
		   InputStream pRetVal = null;
		   
		   try
		   {
			   if (m_pBTSocket != null) { pRetVal = m_pBTSocket.getInputStream(); }
		   }
		   catch (Exception ex)
		   {
			   Log.d(STR_LOG_TAG, "PTS_BTClient::getInputStream-Exception: " + ex.getMessage());
		   }
		   
		   return pRetVal;
	   }
	   
	   /**
	    * Follows the same null rules as getInputStream.
	    */
	   public OutputStream getOutputStream()
	   {
		   OutputStream pRetVal = null;
		   
		   try
		   {
			   if (m_pBTSocket != null) { pRetVal = m_pBTSocket.getOutputStream(); }
		   }
		   catch (Exception ex)
		   {
			   Log.d(STR_LOG_TAG, "PTS_BTClient::getOutputStream-Exception: " + ex.getMessage());
		   }
		   
		   return pRetVal;
	   }
	   
	   /**
	    * SendData
	    * Send string data to a connected device.
	    *
	    * @param sSendData The data to be sent.
	    * @return Boolean.
	    */
	   @Override
	   public Boolean sendData(String sSendData)
	   {
		  // Returns false when no socket is set, when sSendData is null or when a block write
		  // fails; an empty string sends nothing and returns true.
		  Boolean bRetVal = false;
		  int nIndex = 0;
		  
		  try
		  {
			  if (m_pBTSocket != null)
			  {
	      		 int nSendLength = sSendData.length();
				 int nBlockSize = INT_SEND_BLOCK_SIZE;
				 
				 while (nIndex < nSendLength)
				 {
					 // Every block, the first included, is preceded by a 300 ms sleep, so 300
					 // characters go as 128, 128 and 44 after about 900 ms of sleeping.
					 Thread.sleep(300);
					 int nBlockLength = (nSendLength - nIndex) < INT_SEND_BLOCK_SIZE ? (nSendLength - nIndex) : nBlockSize;
					 int nBlockEndIndex = nIndex + nBlockLength;
					 String sBlock = sSendData.substring(nIndex, nBlockEndIndex);
					 _doBlockSend(sBlock);
					 nIndex = nBlockEndIndex;
				 }
	
		         bRetVal = true;
			  }
		  }
		  catch (Exception ex)
		  {
			  Log.d(STR_LOG_TAG, "PTS BT sendData: Exception: " + ex.getMessage());
		  }
		  
		  return bRetVal;
	   }
	   
	   /**
	    * Each block is written on its own thread and the caller waits up to 10 seconds for it; a
	    * write error is logged and rethrown, so sendData returns false.
	    */
	   private void _doBlockSend(String sData)
	   {
		  try
		  {
			  final String sData1 = sData; 
			  final Exception[] aError = new Exception[1];

			  Thread thread = new Thread() 
			  {
			 	 @Override
			 	 public void run()
				 {
				 	try
				 	{
				 		// The stream field is taken from the socket again for each block, and
				 		// disconnect later closes whichever stream was stored last.
				 		m_BTOutputStream = m_pBTSocket.getOutputStream(); 

				 		// Passing a CharsetEncoder rather than a charset makes the writer throw on
				 		// characters the encoding cannot represent instead of substituting them;
				 		// the writer is flushed but not closed, since closing it would close the
				 		// socket's stream.
				 		OutputStreamWriter osWriter = new OutputStreamWriter(m_BTOutputStream,  Charset.forName(getEncodingToUse()).newEncoder());
		 				osWriter.write(sData1);
		 				osWriter.flush();
				 	}
				 	catch (Exception ex)
				 	{
				 		Log.e(STR_LOG_TAG, "Exe ", ex);		
				 		aError[0] = ex;
				 	}
				 }
			  };
	        
			  thread.start();
			  // If the write is still running after 10 seconds, aError is still empty and the
			  // block counts as sent.
			  thread.join(1000*10);
			  if (aError[0] != null) { throw new IllegalStateException(aError[0]); }
		  }
		  catch (InterruptedException ex)
		  {
			  Log.d(STR_LOG_TAG, "PTS PT _doBlockSend: Exception: " + ex.getMessage());
		  }
	   }

	   /**
	    * Returns null for null and s itself when it does not start with 0x; otherwise one char per
	    * hex pair, so "0x0d0a" gives a carriage return and line feed, an odd trailing digit as in
	    * "0x2e3" is dropped, and a non-hex pair such as "0xzz" returns the whole input unchanged.
	    */
	   private String _getTermAsString(String s)
	   {
		   String sRetVal = null;
		   
		   //parse hex values 0x2e for example.
		   if(s != null && s.startsWith("0x"))
		   {
			   try 
		       {
				   String rem = s.substring(2, s.length());
				   StringBuilder output = new StringBuilder();
				   for (int i = 0; i < rem.length() / 2; i++)
				   {
		            String str = rem.substring(i * 2, i * 2 + 2);
		            output.append((char) Integer.parseInt(str, 16));
				   }
				   sRetVal = output.toString();
		       }
			   catch (Exception ex) { sRetVal = s; }  
		   }
		   else { sRetVal = s; }
		   
		   return sRetVal;
	   }
	   
	   /**
	    * Counts the decoded terminator length without decoding: "0x0d0a" has length 6, giving (6 -
	    * 2) / 2 = 2, while an odd length such as "0x2e3" counts as 5 literal characters.
	    */
	   private int _getTermStringLen()
	   {
		   int nRetVal = 0;
		   
		   try
		   {
			   if (m_sUntilString != null)
			   {
				   int nStringLen = m_sUntilString.length();
				   if(m_sUntilString.startsWith("0x") && nStringLen >= 4 && nStringLen%2 == 0) { nRetVal = ((nStringLen - 2) / 2); }  //dont count 0x
				   else { nRetVal = nStringLen; }
			   }
		   }
		   catch (Exception e) { nRetVal = 0; }

		   return nRetVal;
	   }
	   
	   /**
	    * Returns the length of the received data after the terminator is stripped, or 0 on
	    * timeout, on error, or when another call holds the lock; tryLock does not wait, so a
	    * concurrent call returns 0 at once.
	    */
	   public int receiveData(int nMaxLength, String sUntilString, int nTimeout)
	   {
		  int nRetVal = 0;
		  boolean bGotLock = false;
		  
		  try { bGotLock = m_lock.tryLock();  } catch (Exception ex) { bGotLock = false; }
		  if (!bGotLock) { return nRetVal; }
		  
		  try
		  {
			  // A null socket throws here; the exception is logged below and the finally block
			  // still releases the lock.
			  m_BTInputStream = m_pBTSocket.getInputStream();
			  m_sRawData = "";
			  m_sUntilString = sUntilString;
			  m_nMaxLength = nMaxLength;
			  
			  // A Thread can be started only once, so a reader that has ended is replaced here.
			  if (m_tReadThread.getState() == Thread.State.TERMINATED) { m_tReadThread = new Thread(m_rReadLoop); }
			  // wait needs the thread object's monitor; the reader never notifies it, so each wait
			  // lasts its full 250 ms.
			  synchronized (m_tReadThread)
			  {
				  // isAlive guards against starting the reader twice.
				  if (!m_tReadThread.isAlive()) { m_tReadThread.start(); }
				  
				  // The timeout check is inclusive, so with nTimeout 1000 the loop waits at 0,
				  // 250, 500, 750 and 1000, about 1250 ms in all.
				  if (nTimeout <= 0) { nTimeout = 30000; }
				  int nCurrentTime = 0;
				  int sleepTime = 250;

				  try
				  {
					  while (!m_bReadComplete && nTimeout >= nCurrentTime)
					  {
						  m_tReadThread.wait(sleepTime);	 //Set to sleepTime, just to keep us from spinning the processor  
						  nCurrentTime += sleepTime;
					  }
					  
					  if (m_bReadComplete)
					  {
						  if (m_sbResult != null)
						  {
							  m_sRawData = m_sbResult.toString();
							  
							  if (m_sRawData != null) 
							  { 
								  // The decoded terminator is stripped from the end, e.g. "0x0d0a"
								  // removes 2 characters; it is removed only when the data
								  // actually ends with it.
								  String sTerm = _getTermAsString(m_sUntilString);
								  if (sTerm != null && m_sRawData.endsWith(sTerm)) { m_sRawData = m_sRawData.substring(0, m_sRawData.length() - sTerm.length()); }
								  nRetVal = m_sRawData.length(); 
							  }
						  }
					  }
					  else
					  {
						  System.out.println("Timeout exceeded!");
					  }
					  
					  // Clearing the buffer and flag on both paths lets the next call start fresh,
					  // and partial data from a timeout is dropped.
					  m_sbResult.setLength(0);
					  m_bReadComplete = false;
				  }
				  catch (InterruptedException e) { e.printStackTrace(); }
			  }
		  }
		  catch (Exception ex) { Log.d(STR_LOG_TAG, "PTS_BTClient::receiveData: Exception: " + ex.getMessage()); }
		  finally { m_lock.unlock(); }
		  
		  return nRetVal;
	   }
	   
	   /**
	    * Connects to each bonded device in turn, retrying up to 100 times, and writes "Test String
	    * 0" through "Test String 99" back to back with no separator; any exception ends the run
	    * for all remaining devices through the outer catch.
	    */
	   public void doTestPrint()
	   {
		   try
		   {
				BluetoothAdapter pBTAdapter = BluetoothAdapter.getDefaultAdapter();
				
				Set<BluetoothDevice> aPairedDevices = pBTAdapter.getBondedDevices();
				if (aPairedDevices != null && aPairedDevices.size()>0)
				{
					for (BluetoothDevice pCurrentDevice : aPairedDevices)
					{
						// This UUID differs from DEVICE_UUID, and the socket is local, so this
						// path shares no connection state with connect.
						UUID SPP_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
						BluetoothSocket pBTSocket = pCurrentDevice.createRfcommSocketToServiceRecord(SPP_UUID);
						
						pBTAdapter.cancelDiscovery();
						Boolean bBusy = true;
						int nConnectAttempts = 0;
						int nMaxConnectAttempts = 100;
						
						while (bBusy && ++nConnectAttempts <= nMaxConnectAttempts)
						{
							try { pBTSocket.connect(); bBusy = false; }
							catch (Exception ex) { Log.d(STR_LOG_TAG, "PTS_BTClient::doTestPrint: Exception: " + ex.getMessage() + "...Trying again: " + Integer.toString(nConnectAttempts)); } 
						}

						byte[] aByteArray = "test123".getBytes();
						Log.d(STR_LOG_TAG, "PTS BT TMN: Test Print 9");
						if (aByteArray != null)
						{
							Log.d(STR_LOG_TAG, "PTS BT TMN: Test Print 10");
							OutputStream pOutputStream = pBTSocket.getOutputStream();
							Log.d(STR_LOG_TAG, "PTS BT TMN: Test Print 11");
							
							if (pOutputStream != null)
							{
								pOutputStream.flush();
								
								for (int nPrintCount = 0; nPrintCount < 100; nPrintCount +=1)
								{ 
									String sTestPrintString = "Test String " + Integer.toString(nPrintCount);
									pOutputStream.write(sTestPrintString.getBytes());
								}
								
								Log.d(STR_LOG_TAG, "PTS BT TMN: Test Print 12");
							}
							
							Log.d(STR_LOG_TAG, "PTS BT TMN: Test Print 13");
						}
						
						Log.d(STR_LOG_TAG, "PTS BT TMN: Test Print 14");
					}
				}
				
				Log.d(STR_LOG_TAG, "PTS BT TMN: Test Print Done");
		   }
		   catch (Exception ex) { Log.d(STR_LOG_TAG, "PTS BT TMN: Error during test print. " + ex.getMessage()); }
	   }

}
