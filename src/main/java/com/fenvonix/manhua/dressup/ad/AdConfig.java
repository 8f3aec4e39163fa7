/*
 * Holds process-wide ad settings as static fields with getters and setters used by AdManager. The
 * mutable values start at zero or empty and are filled from stored preferences or the downloaded
 * config; the remaining getters return fixed identifiers.
 */
package com.fenvonix.manhua.dressup.ad;

public class AdConfig {

    /**
     * Compared with the installed app's version code in AdManager.CanShowAd; zero means nothing
     * has been stored or downloaded yet.
     */
    static int version_code = 0;
    static int custom_version = 0;
    static String custom_package = "";

    static int GetVersionCode() {
        return version_code;
    }

    static void SetVersionCode(int  value) {
        version_code = value;
    }

    static int GetCustomVersion() {
        return custom_version;
    }

    static void SetCustomVersion(int value) {
        custom_version = value;
    }

    static String GetCustomPackage() {
        return custom_package;
    }

    static void SetCustomPackage(String value) {
        custom_package = value;
    }

    static String GetPackageName() {
        return "com_fenvonix_manhua_dressup";
    }

    static String GetTTKey() {
        return "YOUR_TT_APP_ID";
    }
    static String GetTTBanner() {
        return "YOUR_TT_BANNER_ID";
    }

    static String GetTTInt() {
        return "YOUR_TT_INTERSTITIAL_ID";
    }
    static String GetTTSplash() {
        return "YOUR_TT_SPLASH_ID";
    }
}
