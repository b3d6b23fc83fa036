// Stand-in for the media engine (no codecs): FrameworkMediaDrm, a device that takes string properties and keeps none (Widevine only).
package o1;

import java.util.UUID;

public class j0_2 implements f0_2 {
    public static final f0_2.c_2 d = uuid -> {
        try {
            return D(uuid);
        } catch (u0_2 e) {
            return new c0_2();
        }
    };
    private j0_2() {}

    public static j0_2 D(UUID uuid) throws u0_2 {
        if (!y0.k_2.d.equals(uuid)) throw new u0_2(1);
        return new j0_2();
    }

    public void E(String key, String value) {
    }
}
