/*
 * Keeps a seek bar of 0 to 100 and the current cast session's volume of 0.0 to 1.0 in step. The
 * constructor makes this object the bar's listener and shows the session's volume. onVolumeChanged
 * moves the bar, and onProgressChanged sets the session volume only for moves made by the user.
 * The session is looked up on every call, so the bar follows whichever session is current.
 */
package com.ralronia.aegis.cast.internal.volume;

import android.content.Context;
import android.widget.SeekBar;

import castactivity.BaseCastActivity;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

/**
 * A volume seek bar (0 to 100) for the current cast session: it shows the session's volume,
 * follows the changes the activity reports and sets the volume the user picks. Without a session
 * manager or session it does nothing.
 */
public class SeekBarCastAwareVolumizer implements BaseCastActivity.VolumeListener,
        SeekBar.OnSeekBarChangeListener {
    private final SessionManager sessionManager;
    private final SeekBar seekBar;

    public SeekBarCastAwareVolumizer(Context context, SessionManager sessionManager, SeekBar seekBar) {
        this.sessionManager = sessionManager;
        this.seekBar = seekBar;
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        CastSession session = session();
        if (session != null) {
            onVolumeChanged(session.getVolume());
        }
    }

    private CastSession session() {
        return sessionManager != null ? sessionManager.getCurrentCastSession() : null;
    }

    @Override
    public void onVolumeChanged(double volume) {
        // Rounds to the nearest step, so 0.374 gives 37. The setProgress call reaches
        // onProgressChanged with fromUser false, so the volume is not written back to the session.
        seekBar.setProgress((int) Math.round(volume * 100));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        CastSession session = session();
        if (fromUser && session != null) {
            // Progress 37 sets a volume of 0.37.
            session.setVolume(progress / 100.0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
