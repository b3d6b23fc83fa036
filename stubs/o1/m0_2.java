// Stand-in for the media engine (no codecs): MediaDrmCallback.
package o1;

import java.util.UUID;

public interface m0_2 {
    byte[] a(UUID uuid, f0_2.a_2 request) throws n0_2;

    byte[] b(UUID uuid, f0_2.d_2 request) throws n0_2;
}
