// Stand-in for the media engine (no codecs): ExoPlayer; loads on a loader thread, calls listeners on the main looper.
package i1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import y0.r1_2;
import y0.x_2;
import y0.y0_2;
import y0.y1_2;
import y0.z0_2;

public class o_2 {
    private static final long UNSET = y0.k_2.TIME_UNSET;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final a2.m_2 selector;
    private final List<z0_2.d_2> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnd, reselect = this::reselect;
    private volatile boolean released;
    private w1.c0_2 source;
    private int state = 1, loadGeneration;
    private boolean playWhenReady, reselectPending;
    private y0_2 parameters = y0_2.m;
    private long durationUs = UNSET, positionMs, anchorMs;
    private List<r1_2> groups;
    private y1_2 tracks = y1_2.EMPTY;
    private x_2 videoFormat;

    private o_2(a2.m_2 selector) {
        this.selector = selector;
        selector.setInvalidationListener(() -> {
            synchronized (this) {
                if (reselectPending) return;
                reselectPending = true;
            }
            main.post(reselect);
        });
    }

    public synchronized y1_2 x() { return tracks; }
    public int B() { return a2.v_2.RENDERER_TYPES.length; }
    public int L(int index) { return a2.v_2.RENDERER_TYPES[index]; }
    public synchronized x_2 w() { return videoFormat; }
    public synchronized boolean c() { return playWhenReady; }
    public synchronized int g() { return state; }
    public synchronized y0_2 d() { return parameters; }
    public synchronized long l() { return durationUs == UNSET ? UNSET : durationUs / 1000; }
    public void e(z0_2.d_2 listener) { listeners.add(listener); }
    /** Analytics listener, surface and repeat mode: no analytics, picture or repeat here. */
    public void K(j1.c_2 listener) {}
    public void f(SurfaceView surfaceView) {}
    public void m(int repeatMode) {}
    /** Volume (setVolume): no audio output here. */
    public void n(float volume) {}

    /** Buffered position: the duration once ready, else the position. */
    public synchronized long u() {
        return (state == 3 || state == 4) && durationUs != UNSET ? durationUs / 1000 : G();
    }

    public synchronized long G() {
        long position = positionMs;
        if (state == 3 && playWhenReady) position += (long) ((SystemClock.uptimeMillis() - anchorMs) * parameters.j);
        return durationUs == UNSET ? position : Math.min(position, durationUs / 1000);
    }

    /**
     * A new source is only kept until the next prepare from idle; the real player switches to it
     * at once, even while playing.
     */
    public synchronized void I(w1.c0_2 source, boolean resetPosition) {
        this.source = source;
        if (resetPosition) positionMs = 0;
    }

    public void j(boolean playWhenReady) {
        synchronized (this) {
            if (this.playWhenReady == playWhenReady) return;
            rebase();
            this.playWhenReady = playWhenReady;
            scheduleEnd();
        }
        tell(l -> l.I(playWhenReady, 1));
    }

    public void k(y0_2 parameters) {
        synchronized (this) {
            if (parameters.j == this.parameters.j && parameters.k == this.parameters.k) return;
            rebase();
            this.parameters = parameters;
            scheduleEnd();
        }
        tell(l -> l.u(parameters));
    }

    /** Seeks, clamped to 0..duration; a seek back from the end makes it ready (y(3)) again. */
    public void i(long positionMs) {
        boolean readyAgain;
        synchronized (this) {
            long target = Math.max(0, positionMs);
            this.positionMs = durationUs == UNSET ? target : Math.min(target, durationUs / 1000);
            anchorMs = SystemClock.uptimeMillis();
            readyAgain = state == 4 && this.positionMs < durationUs / 1000;
            if (readyAgain) state = 3;
            scheduleEnd();
        }
        // Only a seek out of the ended state is announced here; the real player reports every seek
        // to its listeners as a position discontinuity.
        if (readyAgain) tell(l -> l.y(3));
    }

    /** Prepares from idle: posts y(2), loads the source on a loader thread, then ready() or fail(). */
    public void h() {
        int generation;
        w1.c0_2 source;
        synchronized (this) {
            if (released || state != 1 || this.source == null) return;
            generation = ++loadGeneration;
            source = this.source;
            rebase();
            state = 2;
            groups = null;
            main.removeCallbacks(endCheck);
        }
        tell(l -> l.y(2));
        Thread loader = new Thread(() -> {
            List<r1_2> loaded = new ArrayList<>();
            try {
                long duration = source.load(loaded, new ArrayList<>());
                main.post(() -> ready(generation, duration, loaded));
            } catch (IOException e) {
                main.post(() -> fail(generation, new m_2(0, e)));
            } catch (RuntimeException e) {
                main.post(() -> fail(generation, new m_2(2, e)));
            }
        }, "engine-loader");
        loader.setDaemon(true);
        loader.start();
    }

    public void stop() {
        synchronized (this) {
            if (released || state == 1) return;
            rebase();
            loadGeneration++;
            state = 1;
            main.removeCallbacks(endCheck);
        }
        tell(l -> l.y(1));
    }

    public void a() {
        synchronized (this) {
            released = true;
            loadGeneration++;
            state = 1;
        }
        main.removeCallbacks(endCheck);
        main.removeCallbacks(reselect);
        selector.setInvalidationListener(null);
        listeners.clear();
    }

    private void ready(int generation, long duration, List<r1_2> loaded) {
        y1_2 selected;
        x_2 video;
        synchronized (this) {
            if (released || generation != loadGeneration) return;
            durationUs = duration;
            groups = loaded;
            tracks = selected = selector.select(loaded);
            videoFormat = video = selectedVideo(selected);
            if (duration != UNSET) positionMs = Math.min(positionMs, duration / 1000);
            anchorMs = SystemClock.uptimeMillis();
            state = 3;
            scheduleEnd();
        }
        dispatch(l -> l.d0(selected));
        synchronized (this) {
            if (generation != loadGeneration) return;
        }
        dispatch(l -> l.y(3));
        if (video != null) dispatch(l -> l.x(new y0.b2_2(video.z, video.A, 1f)));
    }

    private void fail(int generation, m_2 error) {
        synchronized (this) {
            if (released || generation != loadGeneration) return;
            state = 1;
        }
        dispatch(l -> l.y(1));
        dispatch(l -> l.Y(error));
    }

    /** After a change of parameters: tells d0 (and x) only when the selection changed. */
    private void reselect() {
        y1_2 selected;
        x_2 video;
        boolean videoChanged;
        synchronized (this) {
            reselectPending = false;
            if (released || groups == null) return;
            selected = selector.select(groups);
            if (selected.sameAs(tracks)) return;
            tracks = selected;
            video = selectedVideo(selected);
            videoChanged = video != null && video != videoFormat;
            videoFormat = video;
        }
        dispatch(l -> l.d0(selected));
        if (videoChanged) dispatch(l -> l.x(new y0.b2_2(video.z, video.A, 1f)));
    }

    private void checkEnd() {
        synchronized (this) {
            if (released || state != 3 || !playWhenReady || durationUs == UNSET) return;
            rebase();
            if (positionMs < durationUs / 1000) {
                scheduleEnd();
                return;
            }
            state = 4;
        }
        dispatch(l -> l.y(4));
    }

    private void rebase() {
        positionMs = G();
        anchorMs = SystemClock.uptimeMillis();
    }

    /** Posts checkEnd for the moment the end is due; called after rebase(). */
    private void scheduleEnd() {
        main.removeCallbacks(endCheck);
        if (state != 3 || !playWhenReady || durationUs == UNSET || parameters.j <= 0) return;
        long left = Math.max(0, durationUs / 1000 - positionMs);
        main.postAtTime(endCheck, anchorMs + (long) Math.ceil(left / (double) parameters.j));
    }

    private static x_2 selectedVideo(y1_2 tracks) {
        for (y1_2.a_2 group : tracks.b()) {
            for (int i = 0; group.d() == 2 && i < group.b().j; i++) if (group.g(i)) return group.b().c(i);
        }
        return null;
    }

    private void dispatch(Consumer<z0_2.d_2> event) {
        for (z0_2.d_2 listener : listeners) if (!released) event.accept(listener);
    }

    private void tell(Consumer<z0_2.d_2> event) {
        main.post(() -> dispatch(event));
    }

    public static class b_2 {
        private final Context context;
        private a2.m_2 trackSelector;

        /**
         * The renderers factory is ignored; the real builder makes the player's renderers with it.
         */
        public b_2(Context context, k_2 renderersFactory) { this.context = context; }
        public b_2 o(a2.m_2 trackSelector) { this.trackSelector = trackSelector; return this; }
        /**
         * The load control is dropped; the real builder hands it to the player.
         */
        public b_2 n(i_2 loadControl) { return this; }

        /**
         * Can be called again to make another player; the real builder throws
         * IllegalStateException on a second build.
         */
        public o_2 g() {
            return new o_2(trackSelector != null ? trackSelector : new a2.m_2(context, new a2.a_2.b_2()));
        }
    }
}
