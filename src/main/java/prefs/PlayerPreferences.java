/*
 * Reads and writes one private SharedPreferences file through a shared instance that keeps no
 * state of its own, so any Context may be passed in.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The viewer's remembered choices: the max video bitrate (bits per second) and caption language.
 */
public class PlayerPreferences {

    private static final PlayerPreferences INSTANCE = new PlayerPreferences();

    public static PlayerPreferences getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("calvarix_player", Context.MODE_PRIVATE);
    }

    public void saveMaxBitrate(Context context, int bitsPerSecond) {
        // apply() writes to disk in the background, but a read straight after already sees the new
        // value.
        preferences(context).edit().putInt("maxBitrate", bitsPerSecond).apply();
    }

    public int getMaxBitrate(Context context) {
        // Gives 0 when nothing has been saved.
        return preferences(context).getInt("maxBitrate", 0);
    }

    public String getCaptionLanguage(Context context) {
        return preferences(context).getString("captionLanguage", null);
    }
}
