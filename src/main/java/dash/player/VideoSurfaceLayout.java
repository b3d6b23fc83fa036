/*
 * Frame layout that creates a full-size secure SurfaceView at construction and exposes its holder
 * for surface callbacks; PlayerDelegate gives surfaceView to each player it creates.
 */
package dash.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public final class VideoSurfaceLayout extends FrameLayout {
    public SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;

    public VideoSurfaceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Green applies only when the attributes set no background.
        if (getBackground() == null) {
            setBackgroundColor(Color.GREEN);
        }
        surfaceView = new SurfaceView(context);
        // A secure surface keeps its content out of screenshots and non-secure displays.
        surfaceView.setSecure(true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(surfaceView, params);
        this.surfaceHolder = surfaceView.getHolder();
    }

    public void setSurfCallback(SurfaceHolder.Callback callback) {
        // A null callback is ignored; others are added, never replaced, so each call registers one
        // more.
        if (callback != null) {
            surfaceHolder.addCallback(callback);
        }
    }
}
