/*
 * Stand-in (Honeywell RFID SDK): firmware file checks and copy. No signing key is available here,
 * so no file counts as Honeywell-signed.
 */
package com.honeywell.rfidservice.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FotaUtil {
    public static boolean isHoneywellSignedFirmware(Context context, Uri uri) {
        return false;
    }

    public static boolean isValidFirmwareFileForUsb(Context context, Uri uri) {
        return size(context, uri) > 0;
    }

    public static boolean isValidFirmwareFileForBT(Context context, Uri uri) {
        return size(context, uri) > 0;
    }

    private static long size(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            long n = 0;
            byte[] b = new byte[4096];
            int r;
            while (in != null && (r = in.read(b)) > 0) {
                n += r;
            }
            return n;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    public static boolean saveFirmwareToNewFile(Context context, Uri uri, String path, boolean overwrite) {
        File f = new File(path);
        if (f.exists() && !overwrite) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(f)) {
            byte[] b = new byte[4096];
            int r;
            while ((r = in.read(b)) > 0) {
                out.write(b, 0, r);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
