/*
 * Holds a window's four edges as integers and converts to and from Rect. Width and height come
 * from opposite edges, and two bounds are equal when all four values match.
 */
package app.window

import android.graphics.Rect

internal class WindowBounds(
    val left: Int,
    val top: Int,
    private val right: Int,
    private val bottom: Int
) {
    /**
     * Creates bounds from the edges of [rect].
     */
    constructor(rect: Rect) : this(rect.left, rect.top, rect.right, rect.bottom)

    /**
     * Returns a Rect instance with the same edges as these bounds.
     */
    fun toRect() = Rect(left, top, right, bottom)

    fun height() = bottom - top

    fun width() = right - left

    /**
     * Both extents must be zero. Bounds 0,0,0,10 have width 0 but height 10, so they are not
     * empty.
     */
    fun isEmpty() = height() == 0 && width() == 0

    /**
     * Folds the edges in the same order that equals compares them, so equal bounds always hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = left
        result = 31 * result + top
        result = 31 * result + right
        result = 31 * result + bottom
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WindowBounds
        if (left != other.left) return false
        if (top != other.top) return false
        if (right != other.right) return false
        return bottom == other.bottom
    }

    override fun toString(): String {
        return "${WindowBounds::class.java.simpleName} { " +
                "[$left,$top,$right,$bottom] }"
    }
}
