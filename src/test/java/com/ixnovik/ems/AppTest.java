/*
 * Runs the app on Robolectric through Phone, which launches it as the launcher would and settles
 * its background work, then checks what a user meets: Auth while no phone number is stored,
 * otherwise WebViewActivity with its full-screen window, posted EMS page, loading title, error
 * dialog, link handling, double back press and store prompt. Each test gets a fresh Phone from the
 * field, and most start through launchWithPhone.
 */
package com.ixnovik.ems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnovik.ems._Retrofit.DTCEms;
import com.ixnovik.ems._util.Preference;
import com.ixnovik.ems.stubs.Phone;
import com.ixnovik.ems.stubs.WebViewStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    final Phone phone = new Phone();

    /**
     * A phone number in Preference before launch makes the app open WebViewActivity, which the
     * cast relies on; without one the app shows Auth, as the first test checks.
     */
    WebViewActivity launchWithPhone(String number) {
        Preference.put(phone.app, Preference.PHONE_NUM, number);
        phone.launch();
        return (WebViewActivity) phone.front();
    }

    WebView web() {
        return phone.front().findViewById(R.id.web);
    }

    @Test
    public void launchWithoutPhoneNumberOpensAuth() {
        phone.launch();
        assertTrue(phone.app instanceof DTCEms);
        assertSame(phone.app, DTCEms.APP_CONTEXT);
        assertSame(phone.app, DTCEms.getInstance());
        assertTrue(phone.front() instanceof Auth);
        // With no number stored, no log line under the app's tag may begin with "1.0,", which the
        // test takes as the sign that the version check ran.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("myLog"))
            assertFalse("version check ran: " + item.msg, item.msg.startsWith("1.0,"));
    }

    @Test
    public void emsPageIsPostedFullScreenWithTheEncodedNumber() {
        WebViewActivity activity = launchWithPhone("+82 10");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Masking with 0x1006 keeps only the three bits under test, so other visibility flags the
        // activity sets do not fail the comparison.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | 0x1000, ui & 0x1006);
        assertTrue(web().getSettings().getJavaScriptEnabled());
        assertTrue(web().getSettings().getBuiltInZoomControls());
        WebViewStandIn page = Shadow.extract(web());
        assertEquals("https://www.company.example/app_web/ems/emsauth.aspx", page.url);
        // The number is form-encoded in the POST body: "+" becomes %2B and the space becomes +, so
        // "+82 10" turns into "%2B82+10".
        assertEquals("phoneNumber=%2B82+10", new String(page.postedData));
    }

    @Test
    public void titleShowsLoadingProgressUntilDone() {
        WebViewActivity activity = launchWithPhone("01012345678");
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 40);
        assertEquals("페이지 로딩 중 입니다...40%", activity.getTitle().toString());
        shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 100);
        assertEquals("EMS", activity.getTitle().toString());
    }

    @Test
    public void loadErrorBlanksThePageAndItsDialogKillsTheProcess() {
        launchWithPhone("01012345678");
        phone.command("fail");
        assertEquals("about:blank", ((WebViewStandIn) Shadow.extract(web())).url);
        AlertDialog dialog = phone.dialog();
        assertEquals("알림", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posts before the kill is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void telLinksOpenAnotherAppAndOthersLoadInPlace() {
        launchWithPhone("01012345678");
        WebViewClient client = shadowOf(web()).getWebViewClient();
        // A tel: URL returns true, meaning the activity handled it by starting an ACTION_VIEW
        // intent; any other URL returns false so the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(web(), "tel:0212345678"));
        Intent dial = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web(), "https://www.company.example/x"));
    }

    @Test
    public void backClosesOnlyOnASecondPressWithinTwoSeconds() {
        WebViewActivity activity = launchWithPhone("01012345678");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // One second after the first press is inside the 2000 ms window, so the second press
        // finishes the activity; after more than two seconds it would only show the toast again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowerInstalledVersionOffersTheStoreAndNoVersionShowsNothing() {
        WebViewActivity activity = launchWithPhone("01012345678");
        // Calling onPostExecute directly feeds in a version as if fetched from the store, with no
        // network; null, "1.0" and a non-numeric text must all leave the screen without a dialog.
        activity.new MarketVersion().onPostExecute(null);
        activity.new MarketVersion().onPostExecute("1.0");
        activity.new MarketVersion().onPostExecute("Varies with device");
        assertNull(phone.dialog());

        activity.new MarketVersion().onPostExecute("1.2");
        AlertDialog dialog = phone.dialog();
        assertEquals("안내", shadowOf(dialog).getTitle().toString());
        assertEquals("닫기", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button sends the user to the app's store page and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.ixnovik.ems",
                shadowOf(phone.app).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
