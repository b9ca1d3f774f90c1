/*
 * Runs a challenge–response handshake with a reader over a Bluetooth link.
 * startDeviceAuthentication arms a three-second timeout, sets up the link and sends a random
 * 32-bit challenge. The reply arrives as local broadcasts, which onReceiverAuthData joins into one
 * 12-byte message. If the reply's 6-byte digest matches the digest of our challenge, the device's
 * own challenge is answered and success is reported; a mismatch or the timeout reports failure.
 * mChecking spans the whole exchange, so only one run is active at a time and the listener hears
 * one result.
 */
package com.honeywell.rfidservice;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miderix.api.cls.Comm_Bluetooth;
import com.honeywell.HoneyCMDHelper;
import com.honeywell.rfidservice.utils.HashUtil;
import com.honeywell.rfidservice.utils.Log;
import com.norrilin.ParamNames;

import java.security.SecureRandom;

class SecurityGuard {

	/**
	 * Service, read and write characteristic UUIDs handed to the link in
	 * startDeviceAuthentication; BleConnector declares the same strings.
	 */
	public static final String SERVICE_STR = "e093f3b5-00a3-a9e5-9eca-40016e0edc24";
	public static final String READ_CHAR_STR = "e093f3b5-00a3-a9e5-9eca-40026e0edc24";
	public static final String WRITE_CHAR_STR = "e093f3b5-00a3-a9e5-9eca-40036e0edc24";

	private static final int DEVICE_AUTH_TIMEOUT = 3000;

	private static final SecureRandom RANDOM = new SecureRandom();

	private Comm_Bluetooth mComm;
	/**
	 * True from the start of a handshake until its result is delivered; both the timeout and
	 * onAuthFinish clear it first, so whichever comes second does nothing.
	 */
	private boolean mChecking;
	/**
	 * Bound to the looper of the thread that builds this object; it runs the timeout, and
	 * onAuthFinish clears it with removeCallbacksAndMessages(null).
	 */
	private Handler mHandler = new Handler();

	public interface DeviceAuthListener {
		void onAuthFinish(boolean isSuccess);
	}

	private DeviceAuthListener mListener;


	/**
	 * Picks up reply chunks sent under the "HON_RFID_RECV_AUTH_DATA" action, carried in a "data"
	 * byte array extra.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("HON_RFID_RECV_AUTH_DATA")) {
				Log.e("ggg", "HON_RFID_RECV_AUTH_DATA");
				byte[] data = intent.getByteArrayExtra("data");
				onReceiverAuthData(data);
			}
		}
	};
	private LocalBroadcastManager mLocalBroadcastMgr;

	public SecurityGuard(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("HON_RFID_RECV_AUTH_DATA");
		mLocalBroadcastMgr = LocalBroadcastManager.getInstance(context);
		// This registration stays in place until release unregisters the receiver.
		mLocalBroadcastMgr.registerReceiver(mReceiver, filter);
	}

	public void release() {
		try {
			mLocalBroadcastMgr.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While a handshake is running this returns false and changes nothing; true only means a
	 * challenge was attempted, and the result comes later through the listener.
	 */
	public boolean startDeviceAuthentication(Comm_Bluetooth comm, DeviceAuthListener listener) {
		if (mChecking) {
			return false;
		}
		mChecking = true;
		mComm = comm;
		mListener = listener;

		// Reports failure after 3000 ms, but only if nothing has finished the handshake first.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mChecking) {
					mChecking = false;
					if (mListener != null) {
						mListener.onAuthFinish(false);
					}
				}
			}
		}, DEVICE_AUTH_TIMEOUT);

		// Link setup errors are only logged; the challenge is still sent, and the timeout reports
		// failure if no valid reply comes.
		try {
			mComm.FindServices(2000);
			boolean result = mComm.SetServiceUUIDs(SERVICE_STR, READ_CHAR_STR, WRITE_CHAR_STR);
			if(result){
				mComm.Comm_SetParam(ParamNames.Communication_mode,0);
				mComm.SetFrameParams(20,100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resetting the fill count drops any partial reply left from an earlier run.
		mRecvAuthDataSize = 0;
		mMyAuthVariable = getRandomNumber(0, Integer.MAX_VALUE);
		sendMyVariable();
		return true;
	}

	/**
	 * The frame is 6 bytes: 0x55, the challenge in big-endian order, then 0xAA; for example
	 * 0x01020304 gives 55 01 02 03 04 AA. Nothing is sent unless the link is connected.
	 */
	private void sendMyVariable() {
		if (mComm.ConnectState() == BluetoothProfile.STATE_CONNECTED) {
			byte[] bytes = new byte[6];
			bytes[0] = (byte) AUTH_MSG_HEAD;
			int variable = mMyAuthVariable;
			Log.i("ggg", "My auth variable is " + variable);
			bytes[1] = (byte) (variable >> 24 & 0xFF);
			bytes[2] = (byte) (variable >> 16 & 0xFF);
			bytes[3] = (byte) (variable >> 8 & 0xFF);
			bytes[4] = (byte) (variable & 0xFF);
			bytes[5] = (byte) AUTH_MSG_TAIL;
			Log.hexViewer("ggg", bytes);
			mComm.writeCharacteristic(bytes, HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_RFID_WRITE_CMD);
		}
	}

	private final int AUTH_MSG_HEAD = 0x55;
	private final int AUTH_MSG_TAIL = 0XAA;
	/**
	 * A full reply holds the head, 6 digest bytes, a 4-byte device challenge and the tail.
	 */
	private final int AUTH_MSG_SIZE = 12;
	private final int AUTH_DATA_SIZE = 6;
	private final String AUTH_SALT = "&honRFID";
	private byte[] mRecvAuthData = new byte[AUTH_MSG_SIZE];
	private int mRecvAuthDataSize = 0;
	private int mMyAuthVariable;

	/**
	 * A reply may come in chunks. The head is checked only on the first chunk of a message, and
	 * bytes beyond 12 in total are dropped: chunks of 8 and 6 bytes copy 8, then 4, and discard 2.
	 */
	public void onReceiverAuthData(byte[] data) {
		Log.i("ggg", "onReceiverAuthData");
		Log.hexViewer("ggg", data);
		if (mRecvAuthDataSize == 0 && (data[0] & 0xFF) != AUTH_MSG_HEAD) {
			Log.e("ggg", "Invalid msg head!");
			return;
		}
		int size = data.length;
		int thisTime = AUTH_MSG_SIZE - mRecvAuthDataSize;
		if (data.length > thisTime) {
			size = thisTime;
			Log.e("ggg", "Found redundant data, size = " + (data.length - thisTime));
		}
		System.arraycopy(data, 0, mRecvAuthData, mRecvAuthDataSize, size);
		mRecvAuthDataSize += size;

		if (mRecvAuthDataSize == AUTH_MSG_SIZE) {
			// The message may arrive in several pieces, so work on the assembled buffer.
			byte[] msg = mRecvAuthData;
			if ((msg[AUTH_MSG_SIZE - 1] & 0xFF) != AUTH_MSG_TAIL) {
				Log.e("ggg", "Invalid msg tail!");
				return;
			}
			byte[] auth = new byte[AUTH_DATA_SIZE];
			// Bytes 1 to 6 hold the digest of our challenge, and bytes 7 to 10 hold the device's
			// challenge in big-endian order.
			System.arraycopy(msg, 1, auth, 0, AUTH_DATA_SIZE);
			if (checkAuthData(mMyAuthVariable, auth)) {
				int v = ((msg[7] & 0xFF) << 24) +
						((msg[8] & 0xFF) << 16) +
						((msg[9] & 0xFF) << 8) +
						(msg[10] & 0xFF);
				Log.i("ggg", "Device auth variable is " + v);
				sendAuthData(v);
			} else {
				Log.i("ggg", "Device Authentication failed!");
				onAuthFinish(false);
			}
		} else {
			Log.i("ggg", "Need more date.");
		}
	}

	/**
	 * Answers with 0x55, the first 6 bytes of the digest of the device's challenge, then 0xAA, and
	 * reports success. If the link is down, nothing is sent and no success is reported, so the
	 * timeout reports failure.
	 */
	private void sendAuthData(int v) {
		Log.i("ggg", "sendAuthData");
		if (mComm.ConnectState() == BluetoothProfile.STATE_CONNECTED) {
			byte[] auth = getAuthVariableHash(v);
			byte[] bytes = new byte[AUTH_DATA_SIZE + 2];
			bytes[0] = (byte) AUTH_MSG_HEAD;
			bytes[bytes.length - 1] = (byte) AUTH_MSG_TAIL;
			System.arraycopy(auth, 0, bytes, 1, AUTH_DATA_SIZE);
			Log.hexViewer("ggg", bytes);
			mComm.writeCharacteristic(bytes, HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_RFID_WRITE_CMD);
			onAuthFinish(true);
		}
	}

	/**
	 * Delivers the result once per run and cancels the pending timeout.
	 */
	private void onAuthFinish(boolean isPass) {
		if (mChecking) {
			mChecking = false;
			mHandler.removeCallbacksAndMessages(null);
			if (mListener != null) {
				mListener.onAuthFinish(isPass);
			}
		}
	}

	/**
	 * Compares against the first AUTH_DATA_SIZE bytes of the digest computed here; input of any
	 * other length fails.
	 */
	private boolean checkAuthData(int myVariable, byte[] auth) {
		if (auth.length == AUTH_DATA_SIZE) {
			byte[] hash = getAuthVariableHash(myVariable);
			Log.hexViewer("ggg", auth);
			Log.hexViewer("ggg", hash);
			for (int i = 0; i < AUTH_DATA_SIZE; i++) {
				if (auth[i] != hash[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * The digest input is the value as 4 big-endian bytes, followed by the salt's bytes in the
	 * platform default charset, passed to HashUtil.getSha1.
	 */
	private byte[] getAuthVariableHash(int v) {
		byte[] bytes = AUTH_SALT.getBytes();
		byte[] in = new byte[bytes.length + 4];
		in[0] = (byte) (v >> 24 & 0xFF);
		in[1] = (byte) (v >> 16 & 0xFF);
		in[2] = (byte) (v >> 8 & 0xFF);
		in[3] = (byte) (v & 0xFF);
		System.arraycopy(bytes, 0, in, 4, bytes.length);
		return HashUtil.getSha1(in);
	}

	/**
	 * Scales nextDouble into [min, max]. For 0 and Integer.MAX_VALUE, max - min + 1 would overflow
	 * to Integer.MIN_VALUE, so max is lowered first and results fall in 0 to 2147483646.
	 */
	public static int getRandomNumber(int min, int max) {
		if (min == 0 && max == Integer.MAX_VALUE) {
			max -= 1;
		}
		return (int) (min + RANDOM.nextDouble() * (max - min + 1));
	}
}
