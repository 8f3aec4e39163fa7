package com.fenvonix.manhua.dressup.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppMarketUtils {

    // Opens the app store page of the package; without an app store nothing happens.
    public static void gotoMarket(Activity activity, String packageName) {
        // startActivity throws ActivityNotFoundException, a RuntimeException, when no app handles
        // market: links; it is swallowed here.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        } catch (RuntimeException e) { }
    }
}
