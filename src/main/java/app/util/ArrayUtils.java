/*
 * Wraps a Java array as a fixed-size List view through Arrays.asList.
 */
package app.util;

import java.util.Arrays;
import java.util.List;

public class ArrayUtils {
    public static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
