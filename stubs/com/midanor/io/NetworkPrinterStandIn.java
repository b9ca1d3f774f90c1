/*
 * Stand-in for a network (TCP/IP) printer, for tests and the launcher: it listens on 127.0.0.1
 * at the port it is given (0: any free port) and keeps the bytes of each connection as one print
 * job, as a printer receives them. It prints nothing and answers nothing.
 */
package com.midanor.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class NetworkPrinterStandIn implements Closeable
{
	private final ServerSocket m_pServer;
	private final List<byte[]> m_aJobs = new ArrayList<byte[]>();

	public NetworkPrinterStandIn( int nPort ) throws IOException
	{
		m_pServer = new ServerSocket( nPort, 5, InetAddress.getLoopbackAddress() );
		Thread pThread = new Thread( this::_accept, "NetworkPrinterStandIn" );
		pThread.setDaemon( true );
		pThread.start();
	}

	public int getPort()
	{ return m_pServer.getLocalPort(); }

	/** The jobs received so far, each complete once its sender closed the connection. */
	public synchronized List<byte[]> getJobs()
	{ return new ArrayList<byte[]>( m_aJobs ); }

	/** Waits up to nTimeoutMs for job nIndex; null when it didn't come. */
	public synchronized byte[] waitForJob( int nIndex, long nTimeoutMs ) throws InterruptedException
	{
		long nEnd = System.currentTimeMillis() + nTimeoutMs;
		while( m_aJobs.size() <= nIndex && System.currentTimeMillis() < nEnd )
			wait( Math.max( 1, nEnd - System.currentTimeMillis() ) );
		return m_aJobs.size() > nIndex ? m_aJobs.get( nIndex ) : null;
	}

	public void close() throws IOException
	{ m_pServer.close(); }

	private void _accept()
	{
		while( !m_pServer.isClosed() )
		{
			try( Socket pClient = m_pServer.accept() )
			{
				ByteArrayOutputStream pJob = new ByteArrayOutputStream();
				InputStream pIn = pClient.getInputStream();
				byte[] aBuffer = new byte[4096];
				for( int n; (n = pIn.read(aBuffer)) > 0; )
					pJob.write( aBuffer, 0, n );
				synchronized( this )
				{
					m_aJobs.add( pJob.toByteArray() );
					notifyAll();
				}
			}
			catch( IOException e )
			{
				//closed, or the sender dropped: wait for the next job
			}
		}
	}
}
