/*
 * Gives PlatformRandom the calling thread's ThreadLocalRandom, fetched anew on each impl() call.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.PlatformRandom

class ThreadLocalRandomProvider : PlatformRandom() {
    override fun impl(): Random = ThreadLocalRandom.current()
}
