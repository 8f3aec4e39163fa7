/*
 * The check is called on the literal, so a null Build.MANUFACTURER gives false rather than
 * throwing, and each public method answers for exactly one maker.
 */
package com.fenvonix.manhua.dressup.ad;

import android.os.Build;

/**
 * Tells the phone maker's system apart by Build.MANUFACTURER, compared without case.
 */
public class RomUtil {

    public static boolean isVivo() {
        return isMaker("vivo");
    }

    public static boolean is360() {
        return isMaker("360");
    }

    public static boolean isEmui() {
        return isMaker("HUAWEI");
    }

    public static boolean isFlyme() {
        return isMaker("Meizu");
    }

    public static boolean isMiui() {
        return isMaker("Xiaomi");
    }

    public static boolean isOppo() {
        return isMaker("OPPO");
    }

    /**
     * equalsIgnoreCase also lets a value that differs from the literal only in case, such as an
     * all-lower-case maker name, match.
     */
    private static boolean isMaker(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
