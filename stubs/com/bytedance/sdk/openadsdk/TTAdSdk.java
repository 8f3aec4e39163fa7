/*
 * Stand-in for the ad SDK, which is not served here and is not rebuilt: only the members that
 * AdManager calls. Every load fills with one ad whose view is a plain solid-colour view.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static final TTAdManager manager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
