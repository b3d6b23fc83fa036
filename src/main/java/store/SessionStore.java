/*
 * Keeps per-media values in one private preferences file under prefixed keys: "position:",
 * "savedAt:" and "offlineCleared:", each followed by the key or media id. Every getInstance call
 * wraps the same file, so separate instances share their data. savePosition writes the position
 * and its timestamp in one edit, which keeps the pair together.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.Date;

/**
 * The last position of each media, with the time it was saved, in SharedPreferences.
 */
public class SessionStore {

    private final SharedPreferences preferences;

    private SessionStore(Context context) {
        preferences = context.getSharedPreferences("calvarix_sessions", Context.MODE_PRIVATE);
    }

    public static SessionStore getInstance(Context context) {
        return new SessionStore(context);
    }

    /** The stored position and when it was saved, or null when none is stored. */
    public Pair<String, Date> getPosition(String key) {
        String position = preferences.getString("position:" + key, null);
        if (position == null) return null;
        // A position stored without a timestamp reads back as the epoch, because the time defaults
        // to 0.
        return Pair.create(position, new Date(preferences.getLong("savedAt:" + key, 0)));
    }

    public void savePosition(String key, String position) {
        preferences.edit().putString("position:" + key, position)
                .putLong("savedAt:" + key, System.currentTimeMillis()).apply();
    }

    /** Marks whether the session of downloaded media was cleared. */
    public void updateOfflineSession(String mediaId, boolean cleared) {
        preferences.edit().putBoolean("offlineCleared:" + mediaId, cleared).apply();
    }
}
