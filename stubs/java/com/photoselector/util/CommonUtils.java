/*
 * Stand-in for the PhotoSelector library (com.photoselector), an image picker that is not served
 * by any registry this build can reach. Only the members the app calls, and what they need to
 * work: a picker activity listing the device's images and returning the picked ones.
 */
package com.photoselector.util;

import android.app.Activity;
import android.content.Intent;

import com.photoselector.ui.PhotoSelectorActivity;

public class CommonUtils {

    /**
     * Starts the picker activity for a result, allowing at most maxNum images.
     */
    public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode, int maxNum) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(PhotoSelectorActivity.KEY_MAX, maxNum);
        activity.startActivityForResult(intent, requestCode);
    }
}
