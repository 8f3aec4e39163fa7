/*
 * Stand-in for the ad SDK, which is not served here and is not rebuilt: only the members that
 * AdManager calls. Every load fills with one ad whose view is a plain solid-colour view.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final TextView view;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;
    private Dialog dialog;

    TTNativeExpressAd(Activity activity, AdSlot slot) {
        width = slot.expressWidth;
        height = slot.expressHeight > 0 ? slot.expressHeight : slot.expressWidth / 6;
        float density = activity.getResources().getDisplayMetrics().density;
        view = new TextView(activity);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        view.setMinimumHeight((int) (height * density));
        view.setMinimumWidth((int) (width * density));
    }

    /**
     * Empty in this stub, so a banner never rotates; the SDK uses this value as the interval
     * between banner slides.
     */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
        view.setOnClickListener(v -> listener.onAdClicked(v, 0));
    }

    public void render() {
        listener.onRenderSuccess(view, width, height);
    }

    public void showInteractionExpressAd(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        if (listener instanceof AdInteractionListener) {
            dialog.setOnDismissListener(d -> ((AdInteractionListener) listener).onAdDismiss());
        }
        dialog.show();
        listener.onAdShow(view, 0);
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
