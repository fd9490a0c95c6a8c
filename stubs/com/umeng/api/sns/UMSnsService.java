/*
 * Stand-in for the social-share SDK's UMSnsService, which no registry serves. It holds only the two
 * calls that the app makes and sends nothing anywhere: it logs what it was handed, so that a run can
 * see what would be shared.
 */
package com.umeng.api.sns;

import android.content.Context;
import android.util.Log;

public class UMSnsService {
    private static final String TAG = "UMSnsService";

    public static void share(Context context, String text, Object listener) {
        Log.i(TAG, "share text: " + text);
    }

    public static void share(Context context, byte[] picture, String text, Object listener) {
        Log.i(TAG, "share picture: " + picture.length + " bytes, text: " + text);
    }
}
