/*
 * Stand-in for the ad SDK, which is not served here and is not rebuilt: only the members that
 * AdManager calls. Every load fills with one ad whose view is a plain solid-colour view.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTAdManager {

    public TTAdNative createAdNative(Activity activity) {
        return new TTAdNative(activity);
    }
}
