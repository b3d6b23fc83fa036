// Stand-in for the Cast framework's SessionManager: the session with the receiver the user chose.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

public class SessionManager {
    private CastSession current;

    /** Connects to a receiver, ending the session before. */
    public CastSession startSession(CastDevice device) {
        current = new CastSession(device);
        return current;
    }

    /** Disconnects from the receiver, as the user does with the cast button. */
    public void endCurrentSession(boolean stopCasting) {
        // stopCasting is ignored in this stub, whereas in the Cast SDK true also stops the
        // receiver application.
        current = null;
    }

    public CastSession getCurrentCastSession() {
        return current;
    }
}
