package com.pribezo.barcode;

import android.content.Context;

import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.util.Arrays;

/**
 * One decoder and one callback are static, so every instance of this class drives the same decoder
 * and shares the same pending scan.
 */
public class BarcodeReader {
    private static Barcode2DWithSoft decoder;
    private static BarcodeCallback callback;

    public BarcodeReader(Context context) {
        // The decoder is fetched and opened only once. Later instances reuse it and skip the
        // parameter setup.
        if (decoder == null) {
            decoder = Barcode2DWithSoft.getInstance();
            // Initial decoder configuration
            if (decoder != null && decoder.open(context)) {
                decoder.setParameter(324, 1);
                decoder.setParameter(300, 0);
                decoder.setParameter(361, 0);
            } else {
                decoder = null;
            }
        }

        if (decoder == null) {
            return;
        }

        // Every new instance replaces the scan callback. The handler reads the static callback, so
        // the result goes to whoever started the current scan.
        decoder.setScanCallback(new Barcode2DWithSoft.ScanCallback() {
            @Override
            public void onScanComplete(int i, int length, byte[] bytes) {
                // An empty or failed read delivers nothing to the callback but still ends the
                // scan.
                BarcodeCallback current;
                // Clearing the callback after every result makes each start() deliver at most one
                // barcode, and lets isRunning() report false again.
                synchronized (decoder) {
                    current = callback;
                    callback = null;
                }
                if (length > 0 && bytes != null && length > 0 && current != null)
                    current.onBarcodeRead(new String(Arrays.copyOf(bytes, length)));
            }
        });
    }

    /**
     * Gets barcode reader parameter.
     *
     * @param     param Parameter code.
     * @return    Parameter value or -1 if error.
     */
    public int getParameter(int param) {
        if (decoder == null) {
            return -1;
        }

        // All access to the decoder and callback is serialized on the shared decoder object.
        synchronized (decoder) {
            return decoder.getNumParameter(param);
        }
    }

    /**
     * Checks if barcode reader is running.
     *
     * @return True if barcode reader is running, false otherwise.
     */
    public boolean isRunning() {
        if (decoder == null) {
            return false;
        }

        synchronized (decoder) {
            return callback != null;
        }
    }

    /**
     * Enables/disable all symbologies.
     *
     * @param enable True to enable all and false to disable them.
     */
    public void setAllSymbologies(boolean enable) {
        if (decoder == null) {
            return;
        }

        synchronized (decoder) {
            if (enable) {
                decoder.enableAllCodeTypes();
            } else {
                decoder.disableAllCodeTypes();
            }
        }
    }

    /**
     * Sets barcode reader parameter.
     *
     * @param param Parameter code ({@code -1} to set all parameters back to default).
     * @param value Parameter value.
     * @return      True if parameter was set, false otherwise.
     */
    public boolean setParameter(int param, int value) {
        if (decoder == null) {
            return false;
        }

        synchronized (decoder) {
            // A param of -1 means "restore defaults", so the value is ignored and the result is
            // always true.
            if (param == -1) {
                decoder.setDefaultParameters();
                return true;
            }
            return decoder.setParameter(param, value);
        }
    }

    /**
     * Starts barcode reader.
     *
     * @param _callback Callback to receive barcode contents.
     */
    public void start(BarcodeCallback _callback) {
        if (decoder == null) {
            return;
        }

        synchronized (decoder) {
            // A scan already in progress is left alone. The new callback is dropped, not queued.
            if (callback != null) {
                return;
            }

            callback = _callback;
            decoder.scan();
        }
    }

    /**
     * Stops barcode reader.
     */
    public void stop() {
        if (decoder == null) {
            return;
        }

        synchronized (decoder) {
            // If no scan is pending, stopScan is not called.
            if (callback == null) {
                return;
            }

            decoder.stopScan();
            callback = null;
        }
    }
}
