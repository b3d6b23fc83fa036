// Stand-in for the Cast framework's MediaSeekOptions: the position, in milliseconds, to seek the
// receiver to.
package com.google.android.gms.cast;

public class MediaSeekOptions {
    private final long position;

    private MediaSeekOptions(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    /**
     * This stub's builder keeps only the position, whereas the Cast SDK's builder also sets the
     * resume state, custom data and a seek to the live end.
     */
    public static class Builder {
        private long position;

        public Builder setPosition(long position) {
            this.position = position;
            return this;
        }

        public MediaSeekOptions build() {
            return new MediaSeekOptions(position);
        }
    }
}
