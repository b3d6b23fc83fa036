// Stand-in for the media engine (no codecs): C, the constants.
package y0;

import java.util.UUID;

public final class k_2 {
    public static final UUID d = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    /** C.TIME_UNSET. */
    public static final long TIME_UNSET = -9223372036854775807L;

    private k_2() {}
}
