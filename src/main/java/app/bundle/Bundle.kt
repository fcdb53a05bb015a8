/*
 * Builds an android.os.Bundle from key/value pairs by matching each value's runtime type to its
 * typed put method, with object arrays sent through a second match on their element type. Any
 * value that no branch accepts throws IllegalArgumentException, so the call either stores every
 * pair or returns nothing.
 */
package app.bundle

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import java.io.Serializable

/**
 * Keys are written in argument order, so a repeated key keeps the last value. The branch order
 * matters: Bundle is itself Parcelable, and arrays are Serializable, so those checks must stay
 * ahead of the broader ones.
 */
fun bundleOf(vararg pairs: Pair<String, Any?>): android.os.Bundle = android.os.Bundle(pairs.size).apply {
    // Each put overwrites an earlier entry under the same key, e.g. ("a" to 1, "a" to "x") leaves
    // "a" mapped to the String "x".
    for ((key, value) in pairs) {
        when (value) {
            // A null value still creates the key, mapped to null.
            null -> putString(key, null)
            is Boolean -> putBoolean(key, value)
            is Byte -> putByte(key, value)
            is Char -> putChar(key, value)
            is Double -> putDouble(key, value)
            is Float -> putFloat(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Short -> putShort(key, value)
            is Bundle -> putBundle(key, value)
            is CharSequence -> putCharSequence(key, value)
            is Parcelable -> putParcelable(key, value)
            is BooleanArray -> putBooleanArray(key, value)
            is ByteArray -> putByteArray(key, value)
            is CharArray -> putCharArray(key, value)
            is DoubleArray -> putDoubleArray(key, value)
            is FloatArray -> putFloatArray(key, value)
            is IntArray -> putIntArray(key, value)
            is LongArray -> putLongArray(key, value)
            is ShortArray -> putShortArray(key, value)

            is Array<*> -> {
                // This is the array's declared element type, not the elements' types. An empty
                // array keeps it, but an Array<Any> holding Strings has Object here and is
                // rejected.
                val componentType = value::class.java.componentType!!
                // The casts below hold because each branch first checked the component type, e.g.
                // an Array<Intent> passes the Parcelable test and goes out as a Parcelable array.
                @Suppress("UNCHECKED_CAST") // Checked by reflection.
                when {
                    // isAssignableFrom also accepts subtypes, so an array of any Parcelable
                    // subclass lands here.
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        putParcelableArray(key, value as Array<Parcelable>)
                    }
                    // This check must stay ahead of CharSequence so String arrays keep their
                    // String type.
                    String::class.java.isAssignableFrom(componentType) -> {
                        // Stored with putStringArray so that getStringArray finds it.
                        putStringArray(key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    // The whole array is stored as one Serializable value, not element by element.
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        // E.g. arrayOf(1, 2) has component type Integer, which is Serializable, so
                        // the Integer array goes in as one value and reads back with
                        // getSerializable.
                        putSerializable(key, value as Serializable)
                    }
                    else -> {
                        // canonicalName names the element type in the message, e.g. an Array<Any>
                        // reports java.lang.Object.
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueType for key \"$key\"",
                        )
                    }
                }
            }
            is Serializable -> putSerializable(key, value)
            is IBinder -> putBinder(key, value)
            is Size -> putSize(key, value)
            is SizeF -> putSizeF(key, value)

            else -> {
                // Any type not listed above fails fast instead of being dropped.
                val valueType = value::class.java.canonicalName
                throw IllegalArgumentException(
                    "Illegal value type $valueType for key \"$key\"",
                )
            }
        }
    }
}
