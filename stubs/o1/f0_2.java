// Stand-in for the media engine (no codecs): ExoMediaDrm, its KeyRequest, ProvisionRequest and Provider (c_2).
package o1;

import java.util.UUID;

public interface f0_2 {
    class a_2 {
        private final byte[] data;

        public a_2(byte[] data) {
            this.data = data;
        }

        public byte[] a() {
            return data;
        }
    }

    class d_2 {
    }

    interface c_2 {
        f0_2 x(UUID uuid);
    }
}
