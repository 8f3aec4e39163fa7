/*
 * Drives MainActivity through its real start-up under Robolectric and hands the game activity the
 * very intent MainActivity started. A granted storage answer is sent by hand, the main looper is
 * advanced in steps while the activity's shadow is polled for a started intent, and
 * UnityPlayerActivity is then built from that intent. Time only moves where the method idles the
 * looper.
 */
package com.fenvonix.manhua.dressup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app in Robolectric as Android would, from the launcher screen into the
 * game screen, and saves a screenshot of each under target/. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws IOException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);

        // The system's answer to the storage request: granted.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            // Robolectric records a permission request but never answers it, so the grant is
            // applied to the application and onRequestPermissionsResult is called directly.
            shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
            // One PERMISSION_GRANTED per requested permission keeps the result array the same
            // length as the request.
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            // Drops intents recorded up to and including the answer, so the polling below waits
            // for later starts.
            shadow.clearNextStartedActivities();
        }

        // Two seconds leaves time for the splash, which MainActivityTest finds in place one second
        // after the answer, to be on screen for the first picture.
        looper.idleFor(Duration.ofSeconds(2));
        screenshot(main, "launch.png");

        Intent next = shadow.getNextStartedActivity();
        // At most 600 steps of 100 ms, that is 60 s of looper time, stopping at the first intent;
        // MainActivityTest expects one within about 6.5 s.
        for (int i = 0; next == null && i < 600; i++) {
            looper.idleFor(Duration.ofMillis(100));
            next = shadow.getNextStartedActivity();
        }
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        // Runs work posted during setup, such as the banner load the ad stub posts, so the banner
        // appears in the picture.
        looper.idle();
        screenshot(game, "game.png");
    }

    /**
     * The bitmap takes the decor view's laid-out size, so this must run after setup; a zero width
     * or height makes createBitmap throw.
     */
    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, since FileOutputStream does not create it and
        // throws instead.
        File file = new File("target", name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getName() + " " + file.getPath());
    }
}
