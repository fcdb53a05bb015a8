// Stand-in for Samsung's platform class com.samsung.android.media.SemHiddenSoundManager (One UI
// audio framework, not on any registry): the playback recorder settings the app calls before it
// captures game audio. It reports a playback recorder (version 1) and keeps the values it is given.
package com.samsung.android.media;

public class SemHiddenSoundManager {
    private static int sPlaybackRecorderVolume;
    private static int sPlaybackRecorderPackage;

    public static int getPlaybackRecorderVersion() {
        return 1;
    }

    public static void setPlaybackRecorderVolume(int volume) {
        sPlaybackRecorderVolume = volume;
    }

    public static void setPlaybackRecorderPackage(int uid) {
        sPlaybackRecorderPackage = uid;
    }
}
