package com.valtavo.euvpn;

import android.app.Activity;

import com.valtavo.euvpn.data.models.Server;
import com.valtavo.euvpn.start.AppLauncher;
import com.valtavo.euvpn.ui.main.MainActivity;
import com.valtavo.euvpn.ui.splash.SplashActivity;
import com.valtavo.euvpn.utils.AdManager;
import com.valtavo.euvpn.utils.Configs;
import com.valtavo.euvpn.utils.DataManager;
import com.valtavo.euvpn.utils.MainApplication;
import com.valtavo.euvpn.utils.RemoteLogger;
import com.valtavo.euvpn.utils.UrlDataLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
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
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void freshProcess() throws Exception {
        if (backend == null) {
            dataDir = Files.createTempDirectory("euvpn-backend");
            backend = BackendStandIn.start(Integer.parseInt(System.getProperty("http.proxyPort")), dataDir);
        }
        try (Stream<Path> files = Files.list(Paths.get("stubs/backend/data"))) {
            for (Path file : (Iterable<Path>) files::iterator)
                Files.copy(file, dataDir.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        backend.recorded();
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
    public void endProcess() {
        V2rayController.stopV2ray(MainApplication.instance);
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        }
    }

    private static void reset(Class<?> type, Object... namesAndValues) throws Exception {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Field field = type.getDeclaredField((String) namesAndValues[i]);
            field.setAccessible(true);
            field.set(null, namesAndValues[i + 1]);
        }
    }

    protected static BackendStandIn backend() {
        return backend;
    }

    protected static Path dataFile(String name) {
        return dataDir.resolve(name);
    }

    /** Sets one field of the backend's config (JSONObject.NULL for null). */
    protected static void config(String key, Object value) throws Exception {
        Path file = dataFile("backend.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        data.getJSONObject("config").put(key, value);
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected ActivityController<? extends Activity> launch() throws Exception {
        return track(AppLauncher.launch());
    }

    protected ActivityController<? extends Activity> nextActivity(long timeoutMillis) throws Exception {
        return track(AppLauncher.nextActivity(timeoutMillis));
    }

    /** The launcher's way to the main screen with the backend's data. */
    protected MainActivity mainScreen() throws Exception {
        launch();
        return (MainActivity) nextActivity(30000).get();
    }

    private ActivityController<? extends Activity> track(ActivityController<? extends Activity> controller) {
        started.add(controller);
        return controller;
    }
}
