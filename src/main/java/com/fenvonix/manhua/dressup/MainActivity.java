/*
 * Shows a full-screen splash image with an ad layer on top, then launches UnityPlayerActivity and
 * finishes itself. onCreate builds the views and calls showPrivacyDialog, which may show a
 * one-time dialog before ContinueGame. ContinueGame may request storage permission, then asks
 * AdManager.ShowSplashAd for a splash ad. Launch is triggered by ad failure, ad dismissal, a
 * 5-second timeout when no ad show is reported, or ShowSplashAd returning false. The started flag
 * makes sure only the first of these triggers launches the game.
 */
package com.fenvonix.manhua.dressup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvonix.manhua.dressup.ad.AdManager;
import com.fenvonix.manhua.dressup.ad.RomUtil;
import com.fenvonix.manhua.dressup.ad.WeakHandler;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements WeakHandler.IHandler {

    /**
     * Full-size overlay passed to AdManager.ShowSplashAd as the container for the splash ad.
     */
    private RelativeLayout m_adParent = null;
    private boolean debug = false;
    /**
     * Set once UnityPlayerActivity has been launched, so later StartGame calls do nothing.
     */
    private boolean started = false;
    /**
     * Becomes true once the ad reports it is showing, which cancels the 5-second timeout path in
     * handleMsg.
     */
    private boolean m_adshow = false;

    /**
     * Delivers delayed messages to handleMsg; message 1 is the splash timeout.
     */
    private final WeakHandler mHandler = new WeakHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("cake", "MainActivity onCreate");
        AdManager.InitTTSdk(this);

        FrameLayout content = new FrameLayout(this);
        Bitmap mainBitmap = AdManager.getImageFromAssetsFile(this, "main.jpg");
        ImageView image = new ImageView(this);
        image.setImageBitmap(mainBitmap);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The image is sized to the display's pixel width and height and stretched with FIT_XY, so
        // it fills the screen whatever its aspect ratio.
        FrameLayout.LayoutParams imagpar = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        imagpar.gravity = Gravity.CENTER;
        content.addView(image, 0, imagpar);
        content.setBackgroundColor(Color.WHITE);

        m_adParent = new RelativeLayout(this);
        // Added after the image, so the ad layer is drawn above it.
        content.addView(m_adParent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(content);
        showPrivacyDialog();
    }

    public void showPrivacyDialog() {
        SharedPreferences pre = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The dialog is shown only when the stored flag is still unset and RomUtil.isVivo() is
        // true; in every other case the game flow continues at once.
        if (pre.getBoolean("first_time_show_privacy", true) && RomUtil.isVivo()) {
            // The flag is cleared before the dialog opens, so the dialog is offered at most once
            // per stored preferences.
            pre.edit().putBoolean("first_time_show_privacy", false).commit();
            AdManager.ShowPrivaceDialog(this, new AdManager.DialogCallback() {
				
				@Override
				public void OnDialogClosed() {
					ContinueGame();
				}
			});
        }else {
        	ContinueGame();
        }
    }

    private void ContinueGame() {
    	// From API 23 storage permission must be requested at runtime, so this path goes through
    	// checkAndRequestPermission first.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
        	// A false return means no ad will show, so the game starts directly; otherwise message
        	// 1 is queued as a 5-second fallback.
        	if (!AdManager.ShowSplashAd(this, m_adParent, m_callback)) {
        		StartGame();
        	}else {
        		mHandler.sendEmptyMessageDelayed(1, 5 * 1000);
        		if (debug) Toast.makeText(this, "ShowSplashAd", Toast.LENGTH_LONG).show();
        	}			
		}
	}
    
    

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
        	if (!AdManager.ShowSplashAd(this, m_adParent, m_callback)) {
        		StartGame();
        	}else {
        		mHandler.sendEmptyMessageDelayed(1, 5 * 1000);
        	}
        	if (debug) Toast.makeText(this, "ShowSplashAd", Toast.LENGTH_LONG).show();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中无论结果如何都会调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Request code 0x400 is matched in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 0x400);
        }
    }


    /**
     * An empty result array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches run the same splash flow, so a denied permission does not stop the launch.
        if (requestCode == 0x400 && hasAllPermissionsGranted(grantResults)) {
        	if (!AdManager.ShowSplashAd(this, m_adParent, m_callback)) {
        		StartGame();
        	}else {
        		mHandler.sendEmptyMessageDelayed(1, 5 * 1000);
        	}
        	if (debug) Toast.makeText(this, "ShowSplashAd", Toast.LENGTH_LONG).show();
        } else {
        	if (!AdManager.ShowSplashAd(this, m_adParent, m_callback)) {
        		StartGame();
        	}else {
        		mHandler.sendEmptyMessageDelayed(1, 5 * 1000);
        	}
        	if (debug) Toast.makeText(this, "ShowSplashAd", Toast.LENGTH_LONG).show();
        }
    }

    private void DoStartGame() {
    	if (debug) Toast.makeText(this, "DoStartGame", Toast.LENGTH_LONG).show();
    	// Ad failure, dismissal and the timeout can all call StartGame, so this check lets only
    	// the first call start Unity.
    	if (!started) {
			startActivity(new Intent(this, UnityPlayerActivity.class));
			finish();
			started = true;
		}
    }
    
    private void StartGame() {
       	// Launch waits 500 ms after each StartGame call.
       	new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	DoStartGame();
            }
        }, 500);
	}
    
    private void OnAdShow() {
    	if (debug) Toast.makeText(this, "OnAdShow", Toast.LENGTH_LONG).show();
    	// Removes the pending timeout message so it cannot start the game while the ad is visible.
    	mHandler.removeCallbacksAndMessages(null);
    	m_adshow = true;
    }

	@Override
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 1:
			{
				// The timeout starts the game only if no ad show was reported in the 5 seconds.
				if (!m_adshow) {
					StartGame();
					if (debug) Toast.makeText(this, "splash delay", Toast.LENGTH_LONG).show();
				}
				break;
			}
		default:
			break;
		}			
	}
	
	AdManager.AdCallback m_callback = new AdManager.AdCallback() {

		@Override
		public void onAdShow() {
			Log.d("cake", "MainActivity onAdShow");
			OnAdShow();
		}

		@Override
		public void onAdFailed() {
			Log.d("cake", "MainActivity onAdFailed");
			// On failure or dismissal the game starts; any duplicate calls are ignored by the
			// started check.
			StartGame();
		}

		@Override
		public void onAdClicked() {
			Log.d("cake", "MainActivity onAdClicked");
		}

		@Override
		public void onAdDismissed() {
			Log.d("cake", "MainActivity onAdDismissed");
			StartGame();
		}
	};
}
