package com.ixnovik.ems._util;

import android.text.TextUtils;
import android.widget.Toast;

import com.ixnovik.ems._Retrofit.DTCEms;

/**
 * Writes every log line under one tag and keeps at most one toast on screen.
 */
public class Log {
    private static final String TAG = "myLog";
    private static Toast mCurrentToast;

    public static final void e(String msg){
        // Null or zero-length messages are dropped rather than logged.
        if(!TextUtils.isEmpty(msg)){
            android.util.Log.e(TAG, msg);
        }
    }

    public static final void e(String msg, Throwable throwable){
        if(!TextUtils.isEmpty(msg)){
            android.util.Log.e(TAG, msg, throwable);
        }
    }

    public static final void d(String msg){
        if(!TextUtils.isEmpty(msg)){
            android.util.Log.d(TAG, msg);
        }
    }


    public static void showToast(CharSequence msg) {
        // Cancels the previous toast even when the new message is empty. A toast is shown only for
        // non-empty text, through the application context that DTCEms sets.
        if(mCurrentToast != null) mCurrentToast.cancel();
        if(!TextUtils.isEmpty(msg)) {
            mCurrentToast = Toast.makeText(DTCEms.APP_CONTEXT, msg, Toast.LENGTH_LONG);
            mCurrentToast.show();
        }
    }
}
