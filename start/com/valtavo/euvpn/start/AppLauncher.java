package com.valtavo.euvpn.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app in Robolectric as Android would, and runs its main looper with real time. */
public final class AppLauncher {

    private AppLauncher() {
    }

    /** The manifest's launcher activity, created and shown (Robolectric has created the Application first). */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return start(intent, info.activityInfo.name);
    }

    /** The next activity the app starts within the timeout, created and shown. */
    public static ActivityController<? extends Activity> nextActivity(long timeoutMillis) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMillis);
        return start(next[0], next[0].getComponent().getClassName());
    }

    /** The activity of the class, created with the intent and shown. */
    public static ActivityController<? extends Activity> start(Intent intent, String className) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Runs the main looper until the condition holds, its clock keeping pace with real time, so that
     * the app's delays and the network's answers (on other threads) come in their real order.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long start = System.currentTimeMillis();
        long last = start;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() - start > timeoutMillis)
                throw new AssertionError("not reached within " + timeoutMillis + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /**
     * The text a TextSwitcher shows. Under Robolectric its current view can be the empty one while
     * the text just set stands in the other, so the switcher's text is that of the child holding one.
     */
    public static CharSequence text(TextSwitcher switcher) {
        CharSequence current = ((TextView) switcher.getCurrentView()).getText();
        return current.length() > 0 ? current : ((TextView) switcher.getNextView()).getText();
    }

    /** Runs the main looper for a while of real time. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end, millis + 1000);
    }
}
