/*
 * Inflates the expanded cast controls layout and looks up each of its views by id once, in the
 * constructor. It exposes them as final fields so callers reach views without repeated lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ui.R;

/**
 * The views of the expanded cast controls layout, by id.
 */
public final class ExpandedControlsBinding {
    private final View root;
    public final TextView tvTitle;
    public final TextView tvSubtitle;
    public final TextView tvDeviceName;
    public final ImageView ivBackground;
    public final SeekBar timerView;
    public final TextView seekStartView;
    public final TextView seekEndView;
    public final Button btnRewind;
    public final Button btnForward;
    public final Button btnPlayback;
    public final ImageView btnMute;
    public final Button btnVolume;
    public final Button btnChapters;
    public final Button btnSearch;
    public final TextView tvSpeed;

    private ExpandedControlsBinding(View root) {
        this.root = root;
        // findViewById gives null for an id the layout lacks, so any field may be null and callers
        // must check it before use.
        tvTitle = root.findViewById(R.id.tv_title);
        tvSubtitle = root.findViewById(R.id.tv_subtitle);
        tvDeviceName = root.findViewById(R.id.tv_device_name);
        ivBackground = root.findViewById(R.id.iv_background);
        timerView = root.findViewById(R.id.timer_view);
        seekStartView = root.findViewById(R.id.seek_start_view);
        seekEndView = root.findViewById(R.id.seek_end_view);
        btnRewind = root.findViewById(R.id.btn_rewind);
        btnForward = root.findViewById(R.id.btn_forward);
        btnPlayback = root.findViewById(R.id.btn_playback);
        btnMute = root.findViewById(R.id.btn_mute);
        btnVolume = root.findViewById(R.id.btn_volume);
        btnChapters = root.findViewById(R.id.btn_chapters);
        btnSearch = root.findViewById(R.id.btn_search);
        tvSpeed = root.findViewById(R.id.tv_speed);
    }

    public static ExpandedControlsBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root tag's layout attributes are not applied and the
        // caller must add getRoot() to a container itself.
        return new ExpandedControlsBinding(inflater.inflate(R.layout.expanded_controls, null, false));
    }

    public View getRoot() {
        return root;
    }
}
