package com.ixnovik.ems;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Closes the activity only when back is pressed twice within 2 seconds; the first press shows a
 * toast that asks for one more.
 */
public class BackPressCloseHandler {
    private long backKeyPressedTime = 0;
    private Toast toast;
    private final Activity activity;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        // The > 0 check means the very first press never closes. The window is 2000 ms of uptime.
        if (backKeyPressedTime > 0 && SystemClock.uptimeMillis() <= backKeyPressedTime + 2000) {
            // Never null here, since toast is set whenever backKeyPressedTime is.
            toast.cancel();
            activity.finish();
            return;
        }
        backKeyPressedTime = SystemClock.uptimeMillis();
        toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
        toast.show();
    }
}
