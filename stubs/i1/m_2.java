// Stand-in for the media engine (no codecs): ExoPlaybackException (r: 0 source, 1 renderer, 2 unexpected).
package i1;

import java.io.IOException;

public class m_2 extends y0.w0_2 {
    public final int r;

    public m_2(int type, Exception cause) {
        super(type == 0 ? "Source error" : type == 1 ? "Renderer error" : "Unexpected runtime error", cause);
        r = type;
    }

    /**
     * These getters return null for a different type, where the real ones throw
     * IllegalStateException.
     */
    public Exception k() {
        return r == 1 ? (Exception) getCause() : null;
    }

    public IOException l() {
        return r == 0 && getCause() instanceof IOException ? (IOException) getCause() : null;
    }

    public RuntimeException m() {
        return r == 2 && getCause() instanceof RuntimeException ? (RuntimeException) getCause() : null;
    }
}
