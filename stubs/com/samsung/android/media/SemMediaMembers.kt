// Stand-ins for the Samsung-only members of Android's media classes that the app calls
// (AudioManager.semIsRecordActive(int), MediaRecorder.semIsRecording()); they are absent from
// the public framework, so they are answered here from the public recording APIs.
package com.samsung.android.media

import android.media.AudioManager

/**
 * True when some app currently records from the given audio source.
 */
fun AudioManager.semIsRecordActive(audioSource: Int): Boolean =
    activeRecordingConfigurations.any { it.clientAudioSource == audioSource }

/**
 * True when a MediaRecorder of this process is recording; this stand-in has none.
 */
fun semIsRecording(): Boolean = false
