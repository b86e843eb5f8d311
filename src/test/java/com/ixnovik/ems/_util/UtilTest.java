/*
 * Checks the helpers in _util on Robolectric one at a time: Preference storage, CommonFunction's
 * dialog, conversions, padding, query lookup, clock text and pickers, and Log with its toasts.
 * Each test uses the application context or a plain Activity, since no app screen is needed.
 */
package com.ixnovik.ems._util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceKeepsEachTypeInTheAppsFileUntilCleared() {
        Preference.put(app, Preference.PHONE_NUM, "01012345678");
        Preference.put(app, "count", 3);
        Preference.put(app, "on", true);
        // Values land in the private shared-preferences file named after the package.
        assertEquals("01012345678", app.getSharedPreferences("com.ixnovik.ems", Context.MODE_PRIVATE)
                .getString(Preference.PHONE_NUM, null));
        assertEquals(3, Preference.getValue(app, "count", 0));
        assertTrue(Preference.getValue(app, "on", false));
        // Asking for a key with a default of another type gives back the default: the int under
        // count read as a String gives none, and the String number read as an int gives 7.
        assertEquals("none", Preference.getValue(app, "count", "none"));
        assertEquals(7, Preference.getValue(app, Preference.PHONE_NUM, 7));
        Preference.clear(app);
        assertEquals("", Preference.getValue(app, Preference.PHONE_NUM, ""));
    }

    @Test
    public void messageDialogShowsTheMessageWithAClosingButton() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CommonFunction.messageDialog(activity, "확인하세요");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("알림", shadowOf(dialog).getTitle().toString());
        assertEquals("확인하세요", shadowOf(dialog).getMessage().toString());
        assertEquals("닫기", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The dialog can't be cancelled, so only its 닫기 button closes it.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void conversionsAndPadding() {
        assertEquals(12, CommonFunction.strToint("12"));
        // Blank and non-numeric text both convert to 0 instead of throwing.
        assertEquals(0, CommonFunction.strToint(" "));
        assertEquals(0, CommonFunction.strToint("x1"));
        assertTrue(CommonFunction.isEmpty(null));
        assertTrue(CommonFunction.isEmpty(Collections.emptyMap()));
        assertTrue(CommonFunction.isEmpty(new Object[0]));
        assertFalse(CommonFunction.isEmpty(Arrays.asList(1)));
        // An Integer 0 is not empty, unlike null, an empty map or an empty array.
        assertFalse(CommonFunction.isEmpty(0));
        assertEquals("07", CommonFunction.lPad("7", 2, "0"));
        // lPad fills on the left up to the length and leaves a longer string as it is: 7 to 2
        // gives 07, 123 stays 123.
        assertEquals("123", CommonFunction.lPad("123", 2, "0"));
        assertEquals("2", CommonFunction.PramSearch("a=1&bb=2", "bb"));
        // PramSearch gives the value after key= in an &-separated string, or an empty string when
        // the key is absent.
        assertEquals("", CommonFunction.PramSearch("a=1", "c"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), CommonFunction.printNow("D"));
        // The time is matched as one or two digits on each side of the colon; an unknown code
        // gives an empty string.
        assertTrue(CommonFunction.printNow("T").matches("\\d{1,2}:\\d{1,2}"));
        assertEquals("", CommonFunction.printNow("X"));
    }

    @Test
    public void pickersStartFromTheButtonAndWriteTheChoiceBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Button button = new Button(activity);
        button.setText("2024-03-05");
        CommonFunction.DialogDatePicker(button, activity, "D");
        ShadowDatePickerDialog date = shadowOf((android.app.DatePickerDialog) ShadowDialog.getLatestDialog());
        assertEquals(2024, date.getYear());
        // The month in the button text is 1-based while the picker's is 0-based, so 03 opens at 2,
        // and choosing month 0 writes 01 back.
        assertEquals(2, date.getMonthOfYear());
        assertEquals(5, date.getDayOfMonth());
        date.getOnDateSetListenerCallback().onDateSet(null, 2025, 0, 9);
        assertEquals("2025-01-09", button.getText().toString());

        button.setText("9:5");
        CommonFunction.DialogDatePicker(button, activity, "T");
        ShadowTimePickerDialog time = shadowOf((android.app.TimePickerDialog) ShadowDialog.getLatestDialog());
        assertEquals(9, time.getHourOfDay());
        assertEquals(5, time.getMinute());
        CommonFunction.updateDisplay(button, "T", 0, 0, 0, 13, 7);
        assertEquals("13:7", button.getText().toString());
    }

    @Test
    public void logDropsEmptyMessagesAndToastsReplaceEachOther() {
        Log.e("");
        Log.d("loaded");
        // Log.e with an empty message writes nothing, so only the Log.d line reaches the myLog
        // tag.
        assertEquals(1, ShadowLog.getLogsForTag("myLog").size());
        assertEquals("loaded", ShadowLog.getLogsForTag("myLog").get(0).msg);

        Log.showToast("첫째");
        Toast first = ShadowToast.getLatestToast();
        Log.showToast("둘째");
        // showToast cancels the toast it showed before, so toasts don't queue up.
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("둘째", ShadowToast.getTextOfLatestToast());
    }
}
