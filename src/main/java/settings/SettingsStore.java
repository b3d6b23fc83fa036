/*
 * One shared instance writes the re-verification value under "reVerify" in a private preferences
 * file. clear() empties that whole file. Both writes go through apply, so they are stored
 * asynchronously.
 */
package settings;

import android.content.Context;

/**
 * Keeps the re-verification value of the last license answer.
 */
public class SettingsStore {

    private static final SettingsStore INSTANCE = new SettingsStore();
    private static final String NAME = "calvarix_settings";

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    public void save(Context context, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString("reVerify", value).apply();
    }

    public void clear(Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
