/*
 * Static helpers shared by the plugin code: file writing and copying, path and file-name slicing,
 * base64 and hex/byte/UUID conversions, string padding and unescaping, and launching email and SMS
 * intents. The email path runs sendEmail → getUriListForFilePaths, which tries
 * queryContentUriFromFilePath for each file. When that returns null, it falls back to
 * getUriByInsert. removeNullEntries then drops the failures before the URIs are attached. Most
 * methods catch their own exceptions, log them under STR_LOG_TAG and return a default such as "",
 * null or false instead of throwing. The byte, hex and copy helpers let their exceptions reach the
 * caller.
 */
package com.midanor.lib.general;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.midanor.tracerplus.oem.TP_OEM;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PTS_GenLib {
    private static String STR_LOG_TAG = "PTS_GenLib";

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getUrlEncoded(String fullpathNoExt)
    {
        // Form-encodes the text as UTF-8, for example "a b/c" becomes "a+b%2Fc". Below Lollipop,
        // or if encoding throws, the input is returned unchanged.
        String sUrlWord = fullpathNoExt;
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                sUrlWord = URLEncoder.encode(sUrlWord, StandardCharsets.UTF_8.toString());
            }
            else
            {
                sUrlWord = fullpathNoExt;
            }
        }catch(Exception ignored){
            sUrlWord = fullpathNoExt;
        }
        return sUrlWord;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static void printToFile( CordovaInterface pCordova, String sContents, String sFullPathFile )
    {
        // Overwrites the target file with sContents, since FileWriter is opened without append.
        // Failures are only logged.
        try{
            String sFullPathFileName = "";
            // Determine where we're going to save the file.
            String sDocPath = pCordova.getActivity().getExternalFilesDir(null).getAbsolutePath() +
                    TP_OEM.getAppSubDirectorySystemInfoSystem( pCordova );


            // With no path given, "output.txt" is appended directly to the external files
            // directory plus the OEM subdirectory, with no separator added here.
            if(sFullPathFile == null)
                sFullPathFileName = sDocPath + "output.txt";
            else
                sFullPathFileName = sFullPathFile;

            File file = new File(sFullPathFileName);
            // if file doesnt exists, then create it
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(sContents);
            bw.close();
            fw.close();
        }catch(Exception ex) { Log.d(STR_LOG_TAG, "Exception at PTS_GenLib.printToFile: " + ex.getMessage()); }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static Boolean stringToBool( String sValue, Boolean bResult ){
        // Case-insensitively maps "true", "1", "t" and ".t." to true and any other text to false.
        // The bResult argument is only returned as given when sValue is null, because the
        // NullPointerException is caught.
        try{
            if(sValue.equalsIgnoreCase("true"))
                bResult = true;
            else if(sValue.equalsIgnoreCase("1"))
                bResult = true;
            else if(sValue.equalsIgnoreCase("t"))
                bResult = true;
            else if(sValue.equalsIgnoreCase(".t."))
                bResult = true;
            else
                bResult = false;
        }catch(Exception ex) { Log.d(STR_LOG_TAG, "Exception: "+ex.getMessage()); }
        return bResult;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getPathFromFileNameWithPath(String fullFileName){

        // Resolves the name to an absolute path and cuts at the last separator, so "/a/b/c.txt"
        // gives "/a/b" and "/c.txt" gives "". A relative name is resolved against the working
        // directory first. Unlike getPathFromFullFileName, exceptions reach the caller.
        String fullNameFile = new File(fullFileName).getAbsolutePath();
        String path = fullNameFile.substring(0, fullNameFile.lastIndexOf(File.separator));

        return path;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create a suffix to the file.
     *
     * @param sInFileName Input file name.
     * @return The new output file name.
     */
    public static String getArchiveFileNameDataTimeSuffix(String sInFileName){
        String sCurrFileName = sInFileName;

        try
        {
            int nExtIx = 0;

            // The split uses the last dot in the whole string, so "data.csv" becomes "data_" + a
            // yyyyMMddHHmmss stamp + ".csv", and a name without a dot gets the stamp at its end.
            if(sInFileName.contains("."))
            {
                // File has extension.
                nExtIx = sInFileName.lastIndexOf('.');
            }else
            {
                nExtIx = sInFileName.length();
            }

            // Get date and time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

            // Break file name into parts.
            String sArchiveFN = sInFileName.substring(0, nExtIx);
            String sArchiveExt = sInFileName.substring(nExtIx);

            // Create output file name.
            sCurrFileName = sArchiveFN + "_" + sdf.format(new Date()) + sArchiveExt;

        }catch (Exception ex) { Log.d(STR_LOG_TAG, "Exception: "+ex.getMessage()); }

        return sCurrFileName;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create a prefix to the file.
     *
     * @param sInFileName Input file name.
     * @return The new output file name.
     */
    public static String getArchiveFileNameOLDPrefix(String sInFileName){
        String sCurrFileName = sInFileName;

        try
        {
            int nFNPos = 0;

            // With no '/', lastIndexOf gives -1 and nFNPos becomes 0, so "file.txt" becomes
            // "_old_file.txt". "/x/y/file.txt" becomes "/x/y/_old_file.txt".
            nFNPos = sInFileName.lastIndexOf('/') + 1;

            // Break file name into parts.
            String sArchivePath = sInFileName.substring(0, nFNPos);
            String sArchiveFN = sInFileName.substring(nFNPos, sInFileName.length());

            // Create output file name.
            sCurrFileName = sArchivePath + "_old_" + sArchiveFN;

        }catch (Exception ex) { Log.d(STR_LOG_TAG, "Exception: "+ex.getMessage()); }

        return sCurrFileName;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getAppMajorVersion(CordovaInterface pCordova){
        String sVersion = "";

        try {
            // Only display the version if we allow it.
            if(TP_OEM.getDisplayVersionInfo(pCordova)== false)
                return "";

            sVersion = pCordova.getActivity().getPackageManager().getPackageInfo(pCordova.getActivity().getPackageName(), 0).versionName;

            // Keeps text before the first dot, so "3.2.1" gives "3". With no dot, or a dot in
            // position 0, the full versionName is kept.
            int nDotPos = sVersion.indexOf(".");
            if(nDotPos >= 1){
                // Get the string up to the first period.
                sVersion = sVersion.substring(0, nDotPos);
            }
        }catch(Exception ex) { Log.d(STR_LOG_TAG, "Exception: getAppMajorVersion: "+ex.getMessage()); }

        return sVersion;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private static String getFileExtension(File file) {
        String name = file.getName();
        // Excludes a leading dot, so ".hidden" and "noext" both give "". "photo.JPG" gives "JPG".
        if (name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0) {
            return name.substring(name.lastIndexOf(".") + 1);
        }
        return "";
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getFileNameFromFullPath(String sFullPath){
        String sFileName = "";

        try{
            int nIx = sFullPath.lastIndexOf("/");
            // Requires the slash at index 1 or later, so "/a/b.txt" gives "b.txt", while
            // "file.txt" and "/file.txt" both give "".
            if(nIx >= 1){
                sFileName = sFullPath.substring(nIx + 1,sFullPath.length());
            }
        }catch(Exception ex) { Log.d(STR_LOG_TAG, "Exception: getFileNameFromFullPath: "+ex.getMessage()); return ""; }

        return sFileName;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static String getPathFromFullFileName(String sFullFileNameWithPath){
        String sPath = "";

        try{
            // Same slicing as getPathFromFileNameWithPath, but any exception, including a null
            // argument, yields "".
            String sEmptyImageFileNamePath = new File(sFullFileNameWithPath).getAbsolutePath();
            sPath = sEmptyImageFileNamePath.substring(0, sEmptyImageFileNamePath.lastIndexOf(File.separator));
        }catch(Exception ex) { Log.d(STR_LOG_TAG, "Exception: getPathFromFullFileName: "+ex.getMessage()); return ""; }

        return sPath;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean streamBase64ToFile( String sBase64ImageString, String sOutputPathArg, String sOutputFileName ){
        boolean bResult = false;
        try{
            // Malformed base64 makes Base64.decode throw IllegalArgumentException, which the catch
            // turns into a false result.
            byte[] decodedBytes = Base64.decode(sBase64ImageString, android.util.Base64.DEFAULT);
            if(decodedBytes == null)
            {
                return bResult;
            }
            // Output directory.
            String sOutputPath = sOutputPathArg;

            File pFile = new File(sOutputPath);
            boolean dirsCreated = true;
            // mkdirs is called only for a missing directory, so an existing directory counts as
            // created.
            if(!pFile.exists())
                dirsCreated = pFile.mkdirs();

            if(dirsCreated == false){
                // Failed to make directory.
                Log.d(STR_LOG_TAG, "Failure creating dir: "+ sOutputPath);
                return bResult;
            }

            // Full output path and file name.
            sOutputPath = sOutputPath + sOutputFileName;

            // Write to our output file.
            FileOutputStream os = new FileOutputStream(sOutputPath);
            os.write(decodedBytes);
            os.close();
            return true;
        }catch(Exception ex) { Log.d(STR_LOG_TAG, "Exception: getFileNameFromFullPath: "+ex.getMessage()); }
        return bResult;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static String queryContentUriFromFilePath( CordovaInterface pCordova, String sFilePath, boolean bIsMediaFile ) {
        String contentUri = null;
        try{
            String sPackagePath = pCordova.getActivity().getPackageName();
            File fileTarget = new File(sFilePath);

            // Get its content URI.
            Uri fileContentUri = FileProvider.getUriForFile( pCordova.getActivity(), sPackagePath + ".provider", fileTarget);
            contentUri = fileContentUri.toString();
            // Looks like we could have a file uri.  This should not be.
            if(contentUri.startsWith("file://")){
                fileContentUri = Uri.parse(contentUri);
                sFilePath = fileContentUri.getPath();
                contentUri = sFilePath;
            }

        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "Exception: getContentUriFromFilePath: "+ex.getMessage());
            contentUri = null;
        }
        return contentUri;
    }

    public static Uri getUriByInsert(CordovaInterface pCordova, String sFilePath, boolean bIsMediaFile) throws Exception {
        Uri mUri = null;

        if(sFilePath == null) { return null; }

        try {
            // Image files get a seven-column MediaStore row typed image/jpeg, with BUCKET_ID taken
            // from the directory path's hashCode. Other files get four columns and a plain/text
            // type. Both rows go into the external images table.
            if (bIsMediaFile) {

                ContentValues values = new ContentValues(7);
                String sPath = getPathFromFullFileName(sFilePath);
                String sFileName = getFileNameFromFullPath(sFilePath);
                values.put(MediaStore.Images.ImageColumns.TITLE, sFileName);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, sFileName);
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, new Date().getTime());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, sPath.hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, sFileName);
                // The DATA column rebuilds the path from the split parts with a '/' between them.
                values.put(MediaStore.Images.ImageColumns.DATA, sPath + "/" + sFileName);

                mUri =  pCordova.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else {
                // Non-image file.
                ContentValues values = new ContentValues(4);
                String sPath = getPathFromFullFileName(sFilePath);
                String sFileName = getFileNameFromFullPath(sFilePath);
                values.put(MediaStore.Images.ImageColumns.TITLE, sFileName);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, sFileName);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "plain/text");
                values.put(MediaStore.Images.ImageColumns.DATA, sPath + "/" + sFileName);

                mUri = pCordova.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            }

        } catch (Exception ex) {
            // Insert failures are logged and yield null, which removeNullEntries later drops.
            Log.d(STR_LOG_TAG, "getUriListForImages Exception: " + ex.getMessage());
            ex.printStackTrace();
        }

        return mUri;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static ArrayList<Uri> getUriListForFilePaths( CordovaInterface pCordova, Vector<String> vFilePaths) throws Exception {

        ArrayList<Uri> mUriList = new ArrayList<Uri>();

        // Only a null vector gives null. Otherwise the list may be empty, for example when no
        // listed file exists.
        if(vFilePaths == null) { return null; }

        int nCount = vFilePaths.size();

        for(int nIx = 0; nIx < nCount; nIx++)
        {
            try {
                File file = new File(vFilePaths.get(nIx));
                // File exists, get its uri.
                if (file.exists() == true) {

                    // With an unknown extension the MIME lookup returns null, and the file is
                    // treated as a non-media file.
                    String sExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(file));
                    boolean bIsMediaFile = false;
                    // A file counts as media only when its extension maps to an "image..." MIME
                    // type; "photo.jpg" maps to image/jpeg and is treated as media.
                    if (sExt != null && sExt.startsWith("image") == true)
                        bIsMediaFile = true;

                    String sContentUri = queryContentUriFromFilePath(pCordova, vFilePaths.get(nIx), bIsMediaFile);

                    Uri mUri = null;
                    if (sContentUri == null) {
                        mUri = getUriByInsert( pCordova, vFilePaths.get(nIx), bIsMediaFile);
                    } else {
                        mUri = Uri.parse(sContentUri);
                    }
                    if (mUri != null) {
                        mUriList.add(mUri);
                    }

                }
            } catch (Exception ex) {
                Log.d(STR_LOG_TAG, "getUriListForImages Exception: " + ex.getMessage());
                ex.printStackTrace();
            }

        }
        return mUriList;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static void sendEmail(CordovaInterface pCordova, String sTo, String sSubject, String sBody, Vector<String> vFileNames, CordovaPlugin pCordovaPlugin)
    {
        try{
            // Sends to a single recipient; EXTRA_EMAIL takes an array, so sTo is wrapped in a
            // one-element array.
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ sTo });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, sBody);
            // Lets the receiving mail app read the attached content URIs.
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if(vFileNames != null){

                // vFileNames is non-null at this point, so this call returns a list and never
                // null.
                ArrayList<Uri> mUri = getUriListForFilePaths( pCordova, vFileNames);

                mUri = removeNullEntries(mUri);
                // EXTRA_STREAM is added only when at least one attachment resolved, so the email
                // is still sent when every file is missing.
                if ( mUri.size() > 0) {
                    // Set intent.
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUri);
                }
            }
            // Start the intent for return.
            pCordova.startActivityForResult(pCordovaPlugin, emailIntent,  1);
        }catch(Exception ex) {
            Log.d(STR_LOG_TAG, "sendEmail Exception: " + ex.getMessage());
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static void sendSms( CordovaInterface pCordova, String sTo, String sBody, CordovaPlugin pOldPlugin ){
        try{
            // The smsto: scheme with the number prefills the recipient, and "sms_body" prefills
            // the text.
            Uri uri = Uri.parse("smsto:" + sTo);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
            sendIntent.putExtra("sms_body", sBody);

            pCordova.startActivityForResult(pOldPlugin, sendIntent,  1);

        }
        catch(Exception ex){ Log.d(STR_LOG_TAG, "sendSms Exception: " + ex.getMessage()); }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static ArrayList<Uri> removeNullEntries( ArrayList<Uri> srcArray){

        // Remove one null per call until none is left.
        while( srcArray.remove(null) ){ }
        // ArrayList.remove(null) removes the first null and returns true, so the empty loop runs
        // until none are left. The same list object is changed in place and returned.
        return srcArray;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static String PTS_PadString_Right(String sInput, int nAmount, String sPadText) {
        StringBuilder sb = new StringBuilder(nAmount);
        sb.append(sInput);

        // Appends the whole pad text each pass, so a multi-character pad can overshoot: ("ab", 5,
        // "xy") gives "abxyxy". Input already at least nAmount long comes back unchanged.
        while (sb.length() < nAmount) {
            sb.append(sPadText);
        }

        return sb.toString();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static String PTS_PadString_Left(String sInput, int nAmount, String sPadText) {
        StringBuilder sb = new StringBuilder(nAmount);
        sb.append(sInput);

        // Prepends the pad text until the length is reached, so ("7", 3, "0") gives "007".
        while (sb.length() < nAmount) {
            sb.insert(0, sPadText);
        }

        return sb.toString();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static JSONArray concatArray(JSONArray... arrs)
            throws JSONException {
        JSONArray result = new JSONArray();
        // Copies elements in argument order, so concatArray([1,2],[3]) gives [1,2,3]. The input
        // arrays are not modified.
        for (JSONArray arr : arrs) {
            for (int i = 0; i < arr.length(); i++) {
                result.put(arr.get(i));
            }
        }

        return result;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    static public int byteArrayToInteger(byte[] pByte) {
        // Reads the first two bytes as an unsigned big-endian 16-bit value: {0x01, 0x02} gives
        // 258. Arrays shorter than two bytes throw.
        return (pByte[0] & 0xFF) * 256 + (pByte[1] & 0xFF);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static byte[] integerToByteArray(int ti) {
        // Inverse of byteArrayToInteger for 0..65535: 258 gives {1, 2}. Above that range, the high
        // byte is truncated by the cast.
        return new byte[] {(byte)(ti / 256), (byte)(ti % 256) };
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static byte[] UuidToByteArray(UUID pUuid)
    {
        // Removing the dashes leaves 32 hex digits, so the result is 16 bytes, most significant
        // first.
        String uuidString = pUuid.toString().replace("-", "");
        int len = uuidString.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(uuidString.charAt(i), 16) << 4)
                    + Character.digit(uuidString.charAt(i+1), 16));
        }
        return data;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static UUID bytesToUuid(byte[] bytes) {
        // Expects 16 bytes. The 32 hex digits are regrouped 8-4-4-4-12 so UUID.fromString accepts
        // them, which makes this the inverse of UuidToByteArray.
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        String s = new String(hexChars);
        String sUuid = s.substring(0,8)+"-"+s.substring(8,12)+"-"+s.substring(12,16)+"-"+s.substring(16,20)+"-"+s.substring(20,32);
        return UUID.fromString( sUuid );

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two uppercase hex digits, so {0x0A, 0xFF} gives "0AFF". Null or empty
     * input gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        if(bytes == null || bytes.length <= 0)
            return "";

        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static String ByteArrayToString(byte[] ba)
    {
        StringBuilder hex = new StringBuilder(ba.length * 2);

        for (final byte b: ba)
        {
            // Writes signed decimal values, not hex, each followed by a space: {1, -1} gives "1 -1
            // ".
            hex.append( b + " " );
        }
        return hex.toString();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static byte[] HexStringToByteArray(String s) {
        // Reads two hex digits per byte, so "0AFF" gives {10, -1}, and a final odd character is
        // ignored. Non-hex text throws NumberFormatException to the caller.
        int len = s.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static String PTS_UnescapeJavaString(String st) {

        // Rebuilds the string, turning backslash escapes into the characters they stand for:
        // "a\\n" becomes 'a' plus a newline.
        StringBuilder sb = new StringBuilder(st.length());

        for (int i = 0; i < st.length(); i++) {
            char ch = st.charAt(i);
            if (ch == '\\') {
                // A backslash as the last character is treated as an escaped backslash, so a
                // single backslash is kept.
                char nextChar = (i == st.length() - 1) ? '\\' : st
                        .charAt(i + 1);
                // Octal escape?
                if (nextChar >= '0' && nextChar <= '7') {
                    String code = "" + nextChar;
                    i++;
                    if ((i < st.length() - 1) && st.charAt(i + 1) >= '0'
                            && st.charAt(i + 1) <= '7') {
                        code += st.charAt(i + 1);
                        i++;
                        if ((i < st.length() - 1) && st.charAt(i + 1) >= '0'
                                && st.charAt(i + 1) <= '7') {
                            code += st.charAt(i + 1);
                            i++;
                        }
                    }
                    sb.append((char) Integer.parseInt(code, 8));
                    continue;
                }
                switch (nextChar) {
                    case '\\':
                        ch = '\\';
                        break;
                    case 'b':
                        ch = '\b';
                        break;
                    case 'f':
                        ch = '\f';
                        break;
                    case 'n':
                        ch = '\n';
                        break;
                    case 'r':
                        ch = '\r';
                        break;
                    case 't':
                        ch = '\t';
                        break;
                    case '\"':
                        ch = '\"';
                        break;
                    case '\'':
                        ch = '\'';
                        break;
                    // Hex Unicode: u????
                    case 'u':
                        if (i >= st.length() - 5) {
                            ch = 'u';
                            break;
                        }
                        int code = Integer.parseInt(
                                "" + st.charAt(i + 2) + st.charAt(i + 3)
                                        + st.charAt(i + 4) + st.charAt(i + 5), 16);
                        sb.append(Character.toChars(code));
                        // Skips 'u' plus four hex digits. Together with the loop's i++, this moves
                        // past the whole six-character escape.
                        i += 5;
                        continue;
                }
                // Skips the escape letter, since ch already holds its translated character.
                i++;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    public static int ConvertTwosComplementByteToInteger(byte value)
    {
        // The MSB is used for the sign
        // If this bit is 0: the number is positive.
        // If this bit is 1: the number is negative.
        // "0b" indicates a binary number
        if((value & 0b10000000) == 0) return (value);
        // The (byte) cast applies before the multiplication. For -5, value - 1 is -6, ~(-6) is 5,
        // and 5 * -1 gives -5, so negative inputs return their own value.
        return (byte)(~(value - 1)) * -1;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        // Recurses through the tree, creating each target directory that is missing and copying
        // files one by one. Existing target files are overwritten.
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                //noinspection ResultOfMethodCallIgnored
                targetLocation.mkdirs();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            copyFile(sourceLocation, targetLocation);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    public static void copyFile(File sourceLocation, File targetLocation)
            throws FileNotFoundException, IOException {
        // Copies in 1 KB chunks until read reports end of stream. The target file is created or
        // truncated when its stream opens.
        InputStream in = new FileInputStream(sourceLocation);
        OutputStream out = new FileOutputStream(targetLocation);

        // Copy the bits from instream to outstream
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
}
