/*
 * Stand-in for the Unity engine's player activity, which is not rebuilt: a plain solid-colour
 * view stands for the game, and the activity calls into the ad layer as the game does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.fenvonix.manhua.dressup.ad.AdManager;

public class UnityPlayerActivity extends Activity {

    protected View mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain view, not Unity's player, stands for the game.
        mUnityPlayer = new View(this);
        mUnityPlayer.setBackgroundColor(Color.rgb(0x81, 0xD4, 0xFA));
        AdManager.addBannerAndAdView(this, mUnityPlayer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.OnActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.OnActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.OnActivityDestory(this);
    }
}
