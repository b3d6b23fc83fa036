// Stand-in for the Cast framework's UI media controller: binds an activity's views to the media on
// the receiver of the current session, shows its state and sends the views' clicks to it.
package castui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import com.google.android.gms.cast.MediaSeekOptions;

import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CastUiHelper {
    private final Activity activity;
    private final List<Runnable> bindings = new ArrayList<>();

    public CastUiHelper(Activity activity) {
        this.activity = activity;
    }

    private CastSession session() {
        return CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
    }

    public RemoteMediaClient getRemoteMediaClient() {
        CastSession session = session();
        return session != null ? session.getRemoteMediaClient() : null;
    }

    /** Shows the bound views again from the receiver's state. */
    public void refresh() {
        for (Runnable binding : bindings) {
            binding.run();
        }
    }

    private void bind(Runnable binding) {
        bindings.add(binding);
        binding.run();
    }

    /** A metadata value (by Cast metadata key) of the loaded media. */
    public void bindText(TextView view, String key) {
        bind(() -> {
            RemoteMediaClient client = getRemoteMediaClient();
            view.setText(client != null && client.getMediaInfo() != null
                    ? client.getMediaInfo().getString(key) : null);
        });
    }

    /** The media's image; the stand-in fetches none and shows the placeholder. */
    public void bindImage(ImageView view, ImageHints hints, int placeholderResId) {
        view.setImageResource(placeholderResId);
    }

    /** A seek bar of the position in the duration, shown again every period while the activity lives. */
    public void setupTimerView(SeekBar view, long periodMs) {
        bind(() -> {
            RemoteMediaClient client = getRemoteMediaClient();
            view.setMax(client != null && client.getMediaInfo() != null
                    ? (int) client.getMediaInfo().getStreamDuration() : 0);
            view.setProgress(client != null ? (int) client.getApproximateStreamPosition() : 0);
        });
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    refresh();
                    handler.postDelayed(this, periodMs);
                }
            }
        }, periodMs);
    }

    /** The position as m:ss; the flag is kept for the caller and changes nothing here. */
    public void setEnabledState(TextView view, boolean enabled) {
        bind(() -> {
            RemoteMediaClient client = getRemoteMediaClient();
            view.setText(time(client != null ? client.getApproximateStreamPosition() : 0));
        });
    }

    /** The duration as m:ss. */
    public void setupButton(TextView view) {
        bind(() -> {
            RemoteMediaClient client = getRemoteMediaClient();
            view.setText(time(client != null && client.getMediaInfo() != null
                    ? client.getMediaInfo().getStreamDuration() : 0));
        });
    }

    /** A click seeks forward by the seconds. */
    public void setupSeekButton(View view, long seconds) {
        view.setOnClickListener(v -> seekBy(seconds * 1000));
    }

    /** A click seeks back by the seconds, not before the start. */
    public void setupSkipButton(View view, long seconds) {
        view.setOnClickListener(v -> seekBy(-seconds * 1000));
    }

    private void seekBy(long ms) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.seek(new MediaSeekOptions.Builder()
                    .setPosition(Math.max(0, client.getApproximateStreamPosition() + ms)).build());
            refresh();
        }
    }

    /**
     * A mute toggle: it shows the first drawable while the receiver is muted, the second while it
     * is not, the third without a session; a click toggles the mute.
     */
    public void setupImageToggle(ImageView view, Drawable muted, Drawable unmuted, Drawable noSession,
            View loadingView, boolean hideWhenLoading) {
        bind(() -> {
            CastSession session = session();
            view.setImageDrawable(session == null ? noSession : session.isMute() ? muted : unmuted);
        });
        view.setOnClickListener(v -> {
            CastSession session = session();
            if (session != null) {
                session.setMute(!session.isMute());
                refresh();
            }
        });
    }

    /** A play and pause toggle, selected while the receiver plays. */
    public void setupPlaybackButton(View view) {
        bind(() -> {
            RemoteMediaClient client = getRemoteMediaClient();
            view.setSelected(client != null && client.isPlaying());
        });
        view.setOnClickListener(v -> {
            RemoteMediaClient client = getRemoteMediaClient();
            if (client != null) {
                client.togglePlayback();
                refresh();
            }
        });
    }

    private static String time(long ms) {
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
