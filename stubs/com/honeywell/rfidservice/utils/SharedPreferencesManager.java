/*
 * Stand-in (Honeywell RFID SDK): the service's saved settings.
 */
package com.honeywell.rfidservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.honeywell.rfidservice.ReaderVolume;

public class SharedPreferencesManager {
    private static SharedPreferencesManager sInstance;
    private final SharedPreferences mPrefs;

    private SharedPreferencesManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("rfid_service", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesManager(context);
        }
        return sInstance;
    }

    public ReaderVolume getTagBeeperVolume() {
        return ReaderVolume.values()[mPrefs.getInt("tag_beeper_volume", ReaderVolume.MUTE.ordinal())];
    }

    public void setTagBeeperVolume(ReaderVolume volume) {
        mPrefs.edit().putInt("tag_beeper_volume", volume.ordinal()).apply();
    }
}
