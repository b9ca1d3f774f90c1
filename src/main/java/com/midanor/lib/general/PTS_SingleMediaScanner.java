/*
 * Asks the Android media scanner to index one file: the constructor opens a connection with this
 * object as its client, the connected callback submits the file's absolute path, and the
 * completion callback closes the connection.
 */
package com.midanor.lib.general;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class PTS_SingleMediaScanner
implements MediaScannerConnection.MediaScannerConnectionClient
{
	private MediaScannerConnection	m_pMediaScanner;
	private File					m_pFileToScan;	
	
	public PTS_SingleMediaScanner(Context pContext, File pFileToScan) 
	{
		m_pMediaScanner = null;
		m_pFileToScan = null;
		
		m_pFileToScan = pFileToScan;
		m_pMediaScanner = new MediaScannerConnection(pContext, this);
		m_pMediaScanner.connect();
	}

	public void onMediaScannerConnected() 
	{
		// A null MIME type lets the scanner work out the type from the file extension.
		m_pMediaScanner.scanFile(m_pFileToScan.getAbsolutePath(), null);
	}

	public void onScanCompleted(String path, Uri uri) 
	{
		m_pMediaScanner.disconnect();
	}
}
