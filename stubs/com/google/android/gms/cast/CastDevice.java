// Stand-in for com.google.android.gms.cast.CastDevice: a receiver known by its friendly name.
package com.google.android.gms.cast;

public class CastDevice {
    private final String friendlyName;

    /**
     * This stub builds a device from a name alone, whereas the Cast SDK's CastDevice has no public
     * constructor.
     */
    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
