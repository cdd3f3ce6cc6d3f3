package com.valtavo.euvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.valtavo.euvpn.utils.MainApplication;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.BackendStandIn;

/** Starts the app as Android would and runs both clocks (the main looper's and the network's) together. */
public final class AppTestSupport {

    private static BackendStandIn backend;
    private static Path dataDir;

    private AppTestSupport() {
    }

    /** The backend stand-in on the proxy port, serving a fresh copy of the sample data. */
    public static BackendStandIn backend() throws IOException {
        if (backend == null) {
            dataDir = Files.createTempDirectory("euvpn-backend");
            backend = BackendStandIn.start(Integer.parseInt(System.getProperty("http.proxyPort")), dataDir);
        }
        try (Stream<Path> files = Files.list(Paths.get("stubs/backend/data"))) {
            for (Path file : (Iterable<Path>) files::iterator)
                Files.copy(file, dataDir.resolve(file.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return backend;
    }

    /** Rewrites one field of the backend's config (a null value removes it). */
    public static void config(String key, Object value) throws Exception {
        Path file = dataDir.resolve("backend.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        data.getJSONObject("config").put(key, value);
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Path dataFile(String name) {
        return dataDir.resolve(name);
    }

    /** The manifest's launcher activity, created and shown. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** The next activity the app started, created and shown, once it starts one within the timeout. */
    public static ActivityController<? extends Activity> nextActivity(long timeoutMillis) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMillis);
        Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long start = System.currentTimeMillis();
        long last = start;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now - start > timeoutMillis)
                throw new AssertionError("not reached within " + timeoutMillis + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** Runs the main looper for a while of real time. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    public static MainApplication application() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }
}
