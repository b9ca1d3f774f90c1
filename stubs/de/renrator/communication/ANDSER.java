/*
 * Stand-in for the renrator library's serial link (ANDSER, not part of the first commit and not on
 * any registry). Instead of a serial port it is wired to the stand-in reader, ReaderStandIn.get():
 * write() hands the frame to the reader and queues its answer, read() takes the queued answer.
 * write() returns -1, which read() takes as "one whole answer frame"; a positive length reads that
 * many bytes. Writing while disconnected throws WriteException.
 */
package de.renrator.communication;

import android.content.Context;

import de.renrator.exceptions.ReadException;
import de.renrator.exceptions.WriteException;
import de.renrator.interfaces.CommunicationInterface;

import java.util.ArrayDeque;
import java.util.Arrays;

public class ANDSER implements CommunicationInterface {

	private final ArrayDeque<byte[]> mInBuffer = new ArrayDeque<byte[]>();
	private boolean mConnected = false;
	private String mConnectionType = null;
	private boolean mDTR = false;
	private boolean mRTS = false;
	private int mTimeout = 500;

	public ANDSER(Context context) {
	}

	@Override
	public synchronized void connect(String connectionType) {
		mConnectionType = connectionType;
		mConnected = true;
	}

	@Override
	public synchronized boolean isConnected() {
		return mConnected;
	}

	@Override
	public boolean isConnecting() {
		return false;
	}

	@Override
	public synchronized void disconnect() {
		mConnected = false;
		mInBuffer.clear();
	}

	@Override
	public synchronized byte write(byte[] data, int length) throws WriteException {
		if (!mConnected || data == null || length > data.length)
			throw new WriteException();
		byte[] answer = ReaderStandIn.get().answer(Arrays.copyOf(data, length));
		if (answer != null)
			mInBuffer.add(answer);
		return -1;
	}

	@Override
	public synchronized byte[] read(byte length) throws ReadException {
		if (!mConnected)
			throw new ReadException();
		byte[] frame = mInBuffer.poll();
		if (frame == null || length < 0 || length >= frame.length)
			return frame;
		mInBuffer.addFirst(Arrays.copyOfRange(frame, length, frame.length));
		return Arrays.copyOf(frame, length);
	}

	@Override
	public synchronized void clearInBuffer() {
		mInBuffer.clear();
	}

	@Override
	public void clearDTR() { mDTR = false; }

	@Override
	public void setRTS() { mRTS = true; }

	@Override
	public void setDTR() { mDTR = true; }

	@Override
	public void clearRTS() { mRTS = false; }

	@Override
	public boolean isDTR() { return mDTR; }

	@Override
	public boolean isRTS() { return mRTS; }

	@Override
	public int getTimeout() { return mTimeout; }

	@Override
	public void setTimeout(int timeout) { mTimeout = timeout; }
}
