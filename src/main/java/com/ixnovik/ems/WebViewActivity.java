/*
 * Shows a full-screen web page that keeps the screen on. It loads the page by POSTing the phone
 * number saved in Preference; if no number is saved, it starts Auth and finishes. Its
 * WebViewClient hands tel: links to another app. On any load error it blanks the page and shows a
 * dialog whose only button ends the process. After the POST, a MarketVersion task scrapes the Play
 * Store version off the UI thread, then compares it with the installed version name and may show
 * an update dialog built on the shared mDialog builder.
 */
package com.ixnovik.ems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnovik.ems._util.Log;
import com.ixnovik.ems._util.Preference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebViewActivity extends Activity {
    WebView mWeb;
    /**
     * Package id used to build both the scraped Play Store details URL and the store link the
     * update button opens.
     */
    String mPackageName = "com.ixnovik.ems";
    /**
     * Created in onCreate before MarketVersion is started, because onPostExecute fills and shows
     * this builder and would fail if it were still null.
     */
    AlertDialog.Builder mDialog;
    String marketVersion;
    String appVersion;
    private BackPressCloseHandler backPressCloseHandler;
    private int uiOption;
    private View decorView;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Keeps the display awake for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        backPressCloseHandler = new BackPressCloseHandler(this);
        backPressCloseHandler.onBackPressed();
        decorView = getWindow().getDecorView();
        // Starts from the window's current visibility flags so that existing flags are kept, then
        // ORs in hide-navigation (API 14+) and fullscreen (API 16+) before applying them.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 14)
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 16)
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        // This flag is only added on API 19 and above, and is ORed in with the other
        // visibility flags.
        if (Build.VERSION.SDK_INT >= 19)
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOption);

        mWeb = findViewById(R.id.web); //xml에 선언한 WebView의 대한 id설정
        mWeb .getSettings().setJavaScriptEnabled(true); // Script 기능허용

        mWeb .getSettings().setBuiltInZoomControls(true);
        final Activity activity = this; // 현재 엑티비티를 변수에 담음


        // Mirrors load progress in the title, then restores the app name at 100. Window progress
        // runs 0 to 10000, so a WebView progress of 50 is passed as 5000.
        mWeb.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view,
                                          int progress) {
                activity.setTitle("페이지 로딩 중 입니다..." + progress
                        + "%");
                activity.setProgress(progress * 100); // 그래스 바
                if (progress == 100) { // 전부 로딩이되면
                    activity.setTitle(R.string.app_name);
                }
            }
        });

        mWeb.setWebViewClient(new WebViewClient() {
            @Override // 네트워크상에 오류가 났을때 실행
            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                mWeb.loadUrl("about:blank");
                new AlertDialog.Builder(WebViewActivity.this)
                        .setTitle("알림")
                        .setIcon(R.drawable.icon)
                        .setMessage("서버상태가 불안정합니다.\n잠시후 다시 시도하여주세요.(WVA")
                        .setPositiveButton("닫기",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        moveTaskToBack(true);
                                        Process
                                                .killProcess(Process
                                                        .myPid());
                                    }
                                }).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, Uri
                            .parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app on this device can take the link (no dialer): the page stays.
                        Log.e(e.toString());
                    }
                } else {
                    return false;
                }
                return true;
            }
        });

        /* 클라이언트에서 등록한 PHON_NUM 으로 POST로 접근 한다. */
        String PHONE_NUM = "";
        String postData = "";

        // An empty default means no phone number has been saved under Preference.PHONE_NUM yet.
        PHONE_NUM = Preference.getValue(this.getApplicationContext(), Preference.PHONE_NUM, "");
        if (PHONE_NUM.equals("")) {
            final Intent it = new Intent(this, Auth.class);
            startActivity(it);
            // finish() does not stop this method, so the POST below still runs with an empty phone
            // number; the version check below does not.
            finish();
        }

        try {
            // Builds the form body, e.g. "+8210" becomes "phoneNumber=%2B8210"; every Java
            // platform supports UTF-8, so the catch is not expected to run.
            postData = "phoneNumber=" + URLEncoder.encode(PHONE_NUM, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Sends postData as the request body; after URL encoding it holds only ASCII, so the
        // default-charset getBytes gives the same bytes in any charset.
        mWeb.postUrl("https://www.company.example/app_web/ems/emsauth.aspx", postData.getBytes());

        mDialog = new AlertDialog.Builder(this);
        // Runs the Play Store version check off the UI thread, unless this activity already
        // finished for Auth. Its result is handled in onPostExecute.
        if (!isFinishing())
            new MarketVersion().execute();
    }
    @Override
    public void onBackPressed() {
        backPressCloseHandler.onBackPressed();
    }

    /**
     * Returns the scraped Play Store version text, or null when the fetch or parse fails or no
     * version label is found.
     */
    public class MarketVersion extends AsyncTask<Void, Void, String> {

        /**
         * These two fields hide the activity's fields of the same names; onPostExecute reads and
         * writes only these.
         */
        String marketVersion;
        String appVersion;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                // Requests the English page (hl=en) so the "Current Version" label can be matched,
                // with a 30-second timeout and a desktop user agent.
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + mPackageName + "&hl=en").timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get();
                if (doc != null) {
                    // Each sibling's text overwrites marketVersion in turn, so the last sibling of
                    // the last matching label wins; with no match, the field stays null.
                    Elements labels = doc.getElementsContainingOwnText("Current Version");
                    for (Element label : labels) {
                        if (label.siblingElements() != null) {
                            Elements siblings = label.siblingElements();
                            for (Element sibling : siblings) {
                                marketVersion = sibling.text();
                            }
                        }
                    }

                }
                return marketVersion;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(String.valueOf(e.getMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            PackageInfo pi = null;
            try {
                pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e(e.getMessage().toString());
            }
            appVersion = pi.versionName;
            this.marketVersion = result;
            Log.e(appVersion + "," + marketVersion);
            // Play Store version may be unavailable (no network or page not parsed), or not one
            // number (like "1.2.3" or "Varies with device"): then nothing shows.
            boolean lower = false;
            try {
                // Compares both versions as decimal numbers; for example, app "1.2" and store
                // "1.3" give true and show the dialog.
                lower = marketVersion != null && Double.parseDouble(appVersion) < Double.parseDouble(marketVersion);
            } catch (NumberFormatException e) {
                Log.e(e.toString());
            }
            if (lower) {
                // The dialog cannot be cancelled by back or an outside tap. "Close" only dismisses
                // it, while the update button opens the store page and finishes this activity.
                mDialog.setMessage("현재 앱버전(" + appVersion + ")이 PlayStore버전(" + marketVersion + ")보다 낮습니다.\n최신버전으로 업데이트하십시오.")
                        .setCancelable(false)
                        .setPositiveButton("닫기",
                                null)
                        .setNegativeButton("업데이트 바로가기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mPackageName));
                                startActivity(intent);
                                finish();
                            }
                        });
                AlertDialog alert = mDialog.create();
                alert.setTitle("안내");
                alert.show();
            }

            super.onPostExecute(result);
        }
    }
}
