// Stand-in for the media engine (no codecs): MediaCodecSelector; lists no decoders.
package s1;

import java.util.Collections;
import java.util.List;

public interface q_2 {
    q_2 a = (mimeType, secure, tunneling) -> Collections.emptyList();

    List<n_2> a(String mimeType, boolean requiresSecure, boolean requiresTunneling);
}
