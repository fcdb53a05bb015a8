/*
 * Binary search over ints, used to find which entry of a SegmentedData's directory covers a byte
 * offset.
 */
package app.bytes

import bytedata.SegmentedData

object SegmentSearch {
    @JvmStatic
    fun binarySearchInts(array: IntArray, value: Int, fromIndex: Int, toIndex: Int): Int {
        var lo = fromIndex
        var hi = toIndex - 1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            val midVal = array[mid]
            when {
                midVal < value -> lo = mid + 1
                midVal > value -> hi = mid - 1
                else -> return mid
            }
        }
        return -(lo + 1)
    }

    @JvmStatic
    fun segmentIndex(segment: SegmentedData, offset: Int): Int {
        val index = binarySearchInts(segment.directory(), offset + 1, 0, segment.segments().size)
        // inv() turns -(p + 1) back into p. With directory entries 4 and 9, offset 3 finds 4 at 0,
        // and offset 4 searches 5, which yields 1.
        return if (index < 0) index.inv() else index
    }
}
