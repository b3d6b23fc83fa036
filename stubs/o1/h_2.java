// Stand-in for the media engine (no codecs): DefaultDrmSessionManager and its Builder.
package o1;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

public class h_2 implements x_2 {
    private static final int MAX_ATTEMPTS = 3;
    private final UUID uuid;
    private final f0_2.c_2 provider;
    private final b2.m_2 policy;
    private final m0_2 callback;
    private volatile byte[] keySetId;

    private h_2(b_2 b, m0_2 callback) {
        uuid = b.uuid;
        provider = b.provider;
        policy = b.policy;
        this.callback = callback;
    }

    public void G(int mode, byte[] offlineLicenseKeySetId) {
        // The mode is ignored and nothing is checked; the real setMode throws while sessions are
        // open and needs a key set id for some modes.
        keySetId = offlineLicenseKeySetId;
    }

    /**
     * Opens a session for the content key keyId (may be null). With a key set id it restores keys
     * (O state 4, e0); otherwise it tells O state 3, asks the callback (retried per the policy, at
     * most 3 attempts) and tells T; or P and throws. tell hands each event to the DRM listeners.
     */
    public void open(String keyId, Consumer<Consumer<v_2>> tell) throws n_2.a_2 {
        provider.x(uuid);
        if (keySetId != null) {
            tell.accept(l -> l.O(0, null, 4));
            tell.accept(l -> l.e0(0, null));
            return;
        }
        byte[] data = ("key-request:" + uuid + ":" + (keyId == null ? "" : keyId)).getBytes(StandardCharsets.UTF_8);
        f0_2.a_2 request = new f0_2.a_2(data);
        tell.accept(l -> l.O(0, null, 3));
        for (int attempt = 1; ; attempt++) {
            try {
                callback.a(uuid, request);
                tell.accept(l -> l.T(0, null));
                return;
            } catch (Exception e) {
                Throwable cause = e.getCause();
                IOException io = cause instanceof IOException ? (IOException) cause
                        : e instanceof IOException ? (IOException) e : new IOException(e);
                long delay = attempt >= MAX_ATTEMPTS ? y0.k_2.TIME_UNSET : policy.d(new b2.m_2.c_2(io, attempt));
                if (delay >= 0) {
                    try {
                        Thread.sleep(delay);
                        continue;
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
                n_2.a_2 error = new n_2.a_2(e);
                tell.accept(l -> l.P(0, null, error));
                throw error;
            }
        }
    }

    public static class b_2 {
        private UUID uuid = y0.k_2.d;
        private f0_2.c_2 provider = j0_2.d;
        private b2.m_2 policy = new b2.k_2();

        /**
         * Null arguments are stored as given; the real builder's setters reject null.
         */
        public b_2 g(UUID uuid, f0_2.c_2 provider) { this.uuid = uuid; this.provider = provider; return this; }
        public b_2 c(b2.m_2 policy) { this.policy = policy; return this; }

        public h_2 a(m0_2 callback) {
            return new h_2(this, callback);
        }
    }
}
