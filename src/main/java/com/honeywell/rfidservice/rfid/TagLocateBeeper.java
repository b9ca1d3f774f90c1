/*
 * Paces audible feedback for tag locating: the stronger the latest RSSI, the faster and longer the
 * beeps. updateTagRssi records each sighting. A background thread starts a beep cycle while a
 * sighting is under one second old, and a HandlerThread delivers each cycle's on and off events to
 * the registered listener. All state is static and shared by these threads, so startTagLocator
 * must run before updates can beep, and stopTagLocator ends both threads.
 */
package com.honeywell.rfidservice.rfid;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

public class TagLocateBeeper {
    private static HandlerThread handlerThread;
    private static Handler beeperHandler;
    private static Thread beeperThread;
    private static TagBeeperListener beeperListener;

    /**
     * Written by updateTagRssi and read by the beeper loop and the handler on other threads, hence
     * volatile.
     */
    private static volatile boolean tagFound;
    private static volatile boolean isRun;
    private static volatile long currentTime;
    private static volatile int tagRSSI;
    /**
     * Single-use gate released once the handler has delivered the off event. The loop replaces it
     * after every cycle.
     */
    private static volatile CountDownLatch beepLatch = new CountDownLatch(1);

    private static Runnable RFIDRunnable = new Runnable() {

        @Override
        public void run() {
            while (isRun) {
                // Beeps only if the last sighting is under 1000 ms old; otherwise the loop checks
                // again at once.
                if(tagFound && (System.currentTimeMillis() - currentTime < 1000)){
                    beeperHandler.sendEmptyMessage(0);
                    beeperHandler.sendEmptyMessageDelayed(1,50);
                    int delay = 0;
                    try {
                        // tagRSSI is a magnitude, so a larger value means a weaker signal. A value
                        // of 30 or less waits 50 ms, while 60 waits (60 - 27) * 15 = 495 ms before
                        // the next cycle.
                        if(tagRSSI <= 30){
                            delay = 50;
                        }else{
                            delay = (tagRSSI - 27) * 15;
                        }
                        try {
                            // Holds the next cycle until the off message, sent 50 ms later, has
                            // been handled.
                            beepLatch.await();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    beepLatch = new CountDownLatch(1);
                }

            }
        }

    };

    public static void startTagLocator() {
        isRun = true;
        handlerThread = new HandlerThread("BeeperHandlerThread");
        handlerThread.start();
        // The handler is created before the beeper thread starts, so the loop never dereferences
        // a null beeperHandler.
        if (handlerThread.getLooper() != null) {
            beeperHandler = new Handler(handlerThread.getLooper()){

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int audioTime;
                    // Beep length comes from the same magnitude: 70 gives 80 - 70 = 10, so 1; 50
                    // gives (90 - 50) / 10 = 4.
                    if((80 - tagRSSI)<=10){
                        audioTime = 1;
                    }else{
                        audioTime = (90 - tagRSSI) / 10;
                    }

                    switch (msg.what) {
                        case 0:
                            if (beeperListener!=null) beeperListener.onLocateTagBeeper(true, 5, audioTime);
                            break;
                        case 1:
                            if (beeperListener!=null) beeperListener.onLocateTagBeeper(false, 5, audioTime);
                            beepLatch.countDown();
                            break;
                    }
                }
            };
        }
        beeperThread = new Thread(RFIDRunnable);
        beeperThread.start();
    }

    public static void addTagLocateBeeperListener(TagBeeperListener listener) {
        beeperListener = listener;
    }

    public static void removeTagLocateBeeperListener() {
        beeperListener = null;
    }

    public static void stopTagLocator() {
        tagFound = false;
        isRun = false;
        if (beeperHandler != null) {
            beeperHandler.removeCallbacksAndMessages(beeperThread);
        }
        if(handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        if (beeperThread != null && beeperThread.isAlive()) {
            // Interrupting wakes the thread from its latch wait or sleep, so it can see that isRun
            // is false and leave the loop.
            beeperThread.interrupt();
            beeperThread = null;
        }
    }

    public static void updateTagRssi(int rssi){
        currentTime = System.currentTimeMillis();
        tagFound = true;
        // Stored as a positive magnitude, so a reading of -45 becomes 45, matching the delay and
        // beep-length formulas.
        tagRSSI = Math.abs(rssi);
    }
}
