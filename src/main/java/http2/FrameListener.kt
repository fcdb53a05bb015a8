/*
 * Defines the callbacks for HTTP/2 frames, using OkHttp's header and error types: by stream id, a
 * listener sees incoming requests, headers, data and resets. NO_OP accepts every request, header
 * and data frame and ignores resets. For data it consumes exactly the announced number of bytes
 * from the source rather than leaving them unread.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

interface FrameListener {
    // ((int, MutableList<Header>) -> Boolean)
    fun onRequest(streamId: Int, requestHeaders: MutableList<Header>): Boolean

    // ((int, MutableList<Header>, Boolean) -> Boolean)
    fun onHeaders(streamId: Int, responseHeaders: MutableList<Header>, inFinished: Boolean): Boolean

    // ((int, BufferedSource, Int, Boolean) -> Boolean)
    fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean

    // ((streamId: int, errorCode: ErrorCode) -> Unit)
    fun onReset(streamId: Int, errorCode: ErrorCode)

    companion object {
        /** A no-op implementation of frame listener. */
        @JvmField
        val NO_OP: FrameListener = NoOpListener()

        class NoOpListener : FrameListener {
            override fun onRequest(streamId: Int, requestHeaders: MutableList<Header>): Boolean {
                return true
            }

            override fun onHeaders(streamId: Int, responseHeaders: MutableList<Header>, inFinished: Boolean): Boolean {
                return true
            }

            override fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean {
                // Discards the payload without buffering it; length is widened to Long for skip.
                source.skip(length.toLong())
                return true
            }

            override fun onReset(streamId: Int, errorCode: ErrorCode) {}

        }
    }
}
