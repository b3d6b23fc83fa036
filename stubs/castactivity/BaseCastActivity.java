// Stand-in for the app's base of cast screens, on the FragmentActivity stand-in: the Cast UI helper
// of its views, and listeners told of the cast volume that the volume keys set.
package castactivity;

import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import castui.CastUiHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseCastActivity extends FragmentActivity {
    public interface VolumeListener {
        void onVolumeChanged(double volume);
    }

    private final List<VolumeListener> volumeListeners = new ArrayList<>();
    private CastUiHelper castHelper;

    public CastUiHelper getCastHelper() {
        if (castHelper == null) {
            castHelper = new CastUiHelper(this);
        }
        return castHelper;
    }

    public List<VolumeListener> getVolumeListeners() {
        return volumeListeners;
    }

    /** While a session runs, the volume keys step the receiver's volume by 5 %. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        boolean up = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        if (session == null || (!up && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return super.onKeyDown(keyCode, event);
        }
        double volume = Math.max(0, Math.min(1, session.getVolume() + (up ? 0.05 : -0.05)));
        session.setVolume(volume);
        for (VolumeListener listener : volumeListeners) {
            listener.onVolumeChanged(volume);
        }
        return true;
    }
}
