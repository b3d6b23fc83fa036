// Stand-in for the media engine (no codecs): DefaultRenderersFactory (settings are ignored).
package i1;

import android.content.Context;

public class k_2 {
    public k_2(Context context) {}

    public k_2 i() { return this; }
    public k_2 k(int extensionRendererMode) { return this; }
}
