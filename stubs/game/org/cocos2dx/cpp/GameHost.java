// Stand-in for the Android host around the app, run by Robolectric: it launches LaunchActivity as the
// launcher does, builds each activity of the app that is started (delivering results to those that
// started one for result), prints intents meant for other apps instead of opening them, and lets
// time pass on Robolectric's clock and in real time.
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GameHost {
    private static final long STEP_MS = 20;

    /** The app's live activities, the top one last. */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** For each activity started for result: who asked, and with which intent. */
    private final Map<Activity, Object[]> mResultTo = new HashMap<>();
    /** Intents handed to other apps (chooser, mail, browser, store). */
    public final List<Intent> outsideIntents = new ArrayList<>();

    /** Sets the device's locale, as a device setting would, e.g. "de-DE". */
    public static void setLocale(String tag) {
        Locale locale = Locale.forLanguageTag(tag);
        Locale.setDefault(locale);
        RuntimeEnvironment.setQualifiers("+" + locale.getLanguage()
                + (locale.getCountry().isEmpty() ? "" : "-r" + locale.getCountry()));
    }

    /** Sets the device's total memory in MB, as the device reports it (Robolectric's default is 0). */
    public static void setRam(long megabytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = megabytes * 1024 * 1024;
        info.availMem = info.totalMem / 2;
        ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(manager).setMemoryInfo(info);
    }

    /** Launches the app from the launcher and lets the launch finish (AppActivity on top). */
    public static GameHost launch() throws InterruptedException {
        GameHost host = new GameHost();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        host.start(intent, null, -1);
        for (int i = 0; i < 500 && !(host.top() instanceof AppActivity); i++) {
            host.pump(STEP_MS);
        }
        return host;
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** Lets ms pass on Robolectric's clock and in real time, following the activities as they go. */
    public void pump(long ms) throws InterruptedException {
        long done = 0;
        do {
            long step = Math.min(STEP_MS, ms - done);
            Thread.sleep(step);
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
            follow();
            done += step;
        } while (done < ms);
    }

    /** Handles the activities started and finished since the last look. */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        Collections.reverse(started);
        for (Intent intent : started) {
            int requestCode = -1;
            ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == intent) {
                requestCode = shadowOf(app).getNextStartedActivityForResult().requestCode;
            }
            start(intent, top(), requestCode);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mStack)) {
            if (controller.get().isFinishing()) {
                finished(controller);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private void start(Intent intent, Activity caller, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            outsideIntents.add(intent);
            Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction())
                    ? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : intent;
            System.out.println("host: intent for another app: " + intent.getAction()
                    + (shown == intent ? "" : " of " + shown.getAction()) + " " + shown.getDataString()
                    + (shown.getExtras() != null ? " " + shown.getExtras() : ""));
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            if (caller != null) {
                mStack.get(mStack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (caller != null) {
                mStack.get(mStack.size() - 1).stop();
            }
            mStack.add(controller);
            if (requestCode >= 0) {
                mResultTo.put(controller.get(), new Object[] {caller, intent});
            }
            System.out.println("host: started " + type.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finished(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        boolean wasTop = activity == top();
        mStack.remove(controller);
        if (wasTop) {
            controller.pause();
        }
        Object[] resultTo = mResultTo.remove(activity);
        if (resultTo != null) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf((Activity) resultTo[0]).receiveResult((Intent) resultTo[1], shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).restart().resume();
        }
        controller.stop().destroy();
        System.out.println("host: finished " + activity.getClass().getSimpleName());
    }

    /** Clicks the view named by its id, or else by its text, in the showing dialog or the top activity. */
    public void click(String name) throws InterruptedException {
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            view = find(dialog.getWindow().getDecorView(), name);
        }
        if (view == null && top() != null) {
            view = find(top().getWindow().getDecorView(), name);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view named " + name);
        }
        view.performClick();
        pump(STEP_MS);
    }

    /** Presses Back in the showing dialog or the top activity. */
    public void back() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        pump(STEP_MS);
    }

    private static View find(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View byId = id != 0 ? root.findViewById(id) : null;
        return byId != null ? byId : findByText(root, name);
    }

    private static View findByText(View view, String text) {
        if (view.isShown() && view instanceof TextView
                && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
