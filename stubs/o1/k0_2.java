// Stand-in for the media engine (no codecs): HttpMediaDrmCallback, a device: sends nothing, answers empty.
package o1;

import java.util.UUID;

public class k0_2 implements m0_2 {
    public k0_2(String licenseUrl, boolean forceDefaultLicenseUrl, e1.g_2.a_2 dataSourceFactory) {
    }

    public void e(String name, String value) {
    }

    @Override
    public byte[] a(UUID uuid, f0_2.a_2 request) {
        return new byte[0];
    }

    @Override
    public byte[] b(UUID uuid, f0_2.d_2 request) {
        return new byte[0];
    }
}
