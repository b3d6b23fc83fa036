// Stand-in for the Cast framework's CastContext: the one Cast state of the app, with its sessions.
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public class CastContext {
    private static CastContext instance;
    private final SessionManager sessionManager = new SessionManager();

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    /** The shared instance, handed to the task's listeners through the executor. */
    public static Task<CastContext> getSharedInstance(Context context, Executor executor) {
        // The task holds the instance at once here, whereas the Cast SDK's task completes only
        // after the context has been built in the background.
        return new Task<>(getSharedInstance(context), executor);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
