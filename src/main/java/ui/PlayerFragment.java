/*
 * Hosts the player view and stands between it and whatever embeds the fragment. onViewCreated
 * either builds a PlayerDelegate on the surface and wires up the controls, or records error 1203.
 * notifyInitialization then reports the outcome. Because it also runs from
 * setInitializationListener, the listener hears the result whichever of the two happens last. The
 * sink observer stays attached for the player's lifetime and is removed before release in
 * onDestroyView.
 */
package ui;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import analytics.Analytics;

import api.ErrorMessages;

import com.ralronia.aegis.player.PlayerProvider;
import com.ralronia.aegis.ui.view.CalvaRixControlView;

import dash.player.PlayerDelegate;

import logging.Logger;

import media.ErrorDescription;

/**
 * The player's fragment. Its view holds the video surface and the controls, shown when the
 * showControls argument is true; it keeps the view at the aspect ratio, creates the player when
 * the view is created (or reports a missing media engine) and releases it when the view goes.
 */
public class PlayerFragment extends Fragment implements PlayerProvider {

    /**
     * Width divided by height. With the default of 16/9, a view 1600 pixels wide is 900 high.
     */
    private float aspectRatio = 16f / 9f;
    private PlayerDelegate player;
    private ErrorDescription initializationError;
    private PlayerProvider.OnInitializedListener initializationListener;
    private FullscreenActionListener fullscreenActionListener;
    private CalvaRixControlView controlView;

    /**
     * The player drops its event sink at every load and publishes the new session's sink; it is
     * handed back here so that the player's own events reach that session.
     */
    private final Observer<Analytics> sinkObserver = sink -> player.setListener(sink);

    public PlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The height follows the width at the aspect ratio.
        FrameLayout root = new FrameLayout(inflater.getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A width of 400 at ratio 2 gives a height of 200. Whatever height spec the parent
                // passes is replaced.
                int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        };
        inflater.inflate(R.layout.player_fragment, root, true);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        controlView = view.findViewById(R.id.player_control_view);
        try {
            // Any RuntimeException from this check leaves player null and stores error 1203, so
            // listeners get a failure instead of a player.
            Logger.checkExoPlayer();
        } catch (RuntimeException e) {
            initializationError = new ErrorDescription(1203, ErrorMessages.forCode(1203), -1);
            notifyInitialization();
            return;
        }
        player = new PlayerDelegate(requireContext(), view.findViewById(R.id.player_surface),
                null, null, null, null);
        // observeForever is not tied to the fragment's lifecycle, so onDestroyView has to remove
        // the observer by hand.
        player.getListenerLiveData().observeForever(sinkObserver);
        // With no fullscreen listener, the controls get false.
        controlView.setPlayer(player, enter -> fullscreenActionListener != null
                && fullscreenActionListener.onFullscreenAction(enter));
        // The controls, hidden in the layout, show only with a player to control.
        Bundle args = getArguments();
        if (args != null && args.getBoolean("showControls")) {
            controlView.setVisibility(View.VISIBLE);
        }
        notifyInitialization();
    }

    @Override
    public void onDestroyView() {
        // player is null after a failed start, so nothing is released then. Nulling it afterwards
        // also stops notifyInitialization from offering a released player.
        if (player != null) {
            player.getListenerLiveData().removeObserver(sinkObserver);
            player.release();
            player = null;
        }
    }

    /** A listener set after the player exists is told at once. */
    public void setInitializationListener(PlayerProvider.OnInitializedListener listener) {
        initializationListener = listener;
        notifyInitialization();
    }

    private void notifyInitialization() {
        if (initializationListener == null) {
            return;
        }
        // Connectivity counts as present only when a ConnectivityManager exists and reports an
        // active network. With neither a player nor an error, as after onDestroyView, nothing is
        // reported.
        if (player != null) {
            ConnectivityManager connectivity = requireContext().getSystemService(ConnectivityManager.class);
            initializationListener.onInitializationSuccess(this, player,
                    connectivity != null && connectivity.getActiveNetwork() != null);
        } else if (initializationError != null) {
            initializationListener.onInitializationFailure(this, initializationError);
        }
    }

    public void setFullscreenActionListener(FullscreenActionListener listener) {
        fullscreenActionListener = listener;
    }

    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        View view = getView();
        if (view != null) {
            // Re-measuring applies the new ratio through onMeasure. Before the view exists, the
            // value simply waits for the first measure.
            view.requestLayout();
        }
    }

    /** Back leaves fullscreen when the controls entered it. */
    public void onBackPressed() {
        // Without controls, or outside fullscreen, back does nothing here.
        if (controlView != null && controlView.isFullscreen()) {
            controlView.setFullscreen(false);
        }
    }
}
