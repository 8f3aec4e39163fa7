/*
 * Tests the ad layer that the game activity stub calls from create, resume, pause and destroy: a
 * three-layer layout of game view, bottom banner and icon overlay, a 200 s interstitial that pause
 * cancels, the settings and more-apps icons, and a remote config fetched once a day into shared
 * preferences. setUp runs the config task on the calling thread and zeroes AdConfig's statics,
 * which are not Android state that Robolectric resets between tests. serveConfig starts a local
 * server and routes HTTP to it, and tearDown undoes both.
 */
package com.fenvonix.manhua.dressup.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private HttpServer server;
    /**
     * Holds the path of each request the local server receives, in arrival order.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() {
        // The config download runs in the calling thread, so its answer is handled on the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AdConfig.SetVersionCode(0);
        AdConfig.SetCustomVersion(0);
        AdConfig.SetCustomPackage("");
    }

    @After
    public void tearDown() {
        // Clearing the proxy keeps later tests from sending HTTP to a server that has already
        // stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // server stays null in tests that never serve a config.
        if (server != null) server.stop(0);
    }

    private static SharedPreferences prefs() {
        // The same preferences file the ad layer reads and writes, as the assertions on its keys
        // show.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.fenvonix.manhua.dressup", Activity.MODE_PRIVATE);
    }

    private ActivityController<UnityPlayerActivity> gameScreen() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Runs posted work: the stub's express ad loads are posted, and so is the config task's
        // answer.
        looper.idle();
        return controller;
    }

    private static ViewGroup layer(Activity activity, int index) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Index 0 is the game view, 1 the banner and 2 the icon overlay.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    // Serves the ad config from this machine; HTTP reaches it through the JVM's proxy settings.
    private void serveConfig(String body) throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the proxy is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is kept, which is what the per-package, per-manufacturer check
            // compares.
            requests.add(exchange.getRequestURI().getPath());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The fixed length sent in the header is the byte count of the UTF-8 body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // With these set, every plain-http host name reaches this server, which sends the same
        // body for any path; https uses other properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Test
    public void gameScreenHasGameViewBannerAtBottomAndEmptyOverlay() {
        UnityPlayerActivity activity = gameScreen().get();
        ViewGroup container = (ViewGroup) layer(activity, 1).getParent();
        // Game view, banner and overlay share one parent, with the game view filling its height.
        assertEquals(3, container.getChildCount());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getChildAt(0).getLayoutParams().height);
        ViewGroup banner = layer(activity, 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // After the idle, the banner holds the single view the stub's load delivers, and the
        // overlay holds no icon without a more-apps config or a matching manufacturer.
        assertEquals(1, banner.getChildCount());
        assertEquals(0, layer(activity, 2).getChildCount());
    }

    @Test
    public void interstitialShowsAfter200sAndClosesOnClick() {
        gameScreen();
        // At 199 s nothing is shown, at 200 s the dialog is; the click goes to the listener the ad
        // layer set on the ad view and must close it.
        looper.idleFor(Duration.ofSeconds(199));
        assertNull(ShadowDialog.getLatestDialog());
        looper.idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pauseCancelsInterstitial() {
        ActivityController<UnityPlayerActivity> controller = gameScreen();
        looper.idleFor(Duration.ofSeconds(100));
        controller.pause();
        // 100 s plus 200 s passes the 200 s mark with no dialog, so pausing removed the pending
        // interstitial rather than delaying it.
        looper.idleFor(Duration.ofSeconds(200));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsIconOnVivoOpensPrivacyDialogAndContactMail() {
        ShadowBuild.setManufacturer("vivo");
        UnityPlayerActivity activity = gameScreen().get();
        // The settings icon is the overlay's first child when the manufacturer matches.
        layer(activity, 2).getChildAt(0).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is taken from the shadow because the popup is never shown for its items to
        // be clicked.
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();

        // Item 1 opens the privacy dialog, whose negative button opens a privacy page by its
        // address.
        listener.onMenuItemClick(menu.getMenu().findItem(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        looper.idle();
        assertEquals("http://static.ads.example/privatev1.html",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Item 2 starts a mail intent to the support address.
        listener.onMenuItemClick(menu.getMenu().findItem(2));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
    }

    @Test
    public void moreAppsIconStoresClickAndOpensUrlOrStorePage() {
        // Stored before the game screen is built, so the ad layer finds an icon to show when it
        // creates the overlay.
        prefs().edit().putString("custom_packet", "http://apps.example/more").putInt("custom_version", 3).commit();
        UnityPlayerActivity activity = gameScreen().get();
        ViewGroup overlay = layer(activity, 2);
        assertEquals(1, overlay.getChildCount());

        overlay.getChildAt(0).performClick();
        // A click stores the custom version it has shown as the clicked one.
        assertEquals(3, prefs().getInt("click_custom_version", 0));
        assertEquals("http://apps.example/more", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once AdConfig holds a package name, the click goes to that package's store page instead
        // of opening an address.
        AdConfig.SetCustomPackage("com.example.other");
        overlay.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.other", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void remoteConfigIsFetchedOnceADayStoredAndSetOnNextGameScreen() throws Exception {
        serveConfig("{\"version_code\":7,\"custom\":{\"v\":3,\"packet\":\"com.example.other\",\"url\":\"http://apps.example/icon\"}}");
        ShadowBuild.setManufacturer("vivo");
        gameScreen();
        // The path is the package with dots turned into underscores, followed by the manufacturer.
        assertEquals("/com_fenvonix_manhua_dressup_vivo", requests.get(0));
        // version_code, custom.v, custom.packet and custom.url land under four preference keys.
        assertEquals(7, prefs().getInt("version_code", 0));
        assertEquals(3, prefs().getInt("custom_version", 0));
        assertEquals("com.example.other", prefs().getString("custom_packet", ""));
        assertEquals("http://apps.example/icon", prefs().getString("custom_url", ""));

        gameScreen();
        // The second game screen on the same day sends no second request; AdConfig is checked only
        // after it, once the stored values have been set.
        assertEquals(1, requests.size());
        assertEquals(7, AdConfig.GetVersionCode());
        assertEquals(3, AdConfig.GetCustomVersion());
        assertEquals("com.example.other", AdConfig.GetCustomPackage());
    }

    @Test
    public void remoteConfigThatIsNotJsonStoresNothing() throws Exception {
        serveConfig("not json");
        gameScreen();
        // A body that is not JSON is still requested once, but nothing is written to preferences.
        assertEquals(1, requests.size());
        assertFalse(prefs().contains("version_code"));
        assertFalse(prefs().contains("custom_packet"));
    }
}
