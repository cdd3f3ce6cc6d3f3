/*
 * Saves and reads string values by key in a private SharedPreferences file; writes use apply,
 * which updates memory at once and writes to disk in the background.
 */
package com.valtavo.euvpn.Application;

import android.content.Context;
import android.content.SharedPreferences;

// Old version's string store over SharedPreferences
public class PrefManager {

    private final SharedPreferences preferences;

    public PrefManager(Context context, String name, String mode) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void SaveStringData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String ReadString(String key) {
        // A key that was never saved reads as an empty string, not null.
        return preferences.getString(key, "");
    }
}
