/*
 * Builds one data source factory for the process on first use and returns that same factory on
 * every later call. getInstance is synchronized so that concurrent first calls still create only
 * one, and only the first caller's Context is ever used.
 */
package net;

import android.content.Context;

import util.PlayerUtils;

/**
 * Gives the HTTP data source factory of the media engine, with the player's user agent.
 */
public class HttpClientProvider {

    private static HttpClientProvider instance;

    private final e1.m_2.b_2 factory;

    private HttpClientProvider(Context context) {
        factory = new e1.m_2.b_2().d(PlayerUtils.userAgent(context, "VdoExo"));
    }

    public static synchronized HttpClientProvider getInstance(Context context) {
        if (instance == null) instance = new HttpClientProvider(context);
        return instance;
    }

    public e1.g_2.a_2 getDataSourceFactory() {
        return factory;
    }
}
