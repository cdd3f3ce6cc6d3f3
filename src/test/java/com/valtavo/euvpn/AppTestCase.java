package com.valtavo.euvpn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.start.AppLauncher;
import com.valtavo.euvpn.ui.main.ConnectionResultDialog;
import com.valtavo.euvpn.ui.main.MainActivity;
import com.valtavo.euvpn.ui.splash.SplashActivity;
import com.valtavo.euvpn.utils.AdManager;
import com.valtavo.euvpn.utils.Configs;
import com.valtavo.euvpn.utils.DataManager;
import com.valtavo.euvpn.utils.MainApplication;
import com.valtavo.euvpn.utils.RemoteLogger;
import com.valtavo.euvpn.utils.UrlDataLoader;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import backend.BackendStandIn;
import dev.dev7.lib.v2ray.V2rayController;

/**
 * The app from its launcher against the backend stand-in (a fresh copy of the sample data for each
 * test). The app keeps its state in static fields, which outlive a test in Robolectric's sandbox:
 * each test starts from the state a new process has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static BackendStandIn backend;
    private static Path dataDir;
    private static ServerSocket silent;
    private static boolean down;
    /**
     * Every activity a test opens, so endProcess can take each one down.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void freshProcess() throws Exception {
        // Log output goes to the test's output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // A null prepare result means the VPN permission counts as granted; tests that need the
        // request set an intent.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The data directory is made once per run; later tests stop the previous backend before
        // its files are rewritten.
        if (backend == null)
            dataDir = Files.createTempDirectory("euvpn-backend");
        else
            backend.stop();
        // Every sample file is copied over, undoing the edits of the previous test; files that
        // only a test created are left in place.
        try (Stream<Path> files = Files.list(Paths.get("stubs/backend/data"))) {
            for (Path file : (Iterable<Path>) files::iterator)
                sample(file.getFileName().toString());
        }
        // Listens on the port named by http.proxyPort, so requests made through that proxy reach
        // it whatever host they name.
        backend = BackendStandIn.start(port(), dataDir);
        // Field names must match the app's static fields exactly: a renamed field fails every test
        // here with NoSuchFieldException.
        reset(MainApplication.class, "isConnectedToAdServer", false, "isConnectedToAdServerForDisconnecting", false,
                "isDisconnectedForDataLoading", false, "timer", null, "isMinimized", false, "isAdsShowing", false,
                "lastConnectedServer", null, "lastConnectedAdServer", null, "Country", "unknown");
        reset(SplashActivity.class, "v2rayBroadCastReceiver", null);
        reset(MainActivity.class, "v2rayBroadCastReceiver", null);
        reset(Configs.class, "instance", null, "Values", null);
        reset(RemoteLogger.class, "instance", null);
        DataManager.Servers = null;
        DataManager.Server_ID = null;
        DataManager.contact_us = null;
        UrlDataLoader.urlData = null;
        AdManager.bcAd = AdManager.acAd = AdManager.dcAd = AdManager.rwAd = null;
        Server.allow = false;
    }

    @After
    public void endProcess() throws Exception {
        // The backend answers again before the activities are taken down, so their last requests
        // are not left waiting.
        answerAgain();
        V2rayController.stopV2ray(MainApplication.instance);
        for (ActivityController<? extends Activity> controller : started)
            destroy(controller);
        // answers still on their way land now, not in the next test
        AppLauncher.run(300);
    }

    /** Takes the activity through the rest of its life, from where it stands. */
    protected static void destroy(ActivityController<? extends Activity> controller) {
        // Read once: a paused activity is only stopped and destroyed, a created one only
        // destroyed, a destroyed one left alone.
        Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED))
            controller.pause();
        if (state.isAtLeast(Lifecycle.State.STARTED))
            controller.stop();
        if (state != Lifecycle.State.DESTROYED)
            controller.destroy();
    }

    /**
     * Static fields only, given as name and value pairs.
     */
    private static void reset(Class<?> type, Object... namesAndValues) throws Exception {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Field field = type.getDeclaredField((String) namesAndValues[i]);
            field.setAccessible(true);
            field.set(null, namesAndValues[i + 1]);
        }
    }

    /** The backend takes connections and never answers, until answerAgain(). */
    protected static void silence() throws IOException {
        // The backend's port is freed first so the silent socket can bind it.
        refuse();
        // Connections queue in the backlog of 50 and are never accepted, so requests wait until
        // their own timeout.
        silent = new ServerSocket(port(), 50, InetAddress.getLoopbackAddress());
    }

    /** The backend refuses connections, until answerAgain(). */
    protected static void refuse() {
        backend.stop();
        down = true;
    }

    protected static void answerAgain() throws IOException {
        if (!down)
            return;
        // The silent socket must close before the backend binds the same port again.
        if (silent != null)
            silent.close();
        silent = null;
        down = false;
        backend = BackendStandIn.start(port(), dataDir);
    }

    protected static int port() {
        return Integer.parseInt(System.getProperty("http.proxyPort"));
    }

    /** Whether the action ends the process (System.exit), which is stopped here. */
    protected static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Allows everything but exit, so installing the manager and later putting the previous one
        // back are not refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (RuntimeException e) {
            // The exit's exception may arrive wrapped by the code that ran the action, so the
            // causes are searched; other exceptions pass on.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof SecurityException && String.valueOf(cause.getMessage()).startsWith("exit"))
                    return true;
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** Waits for the activity to show a dialog of the type, and gives the latest. */
    protected static <T extends Dialog> T dialog(Activity owner, Class<T> type, long timeoutMillis) {
        List<T> shown = new ArrayList<>();
        AppLauncher.idleUntil(() -> {
            shown.clear();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A dialog's context wraps the activity, so the owner is compared with its base
                // context.
                if (type.isInstance(dialog) && ((ContextWrapper) dialog.getContext()).getBaseContext() == owner && dialog.isShowing())
                    shown.add(type.cast(dialog));
            }
            return !shown.isEmpty();
        }, timeoutMillis);
        return shown.get(shown.size() - 1);
    }

    /** Whether the backend records, within 3 s, a post of the event with each of the "key":"value" pairs. */
    protected static boolean posted(String event, String... pairs) {
        long end = System.currentTimeMillis() + 3000;
        // Matches text in the raw post, so pairs must be written as the JSON has them, such as
        // "\"server_id\":\"3\"".
        while (!backend.recorded().stream().anyMatch(post -> post.contains("\"event\":\"" + event + "\"")
                && java.util.Arrays.stream(pairs).allMatch(post::contains))) {
            if (System.currentTimeMillis() > end)
                return false;
            AppLauncher.run(20);
        }
        return true;
    }

    /** The sample data file again, as the sample data has it. */
    protected static void sample(String name) throws IOException {
        Files.copy(Paths.get("stubs/backend/data", name), dataFile(name), StandardCopyOption.REPLACE_EXISTING);
    }

    protected static BackendStandIn backend() {
        return backend;
    }

    protected static Path dataFile(String name) {
        return dataDir.resolve(name);
    }

    /** Sets one field of the backend's config (JSONObject.NULL for null). */
    protected static void config(String key, Object value) throws Exception {
        edit("backend.json", data -> data.getJSONObject("config").put(key, value));
    }

    /** Changes a JSON data file of the backend. */
    protected static void edit(String name, JsonEdit edit) throws Exception {
        Path file = dataFile(name);
        // The whole file is rewritten, so the order of its keys may change.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        edit.apply(data);
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected interface JsonEdit {
        void apply(JSONObject data) throws Exception;
    }

    protected ActivityController<? extends Activity> launch() throws Exception {
        return track(AppLauncher.launch());
    }

    /** The next activity the app starts, created and shown; the activities that finished meanwhile are destroyed, as Android does. */
    protected ActivityController<? extends Activity> nextActivity(long timeoutMillis) throws Exception {
        ActivityController<? extends Activity> next = track(AppLauncher.nextActivity(timeoutMillis));
        // A finishing activity kept in the list is destroyed once here; destroy leaves it alone at
        // the end of the test.
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get().isFinishing())
                destroy(controller);
        }
        return next;
    }

    /** The launcher's way to the main screen with the backend's data. */
    protected MainActivity mainScreen() throws Exception {
        launch();
        // The 30 s allow for the launcher's data loading before the main screen starts.
        return (MainActivity) nextActivity(30000).get();
    }

    /** A well-formed ad unit id: the ad stand-in answers it with an ad. */
    protected static final String UNIT = "ca-app-pub-3940256099942544/1033173712";

    // The main screen's connect button
    protected static void tapConnect(Activity main) {
        main.findViewById(R.id.imgConnect).performClick();
    }

    protected static String state(Activity main) {
        return AppLauncher.text(main.findViewById(R.id.tsState)).toString();
    }

    protected static ConnectionResultDialog resultDialog(Activity main) {
        return dialog(main, ConnectionResultDialog.class, 20000);
    }

    protected static void connected(Activity main) {
        tapConnect(main);
        // Waits up to 20 s for the result, then closes it so later taps reach the screen.
        resultDialog(main).dismiss();
    }

    /** The activity the intent names, created and shown. */
    protected ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // The intent must name its component.
        return track(AppLauncher.start(intent, intent.getComponent().getClassName()));
    }

    private ActivityController<? extends Activity> track(ActivityController<? extends Activity> controller) {
        started.add(controller);
        return controller;
    }
}
