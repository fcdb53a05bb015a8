/*
 * Holds up to COUNT integer settings in an array indexed by id, and bit id of presentFlags marks
 * which ids hold a value. The typed getters read a value only when its bit is set and otherwise
 * return their own default. merge copies only the set values of another instance, so repeated
 * merges layer newer settings over older ones.
 */
package http2

/**
 * Settings describe the configuration of an HTTP/2 connection from either the server or client.
 * This class is not safe for concurrent mutation.
 */
class Settings {
  /** Bitfield of which flags have values. */
  var presentFlags = 0

  /** Flag values. */
  val values = IntArray(COUNT)

  /** Returns 16384 if unset. */
  val maxFrameSize: Int
    get() = if (presentFlags and (1 shl MAX_FRAME_SIZE) != 0) {
      values[MAX_FRAME_SIZE]
    } else {
      16384
    }

  /** Returns -1 if unset. */
  val headerTableSize: Int
    get() = if (presentFlags and (1 shl HEADER_TABLE_SIZE) != 0) values[HEADER_TABLE_SIZE] else -1

  /** Returns Int.MAX_VALUE if unset. */
  val maxConcurrentStreams: Int
    get() = if (presentFlags and (1 shl MAX_CONCURRENT_STREAMS) != 0) {
      values[MAX_CONCURRENT_STREAMS]
    } else {
      Int.MAX_VALUE
    } // unlimited

  /** Returns [defaultValue] if unset. */
  fun getInitialWindowSize(defaultValue: Int): Int {
    return if (presentFlags and (1 shl INITIAL_WINDOW_SIZE) != 0) {
      values[INITIAL_WINDOW_SIZE]
    } else {
      defaultValue
    }
  }

  /** Returns true if this includes a value for {@code id}. */
  fun isSet(id: Int): Boolean {
    return presentFlags and (1 shl id) != 0
  }

  /** Returns the value for {@code id}, or 0 if unset. */
  operator fun get(id: Int): Int {
    // Ids that were never set read 0, since the array starts zeroed.
    return values[id]
  }

  /** Returns the number of values in this. */
  fun size(): Int {
    // Counts set bits, so setting the same id twice still counts once.
    return Integer.bitCount(presentFlags)
  }

  /**
   * Returns this so calls can chain, for example s.set(1, 4096).set(5, 65535).
   */
  operator fun set(id: Int, value: Int): Settings {
    // Ids outside 0 until COUNT are ignored without error.
    if (id >= 0 && id < values.size) {
      // Bit id of presentFlags marks the value as present; for example, setting
      // INITIAL_WINDOW_SIZE sets bit 5, which is 32.
      presentFlags = presentFlags or (1 shl id)
      values[id] = value
    }
    return this
  }

  /**
   * For example, merging an other holding only MAX_FRAME_SIZE = 32768 into ours with
   * HEADER_TABLE_SIZE = 4096 leaves both set, so size() becomes 2.
   */
  fun merge(other: Settings) {
    for (i in 0 until COUNT) {
      // Only values present in other overwrite ours; ids it leaves unset keep our values.
      if (other.isSet(i)) set(i, other[i])
    }
  }

  companion object {
    const val HEADER_TABLE_SIZE = 1

    const val MAX_CONCURRENT_STREAMS = 4

    const val INITIAL_WINDOW_SIZE = 5

    const val MAX_FRAME_SIZE = 7

    /**
     * Sets the array length and the exclusive upper bound for ids; ids 0 to 9 all fit in the Int
     * bitfield.
     */
    const val COUNT = 10
  }
}
