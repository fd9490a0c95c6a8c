/*
 * Holds the preference file name and the shortcut answer values stored under SHORT_CUT, the
 * picker's result key, and the test that tells a raw resource ID from a file path.
 */
package com.dorlario.android;

public class Const {
    public static final String PREFS_NAME = "GridViewForth";

    // The shortcut prompt's stored answer, under SHORT_CUT
    public static final String SHORT_CUT = "shortcut";
    public static final String SHORT_CUT_NEXT_TIME = "next_time";
    public static final String SHORT_CUT_CREATED = "created";
    public static final String SHORT_CUT_NO_CREATE = "no";

    // Extra under which SharePicActivity hands back the picked picture
    public static final String SELECTEDPIC = "selected_pic";

    /** True when the string is a raw resource ID written as a decimal number, false for a file's path. */
    public static boolean isRawFile(String path) {
        // The whole string must be digits, so "2131099648" gives true and "/sdcard/a.png" false; a
        // null path throws a NullPointerException.
        return path.matches("\\d+");
    }
}
