package app.dispatch

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object MainDispatchers {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Main dispatcher backed by an asynchronous main-looper Handler, or null if it cannot be created.
     */
    val mainDispatcher: MainHandlerDispatcher? = runCatching {
        // Any failure, including the reflective lookup, leaves mainDispatcher null instead of
        // failing object initialization.
        HandlerContext(createHandler(Looper.getMainLooper(), async = true))
    }.getOrNull()

    /**
     * Creates a Handler for the looper; an asynchronous one, via reflection, when [async] is set.
     */
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            // createAsync is static, hence the null receiver. Where the method does not exist,
            // this throws NoSuchMethodException.
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        }
        return Handler(looper)
    }
}
