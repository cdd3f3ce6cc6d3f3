/*
 * Runs once as a Robolectric JUnit test with native graphics, starting BackendStandIn on the JVM's
 * proxy port and then launching the app. It waits for the activity that the splash starts and lets
 * the main looper run a further second. It then prints fields of that screen and writes a PNG of
 * it. The backend is stopped in finally, even when a step throws.
 */
package com.valtavo.euvpn.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.valtavo.euvpn.R;
import com.valtavo.euvpn.utils.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import backend.BackendStandIn;

/**
 * The app's start (`mvn -q test -Pstart`): the backend stand-in with the sample data, the JVM's
 * proxy settings pointed at it (by the pom), then the app from its manifest, from the splash to
 * the main screen, which it prints and saves as a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.parseInt throws NumberFormatException when http.proxyPort is not set.
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        BackendStandIn backend = BackendStandIn.start(port, Paths.get("stubs/backend/data"));
        try {
            AppLauncher.launch();
            System.out.println("Splash: loading the URL list, the location, the config and the servers from the backend stand-in on port " + port);
            // Waits up to 30 s for the activity the splash starts, then creates and shows it;
            // get() returns that activity.
            Activity main = AppLauncher.nextActivity(30000).get();
            // The extra second lets posts and network answers that the main screen starts arrive
            // before its fields are read.
            AppLauncher.run(1000);

            System.out.println("Main screen: " + main.getClass().getName());
            System.out.println("  location: " + ((TextView) main.findViewById(R.id.txtYourLocation)).getText());
            System.out.println("  state:    " + AppLauncher.text(main.findViewById(R.id.tsState)));
            System.out.println("  servers:  " + DataManager.getVPNServers().size() + " in the servers sheet");
            System.out.println("  posts the backend recorded: " + backend.recorded().size());
            System.out.println("Screenshot: " + screenshot(main).getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    private static File screenshot(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view has its size from the layout in setup; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start/main-screen.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
