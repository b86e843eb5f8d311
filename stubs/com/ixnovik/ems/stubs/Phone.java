// Stand-in for the phone that hosts the app, on Robolectric: it launches the app as Android does
// (the launcher activity that the manifest names), follows the app's own startActivity calls, runs
// its AsyncTasks on a background thread, and takes the user's commands one a line from standard
// input, printing the screen after each. Run as a program, it starts the company server stand-in
// and points DTCEms.URL at it: mvn -q test-compile exec:exec@phone
package com.ixnovik.ems.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovik.ems._Retrofit.DTCEms;
import com.ixnovik.ems._util.Preference;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    final ExecutorService background = Executors.newSingleThreadExecutor();
    final AtomicInteger pending = new AtomicInteger();
    Toast shownToast;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
    }

    public Phone() {
        // AsyncTasks run here one at a time on a single background thread, and their results reach
        // the main thread only when settle or run idles its looper, whereas on a device the main
        // looper runs on its own and delivers them as soon as they are posted.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
    }

    @Test
    public void run() throws Exception {
        EmsServer server = new EmsServer(0);
        DTCEms.URL = server.url();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        launch();
        System.out.println(screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        long clock = System.currentTimeMillis();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            long now = System.currentTimeMillis();
            // The looper's clock advances only here, by the wall time between typed lines, and
            // stands still within a command, while a device's clock runs on its own; timing such
            // as the double back press counts only the time between commands.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            try {
                command(line.trim());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            System.out.println(screen());
        }
        server.stop();
        background.shutdownNow();
    }

    /** Starts the activity that the launcher starts, and lets the app settle. */
    public void launch() {
        running.add(open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        settle();
    }

    static ActivityController<? extends Activity> open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits for the app's background work and runs the main looper until both are idle, opening
     * the activities that the app starts and closing those that finish.
     */
    public void settle() {
        boolean busy = true;
        while (busy) {
            while (pending.get() > 0) Thread.yield();
            shadowOf(Looper.getMainLooper()).idle();
            busy = pending.get() > 0;
            for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
                if (it.getComponent() != null && app.getPackageName().equals(it.getComponent().getPackageName())) {
                    running.add(open(it));
                } else {
                    // An intent for another app, such as a tel: link or the store page, is only
                    // printed, where Android would start the app that handles it.
                    System.out.println("opens " + it.getData());
                }
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    running.remove(c);
                    busy = true;
                }
            }
        }
    }

    /** The activity in front, or null when the app has finished or its process was killed. */
    public Activity front() {
        return running.isEmpty() || killed() ? null : running.get(running.size() - 1).get();
    }

    static boolean killed() {
        return ShadowProcess.wasKilled(Process.myPid());
    }

    public View view(String id) {
        return front().findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    public AlertDialog dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && front() != null ? d : null;
    }

    public void command(String line) {
        String[] w = line.split(" ", 3);
        if (front() == null && !w[0].equals("restart") && !w[0].equals("clear")) return;
        WebView web = front() == null ? null : front().findViewById(com.ixnovik.ems.R.id.web);
        WebViewClient client = web == null ? null : shadowOf(web).getWebViewClient();
        switch (w[0]) {
            case "type":
                ((TextView) view(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "tap":
                view(w[1]).performClick();
                break;
            case "button":
                for (int which = -3; which < 0; which++) {
                    Button b = dialog().getButton(which);
                    if (b != null && b.getText().toString().equals(line.substring(7))) b.performClick();
                }
                break;
            case "back":
                front().onBackPressed();
                break;
            case "link":
                if (!client.shouldOverrideUrlLoading(web, w[1])) web.loadUrl(w[1]);
                break;
            case "fail":
                client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
                        ((WebViewStandIn) Shadow.extract(web)).url);
                break;
            case "restart":
                for (ActivityController<? extends Activity> c : running) c.pause().stop().destroy();
                running.clear();
                ShadowProcess.clearKilledProcesses();
                launch();
                break;
            case "clear":
                Preference.clear(app);
                break;
            default:
                System.out.println("commands: type ID TEXT, tap ID, button LABEL, back, link URL, fail, restart, clear, quit");
        }
        settle();
    }

    public String screen() {
        StringBuilder s = new StringBuilder();
        Activity a = front();
        if (a == null) {
            s.append(killed() ? "(process killed)\n" : "(app finished)\n");
        } else {
            s.append("== ").append(a.getClass().getSimpleName()).append(": ").append(a.getTitle()).append('\n');
            views(a.getWindow().getDecorView(), s);
        }
        AlertDialog d = dialog();
        if (d != null) {
            s.append("dialog: ").append(shadowOf(d).getTitle()).append(" | ").append(shadowOf(d).getMessage());
            for (int which = -1; which >= -3; which--) {
                Button b = d.getButton(which);
                if (b != null && b.getVisibility() == View.VISIBLE) s.append(" [").append(b.getText()).append(']');
            }
            s.append('\n');
        }
        if (ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            s.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return s.toString();
    }

    void views(View v, StringBuilder s) {
        if (v.getId() > 0 && app.getPackageName().equals(app.getResources().getResourcePackageName(v.getId()))) {
            s.append(app.getResources().getResourceEntryName(v.getId())).append(": ");
            if (v instanceof WebView) {
                WebViewStandIn page = Shadow.extract(v);
                s.append(page.url).append(page.postedData == null ? "" : " POST " + new String(page.postedData));
            } else if (v instanceof TextView) {
                s.append(((TextView) v).getText());
            }
            s.append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), s);
        }
    }
}
