// Stand-in for Samsung's platform class com.samsung.android.feature.SemFloatingFeature (device
// feature table of One UI, not on any registry). The device it stands for declares no floating
// features, so every lookup returns its default.
package com.samsung.android.feature;

public class SemFloatingFeature {
    private static SemFloatingFeature sInstance;

    public static synchronized SemFloatingFeature getInstance() {
        if (sInstance == null) {
            sInstance = new SemFloatingFeature();
        }
        return sInstance;
    }

    public String getString(String tag) {
        return "";
    }
}
