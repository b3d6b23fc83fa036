// Stand-in for the media engine (no codecs): DrmSession and its DrmSessionException.
package o1;

public interface n_2 {
    class a_2 extends java.io.IOException {
        public a_2(Throwable cause) {
            super(cause);
        }
    }
}
