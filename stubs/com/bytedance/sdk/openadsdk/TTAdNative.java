/*
 * Stand-in for the ad SDK, which is not served here and is not rebuilt: only the members that
 * AdManager calls. Every load fills with one ad whose view is a plain solid-colour view; a splash
 * load with no network fails with an error instead.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class TTAdNative {

    public interface SplashAdListener {
        void onError(int code, String message);
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Activity activity) {
        this.activity = activity;
    }

    // Answers about a second after it is asked, as a fetch would; with no network it fails.
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        handler.postDelayed(() -> {
            NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                listener.onError(-2, "network error");
            } else {
                listener.onSplashAdLoad(new TTSplashAd(activity));
            }
        }, 1000);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(slot, listener);
    }

    private void loadExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        handler.post(() -> listener.onNativeExpressAdLoad(
                Collections.singletonList(new TTNativeExpressAd(activity, slot))));
    }
}
