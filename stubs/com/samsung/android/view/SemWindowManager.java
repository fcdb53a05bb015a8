// Stand-in for Samsung's platform class com.samsung.android.view.SemWindowManager (One UI
// framework, not on any registry). Only the hidden screenshot call the app makes by reflection is
// here: it returns a bitmap of the requested size (the display size scaled by the caller), drawn
// in one plain colour, as no real display content can be read off the device.
package com.samsung.android.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

public class SemWindowManager {
    private static SemWindowManager sInstance;

    public static synchronized SemWindowManager getInstance() {
        if (sInstance == null) {
            sInstance = new SemWindowManager();
        }
        return sInstance;
    }

    /**
     * Captures the screen into a width x height bitmap; a null or failed capture comes back as
     * null. The layer and flag arguments have no meaning for this stand-in.
     */
    private Bitmap screenshot(int displayId, int maxLayer, boolean useIdentityTransform, Rect crop,
            int width, int height, boolean captureSecureLayers) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        return bitmap;
    }
}
