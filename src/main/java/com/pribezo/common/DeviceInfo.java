/*
 * Reports Android device identity: a telephony device ID passed through a native encoding step,
 * and the build model name.
 */
package com.pribezo.common;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	private native String encodeId(String str);

	public String getDeviceID() {
		String id = "";

		// Any exception, such as a missing telephony service or denied permission, is swallowed,
		// so the method returns an empty string instead of failing.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();

			if (deviceId != null && deviceId.length() > 0)
				id = encodeId(deviceId);
		} catch (Exception e) {}

		return id;
	}

	public String getModel() {
		return Build.MODEL;
	}
}
