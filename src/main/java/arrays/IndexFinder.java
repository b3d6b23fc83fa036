/*
 * Finds the index of the float nearest a target in one linear scan.
 */
package arrays;

public final class IndexFinder {

    /**
     * The index of the value nearest the target (the first of equally near ones), or -1 for no
     * values.
     */
    public static int nearestIndex(float[] values, float target) {
        int nearest = -1;
        for (int i = 0; i < values.length; i++) {
            // The strict < keeps the earlier of a tie: values 1, 3, 5 with target 4 give index 1.
            if (nearest < 0 || Math.abs(values[i] - target) < Math.abs(values[nearest] - target)) {
                nearest = i;
            }
        }
        return nearest;
    }
}
