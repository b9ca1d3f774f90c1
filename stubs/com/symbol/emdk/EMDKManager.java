/*
 * Stand-in for Zebra's EMDKManager (vendor SDK, not on any registry): getEMDKManager hands a
 * manager to the listener's onOpened on the main looper, as the EMDK service does once bound;
 * getInstance(BARCODE) gives the BarcodeManager of the stand-in scanner.
 */
package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symbol.emdk.barcode.BarcodeManager;

public class EMDKManager {

    public enum FEATURE_TYPE { BARCODE }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    private BarcodeManager m_pBarcodeManager = null;
    private boolean m_bReleased = false;

    /**
     * This returns nothing, while EMDK's getEMDKManager returns an EMDKResults.
     */
    public static void getEMDKManager(Context context, final EMDKListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(new EMDKManager());
            }
        });
    }

    public synchronized Object getInstance(FEATURE_TYPE featureType) {
        if (m_bReleased)
            return null;
        if (m_pBarcodeManager == null)
            m_pBarcodeManager = new BarcodeManager();
        return m_pBarcodeManager;
    }

    public synchronized void release(FEATURE_TYPE featureType) {
        m_pBarcodeManager = null;
    }

    public synchronized void release() {
        release(FEATURE_TYPE.BARCODE);
        m_bReleased = true;
    }
}
