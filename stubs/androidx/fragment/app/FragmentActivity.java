// Stand-in for androidx.fragment.app.FragmentActivity: an Activity with a fragment manager and
// picture-in-picture listeners.
package androidx.fragment.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;

import java.util.concurrent.CopyOnWriteArrayList;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);
    private final CopyOnWriteArrayList<Consumer<PictureInPictureModeChangedInfo>> pipListeners =
            new CopyOnWriteArrayList<>();

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    /** addOnPictureInPictureModeChangedListener */
    public void x(Consumer<PictureInPictureModeChangedInfo> listener) {
        pipListeners.add(listener);
    }

    /** removeOnPictureInPictureModeChangedListener */
    public void u(Consumer<PictureInPictureModeChangedInfo> listener) {
        pipListeners.remove(listener);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        for (Consumer<PictureInPictureModeChangedInfo> listener : pipListeners) {
            listener.accept(new PictureInPictureModeChangedInfo(isInPictureInPictureMode));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentManager.stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Fragments are not written into outState, so none come back when the activity is
        // recreated, unlike the library.
        super.onSaveInstanceState(outState);
        fragmentManager.stateSaved = true;
    }

    @Override
    protected void onDestroy() {
        fragmentManager.removeAll();
        super.onDestroy();
    }
}
