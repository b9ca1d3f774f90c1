/*
 * Writes debug text to the log under the shared TAG: LOGD logs it as is, and LOGD_long splits it
 * into pieces of at most 4000 characters.
 */
package com.tool.log;

import com.honeywell.rfidservice.utils.Log;

/**
 * 调试日志输出；过长的字符（>4000）分多段打印
 */
public class LogD {

    public static String TAG = "MYINFO";

    public static void LOGD(String debug) {

        Log.d(TAG, debug);
    }

    /**
     * For 9000 characters this logs " L:9000 4000 …", then "4000 …", then "1000 …", so only the
     * first piece carries the total length; empty text still logs " L:0 0 " once.
     */
    public static void LOGD_long(String debug) { // 每段最多4000个字符，第一段标注消息总长度，每段标注本段长度

        int maxStrLength = 4000;
        int i = 0;
        int step = debug.length(); // 初始消息总长度
        String str_length = " L:" + step + " ";
        if (step + i > maxStrLength) {
            step = maxStrLength;
        }
        while (true) {

            Log.d(TAG, str_length + (step - i) + " " + debug.substring(i, step));
            i = step;
            if (step >= debug.length()) {
                break;
            }
            if (debug.length() - step > maxStrLength) {
                step += maxStrLength;
            } else {
                step = debug.length();
            }

            str_length = "";
        }
    }
}
