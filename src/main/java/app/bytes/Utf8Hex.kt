/*
 * Converts between hex characters and values and maps a code-point count in UTF-8 bytes to a
 * UTF-16 offset. utf16Offset delegates to utf16OffsetAt, which decodes one code point per loop
 * pass. Before counting each code point, it checks whether target code points have been passed
 * and, if so, returns the UTF-16 units gathered so far. Malformed, truncated, overlong, surrogate
 * or out-of-range sequences end the scan with -1 unless the target was reached first. So do U+FFFD
 * and control characters other than newline and carriage return. writeSegment forwards a range of
 * a ByteData's internal array into a DataBuffer.
 */
package app.bytes

import bytedata.ByteData
import bytedata.DataBuffer
import kotlin.experimental.and

object Utf8Hex {
    /**
     * Lowercase digits indexed by nibble value, so HEX_DIGITS[10] is 'a'.
     */
    val HEX_DIGITS: CharArray = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
    )

    /**
     * Returns the UTF-16 index where code point number target (counting from 0) starts, or -1 if
     * bad input comes first. If the bytes hold target or fewer code points, it returns the total
     * UTF-16 length, so an empty array gives 0.
     */
    @JvmStatic
    fun utf16Offset(bytes: ByteArray, target: Int): Int = utf16OffsetAt(bytes, target)

    /**
     * Accepts either case, so 'B' and 'b' both give 11; any other character throws
     * IllegalArgumentException.
     */
    @JvmStatic
    fun parseHexDigit(c: Char): Int = when (c) {
        in '0'..'9' -> c.code - '0'.code
        in 'a'..'f' -> c.code - 'a'.code + 10
        in 'A'..'F' -> c.code - 'A'.code + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }

    @JvmStatic
    fun writeSegment(byteString: ByteData, buffer: DataBuffer, offset: Int, byteCount: Int) {
        // offset and byteCount index into byteString's backing array, not into buffer.
        buffer.write(byteString.internalArray(), offset, byteCount)
    }

    /**
     * Example: bytes 61, F0 9F 98 80, 62 with target 2 give 3, because the four-byte code point
     * costs two UTF-16 units.
     */
    private fun utf16OffsetAt(bytes: ByteArray, target: Int): Int {
        // Counts every decoded code point; it is incremented at the end of the loop.
        var codePointsSeen = 0
        // index walks the bytes, and utf16Offset sums the UTF-16 units of the code points accepted
        // so far.
        var index = 0
        var utf16Offset = 0
        val size = bytes.size
        while (index < size) {
            // The lead-byte tests use the sign-extended Int. A result of -2 from shr 5, 4 or 3
            // means the high bits are 110, 1110 or 11110, which selects a 2-, 3- or 4-byte
            // sequence; a non-negative byte is ASCII.
            val byte0 = bytes[index]
            if (byte0 >= 0) {
                // The target check runs before validation, so an invalid character sitting exactly
                // at target still yields its start offset.
                if (codePointsSeen == target) {
                    return utf16Offset
                }
                // Rejects ASCII controls except newline and carriage return, so a tab (0x09) or
                // DEL (0x7f) returns -1.
                if (byte0 != '\n'.code.toByte() && byte0 != '\r'.code.toByte() &&
                    (byte0 in 0x0000..0x001f || byte0 in 0x007f..0x009f) ||
                    byte0 == 0xfffd.toByte()
                ) {
                    return -1
                }
                // A single byte always adds one UTF-16 unit.
                utf16Offset += if (byte0 < 0x10000) 1 else 2
                index++
            } else if (byte0.toInt() shr 5 == -2) {
                // 11-bit value: 110xxxxx 10xxxxxx
                index++
                if (size <= index) {
                    // The sequence is truncated at the end of the array, which gives -1 unless the
                    // target was already reached.
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                val byte1 = bytes[index]
                // A continuation byte must match 10xxxxxx, so masking it with 0xc0 must leave
                // 0x80, which is 128.toByte().
                if (byte1 and 0xc0.toByte() != 128.toByte()) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                // The xor constant cancels the marker bits and the sign extension; for example,
                // lead C3 and continuation A9 give 0xE9.
                val codePoint = (byte1.toInt() xor 0xf80) xor (byte0.toInt() shl 6)
                // A value below 0x80 is an overlong two-byte form of ASCII.
                if (codePoint < 0x80) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }

                if (codePointsSeen == target) {
                    return utf16Offset
                }
                // Applies the same control-character and U+FFFD rejection as the ASCII branch,
                // this time to the decoded value.
                if (codePoint != '\n'.code &&
                    codePoint != '\r'.code &&
                    ((codePoint in 0x0000..0x001f) ||
                    (codePoint in 0x007f..0x009f)) ||
                    codePoint == 0xfffd
                ) {
                    return -1
                }
                utf16Offset += if (codePoint < 0x10000) 1 else 2
                // index still points at the last byte read, so this steps past the sequence.
                index++
            } else if (byte0.toInt() shr 4 == -2) {
                // 16-bit value: 1110xxxx 10xxxxxx 10xxxxxx
                index++
                if (size <= index) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                val byte1 = bytes[index]
                if (byte1 and 0xc0.toByte() != 128.toByte()) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                index++
                if (size <= index) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                val byte2 = bytes[index]
                if (byte2 and 0xc0.toByte() != 128.toByte()) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                // 0xfffe1f80 strips the 1110 and both 10 markers together with the sign-extension
                // bits.
                val codePoint = (byte2.toInt() xor 0xfffe1f80.toInt()) xor
                        (byte1.toInt() shl 6) xor
                        (byte0.toInt() shl 12)
                // A value below 0x800 is an overlong encoding. 0xD800..0xDFFF are surrogate
                // halves, which UTF-8 may not carry.
                if (codePoint < 0x800) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                } else if (codePoint in 0xd800..0xdfff) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1 // Reject partial surrogates.
                }

                if (codePointsSeen == target) {
                    return utf16Offset
                }
                if (codePoint != '\n'.code &&
                    codePoint != '\r'.code &&
                    ((codePoint in 0x0000..0x001f) ||
                    (codePoint in 0x007f..0x009f)) ||
                    codePoint == 0xfffd
                ) {
                    return -1
                }
                utf16Offset += if (codePoint < 0x10000) 1 else 2
                index++
            } else if (byte0.toInt() shr 3 == -2) {
                // 21-bit value: 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
                index++
                if (size <= index) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                val byte1 = bytes[index]
                if (byte1 and 0xc0.toByte() != 128.toByte()) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                index++
                if (size <= index) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                val byte2 = bytes[index]
                if (byte2 and 0xc0.toByte() != 128.toByte()) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                index++
                if (size <= index) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                val byte3 = bytes[index]
                if (byte3 and 0xc0.toByte() != 128.toByte()) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }
                // Shifts of 18, 12 and 6 put each byte's payload in place, and 0x381f80 removes
                // the markers and sign bits; for example, F0 9F 98 80 gives 0x1F600.
                val codePoint = (byte3.toInt() xor 0x381f80) xor
                        (byte2.toInt() shl 6) xor
                        (byte1.toInt() shl 12) xor
                        (byte0.toInt() shl 18)
                // Rejects values above U+10FFFF, surrogates, and values below 0x10000, which are
                // overlong four-byte forms.
                if (codePoint > 0x10ffff) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1 // Reject code points larger than the Unicode maximum.
                } else if (codePoint in 0xd800..0xdfff) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                } else if (codePoint < 0x010000) {
                    if (codePointsSeen == target) {
                        return utf16Offset
                    }
                    return -1
                }

                if (codePointsSeen == target) {
                    return utf16Offset
                }
                if (codePoint != '\n'.code &&
                    codePoint != '\r'.code &&
                    (codePoint in 0x0000..0x001f ||
                    codePoint in 0x007f..0x009f) ||
                    codePoint == 0xfffd
                ) {
                    return -1
                }
                // Only this branch can produce values of 0x10000 and above, so it always adds two
                // units (a surrogate pair).
                utf16Offset += if (codePoint < 0x10000) 1 else 2
                index++
            } else {
                // Reached for a stray continuation byte or for a lead byte of 0xF8 or above.
                if (codePointsSeen == target) {
                    return utf16Offset
                }
                return -1
            }

            // Only an accepted code point reaches this line, because every other path returns.
            codePointsSeen++
        }
        // The target is at or past the number of code points, so the result is the whole array's
        // UTF-16 length.
        return utf16Offset
    }
}
