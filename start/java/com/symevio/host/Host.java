package com.symevio.host;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevio.stubs.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Android, with Robolectric as the device: resolves the launcher intent, starts the activities
 * that the app starts (task flags, singleTop, results), runs the main looper while the app's background work
 * goes on, and reads the front screen. Intents that no activity of the app answers are kept as outside intents.
 */
public class Host {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();
    private Activity last;

    /** Points the app at the API replacement; runs before the application is created. */
    public static ApiServer serve() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("symevio.api.url", server.url());
        return server;
    }

    /** Television UI mode, as a TV device reports it. */
    public static void television() {
        RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** The manifest's MAIN/LAUNCHER activity, started as the launcher does, then run until the screen settles. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main, -1);
        settle();
        return front();
    }

    public Activity front() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                return stack.get(i).get();
            }
        }
        return null;
    }

    /** Runs the main looper, starts and finishes activities, until the screen has not changed for a while. */
    public void settle() {
        String last = "";
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 30; i++) {
            boolean changed = step();
            String now = describe();
            quiet = changed || !now.equals(last) ? 0 : quiet + 1;
            last = now;
        }
    }

    /** The user leaves the app and comes back: the front screen is stopped and started again. */
    public void leaveAndReturn() {
        controllerOf(front()).pause().stop().restart().start().resume();
        settle();
    }

    /** The front screen is made again, as after a configuration change. */
    public void recreate() {
        ActivityController<? extends Activity> front = controllerOf(front());
        front.recreate();
        last = front.get();
        settle();
    }

    /** Runs until the condition holds or ten seconds have passed; true when it holds. */
    public boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    private boolean step() {
        // each step also waits a little in real time, so replies on other threads (the network) arrive in time
        LockSupport.parkNanos(2_000_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Finishing is read before the started intents: an activity starts the next one before it finishes.
        List<Integer> finishing = new ArrayList<>();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                finishing.add(i);
            }
        }
        ShadowActivity.IntentForResult next = last == null ? null : shadowOf(last).getNextStartedActivityForResult();
        if (next != null) {
            start(next.intent, next.requestCode);
        }
        for (int i : finishing) {
            if (i < stack.size() && stack.get(i).get().isFinishing()) {
                finish(i);
            }
        }
        if (next == null && finishing.isEmpty()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = intent.getComponent() != null ? null : app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null && app.getPackageName().equals(info.activityInfo.packageName) ? info.activityInfo.name : null;
        if (name == null) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            outside.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                finish(stack.size() - 1);
            }
        }
        Activity top = front();
        if (top != null && top.getClass() == type && singleTop(top)) {
            ActivityController<? extends Activity> same = stack.get(stack.indexOf(controllerOf(top)));
            same.pause().newIntent(intent).resume();
            return;
        }
        if (top != null) {
            controllerOf(top).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        last = stack.get(stack.size() - 1).get();
        requests.add(intent);
        requestCodes.add(requestCode);
    }

    private boolean singleTop(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (Exception e) {
            return false;
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    private void finish(int index) {
        ActivityController<? extends Activity> gone = stack.remove(index);
        Intent request = requests.remove(index);
        int code = requestCodes.remove(index);
        boolean wasFront = index == stack.size();
        Activity activity = gone.get();
        gone.pause().stop().destroy();
        if (wasFront && !stack.isEmpty()) {
            ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
            if (code >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(back.get()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
            }
            back.restart().start().resume();
        }
    }

    /** The front activity's name and the texts its window shows. */
    public String describe() {
        Activity activity = front();
        if (activity == null) {
            return "(no activity)";
        }
        StringBuilder out = new StringBuilder(activity.getClass().getName());
        for (String text : texts()) {
            out.append("\n  ").append(text);
        }
        return out.toString();
    }

    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Activity activity = front();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the front window (native graphics) into a PNG file. */
    public void screenshot(File file) throws Exception {
        View root = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
