/*
 * Shows a status dialog from a Cordova plugin, built from the statusdlg_layout view, and lets
 * worker code update, show and close it. Every UI change is posted to the activity's UI thread
 * with runOnUiThread, and each posted step checks that the dialog exists. The constructor creates
 * the dialog the same way, so it is null until that first posted step runs. The Cancel button only
 * raises a flag. dismiss_delayed polls that flag from the calling thread until it is set or the
 * auto-close time passes, then closes the dialog.
 */
package com.midanor.lib.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.midanor.tracerplus.pluginlib.R;

import org.apache.cordova.CordovaInterface;

public class PTS_Dialog {
    private static String STR_LOG_TAG = "PTS_Dialog";

    /**
     * Created inside a runnable posted by the constructor, so it can still be null when other
     * methods run; every UI step checks it first.
     */
    private AlertDialog m_pDialog = null;
    private Activity m_pActivity = null;
    /**
     * Milliseconds that dismiss_delayed waits before closing the dialog, unless the user cancels
     * first.
     */
    private int m_nAutoCloseTime = 5000;
    /**
     * Set to true on the UI thread by the Cancel button and read by the thread waiting in
     * dismiss_delayed; nothing here resets it, so once set it stays true for this instance.
     */
    private boolean m_bCancelled = false;

    /**
     * Builds the dialog on the UI thread, because Android views must be created there; if the
     * activity is null, no dialog is ever created and every later call does nothing.
     */
    public PTS_Dialog(CordovaInterface pCordova){
        try{
            m_pActivity = pCordova.getActivity();
            if(m_pActivity != null){
                m_pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder( m_pActivity );
                        LayoutInflater inflater = m_pActivity.getLayoutInflater();
                        builder.setView(inflater.inflate(R.layout.statusdlg_layout, null));
                        // A null listener here only makes the button appear; the real click
                        // handler is attached in onShow below.
                        builder.setPositiveButton("Cancel", null);

                        m_pDialog = builder.create();
                        // Turning off both outside touches and the back key means only code
                        // (dismiss or dismiss_delayed) can close the dialog while it is busy.
                        m_pDialog.setCanceledOnTouchOutside( false );
                        m_pDialog.setCancelable( false );
                        // AlertDialog buttons exist only once the dialog is shown, so the click
                        // handler is replaced here rather than at build time.
                        m_pDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // Replacing the button's own click listener keeps the default
                                // close-on-click from running, so pressing Cancel only sets the
                                // flag and the dialog stays open until code dismisses it.
                                m_pDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        m_bCancelled = true;
                                    }
                                });


                            }
                        });
                    }
                });
            }
        }catch(Exception pEx){
            // On failure the dialog stays null, so the later methods silently skip their UI work.
            Log.d( STR_LOG_TAG, "PTS_Dialog constructor exception: " + pEx.getMessage());
        }
    }

    public Activity getContext(){
        return m_pActivity;
    }

    public void setAutoCloseTime( int nAutoCloseTime ){
        m_nAutoCloseTime = nAutoCloseTime;
    }

    public boolean getIsCancelled(){
        return m_bCancelled;
    }

    /**
     * Like setMessage, this posts the change to the UI thread, so it may be applied after this
     * method has returned.
     */
    public void setTitle( String sMessage ){
        try{
            if(m_pActivity != null){
                m_pActivity.runOnUiThread(new Runnable() {
                    @Override
        public void run() {
                        if( m_pDialog != null){
                            m_pDialog.setTitle( sMessage );
                        }
                    }
                } );
            }else
                Log.d( STR_LOG_TAG, "Something went wrong. Check that the dialog's context is not null." );
        }catch (Exception pEx){
            Log.d( STR_LOG_TAG, "PTS_Dialog setTitle() exception: " + pEx.getMessage());
        }
    }

    public void setMessage( String sMessage ){
        try{
            if(m_pActivity != null){
                m_pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( m_pDialog != null){
                            m_pDialog.setMessage( sMessage );
                        }
                    }
                } );
            }else
                Log.d( STR_LOG_TAG, "Something went wrong. Check that the dialog's context is not null." );
        }catch (Exception pEx){
            Log.d( STR_LOG_TAG, "PTS_Dialog setMessage() exception: " + pEx.getMessage());
        }
    }

    /**
     * The positive button is only available after show() has run, so a caption set before that is
     * dropped without error.
     */
    public void setDoneButtonCaption( String sText ){
        try{
            if(m_pActivity != null){
                m_pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( m_pDialog != null){
                            if(m_pDialog.getButton( AlertDialog.BUTTON_POSITIVE) != null)
                                m_pDialog.getButton( AlertDialog.BUTTON_POSITIVE).setText( sText );
                        }
                    }
                } );
            }else
                Log.d( STR_LOG_TAG, "Something went wrong. Check that the dialog's context is not null." );
        }catch (Exception pEx){
            Log.d( STR_LOG_TAG, "PTS_Dialog setDoneButtonCaption() exception: " + pEx.getMessage());
        }
    }

    public void show(){
        try{
            if(m_pActivity != null){
                m_pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        // The dialog must already exist, so show() must come after the
                        // constructor's posted step has run.
                        if( m_pDialog != null)
                            m_pDialog.show();
                    }
                });
            }
        }catch (Exception pEx){
            Log.d( STR_LOG_TAG, "PTS_Dialog show() exception: " + pEx.getMessage());
        }
    }

    public void dismiss(){

        try{
            if(m_pActivity != null){
                m_pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        if( m_pDialog != null){
                            // The isShowing check makes a repeat call, or a call after
                            // dismiss_delayed, do nothing.
                            if(m_pDialog.isShowing() == true)
                                m_pDialog.dismiss();
                        }
                    }
                });
            }
        }catch (Exception pEx){
            Log.d( STR_LOG_TAG, "PTS_Dialog dismiss() exception: " + pEx.getMessage());
        }
    }

    /**
     * Blocks until the auto close time has passed or the user pressed cancel,
     * then dismisses the dialog and makes it cancelable again.
     */
    public void dismiss_delayed(){


        // Loop at one second intervals until the auto close
        // time is reached or the dialog was cancelled.
        try {
            if(m_pActivity != null){
                // Counts whole seconds slept; with the default 5000 ms, timerTarget goes 0, 1000 …
                // 5000 (each not above 5000, so it sleeps), and at 6000 the loop breaks, giving
                // about six seconds of waiting.
                int iTimer = 0;
                long timerTarget = 0;
                do {
                    // Elapsed milliseconds so far.
                        timerTarget = iTimer * 1000;
                        // A strict greater-than comparison, so the limit itself still gets one
                        // more second of sleep.
                        if(timerTarget > m_nAutoCloseTime)
                            break;
                        // Wait one second, then check timeout again.
                        Thread.sleep( 1000 );
                        Log.d( STR_LOG_TAG, "Current: "+ timerTarget );
                        iTimer++;
                }while(m_bCancelled == false);

                // Closing is posted to the UI thread, while this method returns at once without
                // waiting for the dialog to disappear.
                m_pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
            {
                        if( m_pDialog != null)
                        {
                            if(m_pDialog.isShowing() == true)
                                m_pDialog.dismiss();
                        }
                    }
                });

            }
        }catch (Exception pEx){
            Log.d( STR_LOG_TAG, "PTS_Dialog dismiss() exception: " + pEx.getMessage());
        }finally{
            // Runs even after an exception, so the dialog becomes closable by the user again.
            if(m_pDialog != null){
                m_pDialog.setCancelable( true );
            }
        }
    }


}
