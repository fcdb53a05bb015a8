// Stand-in for the Samsung audio source constant of the playback (game sound) recorder. Without
// that platform source, the public source that captures the device's audio output stands in.
package app.audio

import android.media.MediaRecorder

object AudioSourceConstants {
    const val PLAYBACK_SOURCE = MediaRecorder.AudioSource.REMOTE_SUBMIX
}
