// Stand-in for the Cast media seek options: the position, in milliseconds, to seek the receiver to.
package castmedia;

public class SeekOptions {
    private final long position;

    private SeekOptions(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    public static class Builder {
        private long position;

        public Builder setPosition(long position) {
            this.position = position;
            return this;
        }

        public SeekOptions build() {
            return new SeekOptions(position);
        }
    }
}
