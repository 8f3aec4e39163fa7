/*
 * Stand-in for the ad SDK, which is not served here and is not rebuilt: only the members that
 * AdManager calls. Every load fills with one ad whose view is a plain solid-colour view.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    final float expressWidth;
    final float expressHeight;

    AdSlot(float expressWidth, float expressHeight) {
        this.expressWidth = expressWidth;
        this.expressHeight = expressHeight;
    }

    public static class Builder {
        private float expressWidth;
        private float expressHeight;

        /**
         * These setters ignore their arguments here; the SDK's builder keeps them in the slot.
         */
        public Builder setCodeId(String codeId) { return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setAdCount(int count) { return this; }

        // A height of 0 lets the ad choose its own.
        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressWidth = width;
            expressHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(expressWidth, expressHeight);
        }
    }
}
