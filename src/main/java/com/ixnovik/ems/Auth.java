package com.ixnovik.ems;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.ixnovik.ems._Model.Auth_Model;
import com.ixnovik.ems._Retrofit.DTCEms;
import com.ixnovik.ems._util.CommonFunction;
import com.ixnovik.ems._util.Log;
import com.ixnovik.ems._util.Preference;

import java.util.Random;

import retrofit2.Call;

/**
 * Registers this device to an employee's phone: a device the server already knows goes straight
 * on, any other one confirms its phone number with a code sent by SMS.
 */
public class Auth extends Activity {
    /**
     * Step codes for AuthTask. A "1" answer to CHECK or UPDATE opens the EMS page; a "1" answer to
     * SMS only shows a toast.
     */
    static final int CHECK = 0, SMS = 1, UPDATE = 2;

    EditText mPhoneNum;
    EditText mValidNum;
    String mAndroidId;
    // The number the code was sent to, so the code only registers that number.
    String mRequestedPhone = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        mPhoneNum = findViewById(R.id.phone_num);
        mValidNum = findViewById(R.id.valid_num);

        mAndroidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Stored before any server call, so it is kept even when the check below fails.
        Preference.put(this, Preference.ANDROID_ID, mAndroidId);

        findViewById(R.id.btn_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneNum.getText().toString().trim();
                if (CommonFunction.isEmpty(phone)) {
                    CommonFunction.messageDialog(Auth.this, "휴대폰 번호를 입력하여주세요.");
                    return;
                }
                // nextInt(900000) gives 0 to 899999, so the code is always six digits, 100000 to
                // 999999.
                String valid = String.valueOf(100000 + new Random().nextInt(900000));
                // Kept locally so confirm can compare without the server. A new request replaces
                // the earlier code.
                Preference.put(Auth.this, Preference.VALID_NUM, valid);
                mRequestedPhone = phone;
                // Each task gets a newly built Call, because a Retrofit Call can be executed only
                // once.
                new AuthTask(SMS, DTCEms.serverCon().requestValidSms(phone, valid)).execute();
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String valid = mValidNum.getText().toString().trim();
                // The empty check stops a blank entry from matching the "" default given before
                // any code was requested.
                if (CommonFunction.isEmpty(valid)
                        || !valid.equals(Preference.getValue(Auth.this, Preference.VALID_NUM, ""))) {
                    CommonFunction.messageDialog(Auth.this, "인증번호가 일치하지 않습니다.");
                    return;
                }
                new AuthTask(UPDATE, DTCEms.serverCon().setCliauth(mRequestedPhone, mAndroidId)).execute();
            }
        });

        // Runs on every onCreate. A device the server already knows leaves this screen with no
        // input.
        new AuthTask(CHECK, DTCEms.serverCon().getCliauth(mAndroidId)).execute();
    }

    /** Stores who this device belongs to and opens the EMS page. */
    void registered(Auth_Model answer) {
        // These are the server's phone and employee numbers, not the typed ones.
        Preference.put(this, Preference.PHONE_NUM, answer.getPhone_num());
        Preference.put(this, Preference.EMP_NO, answer.getEmp_no());
        startActivity(new Intent(this, WebViewActivity.class));
        // Finishing means back from the EMS page does not return to this form.
        finish();
    }

    /**
     * Runs one server call off the UI thread; the answer, or null when the server could not be
     * reached, is handled in onPostExecute.
     */
    class AuthTask extends AsyncTask<Void, Void, Auth_Model> {
        final int step;
        final Call<Auth_Model> call;

        AuthTask(int step, Call<Auth_Model> call) {
            this.step = step;
            this.call = call;
        }

        @Override
        protected Auth_Model doInBackground(Void... params) {
            try {
                // body() is null for a non-2xx answer, so that is handled like an unreachable
                // server.
                return call.execute().body();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(String.valueOf(e.getMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Auth_Model result) {
            if (result == null) {
                CommonFunction.messageDialog(Auth.this, "서버상태가 불안정합니다.\n잠시후 다시 시도하여주세요.");
            } else if ("1".equals(result.getAnswer_code())) {
                if (step == SMS) Log.showToast("인증번호가 발송되었습니다.");
                else registered(result);
            } else if (step == SMS) {
                CommonFunction.messageDialog(Auth.this, "인증번호 발송에 실패하였습니다.");
            } else if (step == UPDATE) {
                CommonFunction.messageDialog(Auth.this, "등록된 직원의 휴대폰 번호가 아닙니다.");
            }
            // An unknown device (CHECK) just stays on the form.
        }
    }
}
