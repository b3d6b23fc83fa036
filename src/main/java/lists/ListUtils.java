/*
 * Unboxes a Float list into a primitive array, where a null element throws, and makes shallow
 * ArrayList copies that can be changed without affecting the source.
 */
package lists;

import java.util.ArrayList;
import java.util.List;

public final class ListUtils {

    public static float[] toFloatArray(List<Float> list) {
        float[] values = new float[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    public static <T> List<T> copy(List<T> list) {
        return new ArrayList<>(list);
    }
}
