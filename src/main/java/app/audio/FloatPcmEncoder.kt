/*
 * Packs float samples big-endian into the caller's buffer from position zero and returns its
 * backing array.
 */
package app.audio

import java.nio.Buffer
import java.nio.ByteBuffer

object FloatPcmEncoder {
    fun toBytes(buffer: ByteBuffer, capturedAudioSamples: FloatArray): ByteArray {
        (buffer as Buffer).position(0)
        capturedAudioSamples.forEach {
            buffer.putFloat(it)
        }
        return buffer.array()
    }
}
