/*
 * Checks that WindowBounds built from a Rect gives matching size, a Rect round trip, equality,
 * hash code and text, and when it counts as empty.
 */
package app.window

import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WindowBoundsTest {

    @Test
    fun boundsFromRectGiveSizeEqualityAndText() {
        val bounds = WindowBounds(Rect(5, 10, 25, 40))
        // Width is right minus left, 25 - 5 = 20. Height is bottom minus top, 40 - 10 = 30.
        assertEquals(20, bounds.width())
        assertEquals(30, bounds.height())
        assertEquals(Rect(5, 10, 25, 40), bounds.toRect())
        assertEquals(WindowBounds(5, 10, 25, 40), bounds)
        assertEquals(WindowBounds(5, 10, 25, 40).hashCode(), bounds.hashCode())
        assertNotEquals(WindowBounds(5, 10, 25, 41), bounds)
        assertEquals("WindowBounds { [5,10,25,40] }", bounds.toString())
    }

    @Test
    fun emptyOnlyWhenBothSidesAreZero() {
        assertTrue(WindowBounds(3, 3, 3, 3).isEmpty())
        // Zero width with a height of 8 is not empty, and neither is a width of 8 with zero
        // height.
        assertFalse(WindowBounds(3, 0, 3, 8).isEmpty())
        assertFalse(WindowBounds(0, 3, 8, 3).isEmpty())
    }
}
