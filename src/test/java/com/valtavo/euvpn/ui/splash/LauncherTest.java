/*
 * Robolectric tests for app start: the splash activity under MainApplication and its first loading
 * step, the data the splash loads before the main screen, the Volley threads left after
 * connecting, and how an uncaught exception is passed on after MainApplication.onCreate.
 */
package com.valtavo.euvpn.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.valtavo.euvpn.AppTestCase;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.start.AppLauncher;
import com.valtavo.euvpn.ui.main.MainActivity;
import com.valtavo.euvpn.utils.DataManager;
import com.valtavo.euvpn.utils.MainApplication;

import org.junit.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LauncherTest extends AppTestCase {

    @Test
    public void launcherStartsUnderTheAppAndShowsTheFirstLoadingStep() throws Exception {
        // An empty routes.properties is written before launch. Only the first loading step is
        // checked: text splash_text_1, with slv1's progress visible and slv2's hidden.
        Files.write(dataFile("routes.properties"), new byte[0]);
        Activity activity = launch().get();

        assertTrue(activity instanceof SplashActivity);
        assertTrue(activity.getApplication() instanceof MainApplication);
        assertEquals(activity.getString(R.string.splash_text_1), AppLauncher.text(activity.findViewById(R.id.tsText)).toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slv1).findViewById(R.id.slvProgress).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.slv2).findViewById(R.id.slvProgress).getVisibility());
    }

    @Test
    public void splashLoadsTheBackendsDataAndOpensTheMainScreen() throws Exception {
        MainActivity main = mainScreen();

        // Of the 4 servers loaded, 3 come back from getVPNServers, the third being Netherlands.
        // The country resolves to Germany, and the location still shows auto.
        assertEquals(4, DataManager.Servers.size());
        assertEquals(3, DataManager.getVPNServers().size());
        assertEquals("Netherlands", DataManager.getVPNServers().get(2).getHostname());
        assertEquals("Germany", MainApplication.Country);
        assertEquals(main.getString(R.string.auto), ((TextView) main.findViewById(R.id.txtYourLocation)).getText().toString());
    }

    @Test
    public void theSplashsAndTheConnectionsRequestsLeaveNoThreadsRunning() throws Exception {
        // Threads are counted before the app starts, so only the increase is bounded.
        long before = requestThreads();
        connected(mainScreen());

        // the remote logger's one queue stays, for the connection log
        AppLauncher.idleUntil(() -> requestThreads() <= before + 4, 10000);
    }

    /**
     * Counts live Volley NetworkDispatcher threads. A single RequestQueue with Volley's default
     * pool starts 4 of them, which is the allowance over the starting count.
     */
    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void anUncaughtExceptionIsHandedOnToTheSystemsHandler() throws Exception {
        List<Throwable> reported = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler is made the default before onCreate, so whatever onCreate sets up
        // sees it as the previous handler. The original default is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> reported.add(throwable));
        try {
            MainApplication.instance.onCreate();
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("failed");
            });
            failing.start();
            // join returns only after the thread has died and its uncaught exception has been
            // dispatched, so the list is complete when read.
            failing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals("failed", reported.get(0).getMessage());
    }
}
