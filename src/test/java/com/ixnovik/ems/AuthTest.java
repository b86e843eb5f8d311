/*
 * Drives Auth against EmsServer on a free local port, with DTCEms.URL pointed at it and the
 * device's ANDROID_ID set before each test, so the app's Retrofit calls reach that server. The
 * assertions rely on its employee list holding 01012345678 as E1001 and 01023456789 as E1002 and
 * not holding 01099999999; registered devices last only as long as each test's server.
 */
package com.ixnovik.ems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.ixnovik.ems._Model.Auth_Model;
import com.ixnovik.ems._Retrofit.DTCEms;
import com.ixnovik.ems._util.Preference;
import com.ixnovik.ems.stubs.EmsServer;
import com.ixnovik.ems.stubs.Phone;
import com.ixnovik.ems.stubs.WebViewStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    static final String ID = "9774d56d682e549c";
    final Phone phone = new Phone();
    EmsServer server;

    @Before
    public void startServer() throws Exception {
        server = new EmsServer(0);
        DTCEms.URL = server.url();
        // Auth reads ANDROID_ID in onCreate and sends it with the start-up check, so it must be
        // set before launch.
        Settings.Secure.putString(phone.app.getContentResolver(), Settings.Secure.ANDROID_ID, ID);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    String pref(String key) {
        return Preference.getValue(phone.app, key, "");
    }

    /**
     * Closing the dialog after reading it keeps Phone.dialog from returning this one to a later
     * check.
     */
    String dialogMessage() {
        String message = shadowOf(phone.dialog()).getMessage().toString();
        phone.command("button 닫기");
        return message;
    }

    @Test
    public void unknownDeviceRegistersWithTheCodeSentBySms() {
        phone.launch();
        assertTrue(phone.front() instanceof Auth);
        assertEquals(ID, pref(Preference.ANDROID_ID));

        phone.command("tap btn_request");
        assertEquals("휴대폰 번호를 입력하여주세요.", dialogMessage());

        phone.command("type phone_num 01012345678");
        phone.command("tap btn_request");
        // The code Auth drew and stored, a number from 100000 to 999999, must be the one the
        // server logged as sent.
        assertEquals("SMS to 01012345678: " + pref(Preference.VALID_NUM), server.sms.get(0));
        assertEquals("인증번호가 발송되었습니다.", ShadowToast.getTextOfLatestToast());

        // A one-digit code can never match the six-digit one, so Auth refuses it without calling
        // the server.
        phone.command("type valid_num 0");
        phone.command("tap btn_confirm");
        assertEquals("인증번호가 일치하지 않습니다.", dialogMessage());
        assertEquals("", pref(Preference.PHONE_NUM));

        // Auth is kept before confirming because after registration it finishes and front()
        // returns WebViewActivity.
        Auth auth = (Auth) phone.front();
        phone.command("type valid_num " + pref(Preference.VALID_NUM));
        phone.command("tap btn_confirm");
        assertEquals("01012345678", pref(Preference.PHONE_NUM));
        assertEquals("E1001", pref(Preference.EMP_NO));
        assertTrue(auth.isDestroyed());
        assertTrue(phone.front() instanceof WebViewActivity);
    }

    @Test
    public void registeredDeviceGoesStraightToTheEmsPage() throws Exception {
        // Registering this ID through the API before launch makes the start-up check find it and
        // skip the form.
        DTCEms.serverCon().setCliauth("01023456789", ID).execute();
        phone.launch();
        assertTrue(phone.front() instanceof WebViewActivity);
        assertEquals("E1002", pref(Preference.EMP_NO));
        WebViewStandIn page = Shadow.extract(phone.front().findViewById(R.id.web));
        assertEquals("phoneNumber=01023456789", new String(page.postedData));
    }

    @Test
    public void phoneNumberOfNoEmployeeIsNotRegistered() {
        phone.launch();
        phone.command("type phone_num 01099999999");
        phone.command("tap btn_request");
        phone.command("type valid_num " + pref(Preference.VALID_NUM));
        phone.command("tap btn_confirm");
        assertEquals("등록된 직원의 휴대폰 번호가 아닙니다.", dialogMessage());
        assertTrue(phone.front() instanceof Auth);
        assertEquals("", pref(Preference.PHONE_NUM));
    }

    @Test
    public void unreachableServerGivesTheDialog() {
        // With the server stopped the call throws, AuthTask returns null, and the same dialog
        // appears for the check and for the SMS request.
        server.stop();
        phone.launch();
        assertEquals("서버상태가 불안정합니다.\n잠시후 다시 시도하여주세요.", dialogMessage());
        phone.command("type phone_num 01012345678");
        phone.command("tap btn_request");
        assertEquals("서버상태가 불안정합니다.\n잠시후 다시 시도하여주세요.", dialogMessage());
        assertTrue(phone.front() instanceof Auth);
    }

    @Test
    public void serverClientPostsTheFormAndParsesTheResponse() throws Exception {
        Auth_Model answer = DTCEms.serverCon().requestValidSms("010 1", "123456").execute().body();
        assertEquals("1", answer.getAnswer_code());
        assertEquals("SMS to 010 1: 123456", server.sms.get(0));
        // A device the server doesn't know gets an answer without PHONE_NUM, which the model reads
        // as an empty string.
        assertEquals("", DTCEms.serverCon().getCliauth("unknown").execute().body().getPhone_num());
        try {
            // Persister reads strictly by default, so an element the model has no field for makes
            // the read throw.
            new Persister().read(Auth_Model.class, "<RESPONSE><ANSWER_CODE>1</ANSWER_CODE><NAME/></RESPONSE>");
            fail("an element that Auth_Model does not hold is refused");
        } catch (Exception expected) {
        }
    }
}
