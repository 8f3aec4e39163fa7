/*
 * Tests MainActivity's launch: a picture on a white background, the storage request, a splash
 * container as the second child of the activity's layout, and exactly one start of
 * UnityPlayerActivity however the splash ends. The helpers read the activity's shadow:
 * askedForStorage looks at the last permission request, answerStorage replies directly, and
 * gameStarts drains started intents and checks each one. The timings rest on the ad stub, which
 * answers a splash load after one second and ends a shown splash five seconds later.
 */
package com.fenvonix.manhua.dressup;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /**
     * setup runs create, start and resume, so the returned activity has already asked for storage
     * or shown its privacy dialog.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A missing request gives false, and only the first requested permission is compared.
     */
    private static boolean askedForStorage(MainActivity activity) {
        return shadowOf(activity).getLastRequestedPermission() != null
                && WRITE_EXTERNAL_STORAGE.equals(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    private static void answerStorage(MainActivity activity, int result) {
        activity.onRequestPermissionsResult(0x400, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {result});
        // Discards intents recorded so far, the answer's own included, so gameStarts counts only
        // later starts.
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * Child 0 of the activity's root layout is the picture and child 1 the splash container.
     */
    private static ViewGroup content(MainActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Intents are consumed as they are read, so each call counts only starts since the previous
     * call, and any intent for another activity fails the test.
     */
    private int gameStarts(MainActivity activity) {
        int starts = 0;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
            starts++;
        }
        return starts;
    }

    @Test
    public void launchShowsPictureThenSplashThenStartsGameOnceAfterSplashEnds() {
        MainActivity activity = launch();
        ViewGroup content = content(activity);
        ImageView image = (ImageView) content.getChildAt(0);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(Color.WHITE, ((ColorDrawable) content.getBackground()).getColor());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(askedForStorage(activity));

        answerStorage(activity, PackageManager.PERMISSION_GRANTED);
        // One second lets the splash load answer and its view be added to the container.
        looper.idleFor(Duration.ofSeconds(1));
        ViewGroup container = (ViewGroup) content.getChildAt(1);
        assertEquals(1, container.getChildCount());
        // The splash view fills the container in both width and height.
        assertEquals(container.getWidth(), container.getChildAt(0).getWidth());
        assertEquals(container.getHeight(), container.getChildAt(0).getHeight());

        // The splash shows from 1 s to its end at 6 s: the 5 s timeout must not cut it.
        looper.idleFor(Duration.ofMillis(5400));
        // Here 6.4 s have passed since the answer and after the next step 6.5 s, which pins the
        // single start into that window.
        assertEquals(0, gameStarts(activity));
        looper.idleFor(Duration.ofMillis(100));
        assertEquals(1, gameStarts(activity));
        // MainActivity finishes itself once it has started the game.
        assertTrue(activity.isFinishing());
        // Ten more seconds check that no later callback or timeout starts a second game.
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(0, gameStarts(activity));
    }

    @Test
    public void deniedStorageStillShowsSplash() {
        MainActivity activity = launch();
        answerStorage(activity, PackageManager.PERMISSION_DENIED);
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ViewGroup) content(activity).getChildAt(1)).getChildCount());
    }

    @Test
    public void timeoutBeforeSplashShowsStartsGameOnlyOnce() {
        MainActivity activity = launch();
        answerStorage(activity, PackageManager.PERMISSION_GRANTED);
        // Message 1 arrives at time zero, before the splash load answers at one second; that later
        // load must not start the game again.
        activity.handleMsg(Message.obtain(null, 1));
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(1, gameStarts(activity));
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(0, gameStarts(activity));
    }

    @Test
    public void failedSplashStartsGameWithoutWaitingForTimeout() {
        MainActivity activity = launch();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // With no active network the stub's splash load fails through onError after one second.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        answerStorage(activity, PackageManager.PERMISSION_GRANTED);
        // 1.5 s is far short of the 5 s timeout, so this start comes from the error path.
        looper.idleFor(Duration.ofMillis(1500));
        assertEquals(1, gameStarts(activity));
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(0, gameStarts(activity));
    }

    @Test
    public void privacyDialogOnVivoFirstLaunchOnlyAndOkGoesOn() {
        // Makes RomUtil.isVivo() true, which is the branch that shows the privacy dialog.
        ShadowBuild.setManufacturer("vivo");
        MainActivity first = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is showing, storage has not been asked for yet.
        assertFalse(askedForStorage(first));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        looper.idle();
        assertTrue(askedForStorage(first));

        // Clears the recorded dialog so the next check sees only dialogs from the second launch;
        // the application, and anything it saved, carries over within one test.
        ShadowAlertDialog.reset();
        MainActivity second = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(askedForStorage(second));
    }

    @Test
    public void privacyDialogBackGoesOn() {
        ShadowBuild.setManufacturer("vivo");
        MainActivity activity = launch();
        // cancel acts as the back key; the activity must still go on to the storage request.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        looper.idle();
        assertTrue(askedForStorage(activity));
    }
}
