/*
 * Two static helpers over the app's resources and assets: one finds a drawable id by name, the
 * other reads a whole asset file as UTF-8 text.
 */
package com.valtavo.euvpn.Helper;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsHelper {

    public static int GetImageIdByName(Context context, String name) {
        // Returns 0 when the package has no drawable of that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * On an IOException while opening or reading, prints the trace and returns null instead of
     * throwing, so callers must handle null.
     */
    public static String loadJSONFromAsset(Context context, String fileName) {
        // try-with-resources closes the stream on both the return path and the failure path.
        try (InputStream stream = context.getAssets().open(fileName)) {
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
