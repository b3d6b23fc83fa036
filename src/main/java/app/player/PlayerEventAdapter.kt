package app.player

import y0.w0_2
import y0.z0_2

/**
 * Prints player errors; all other events keep the listener's default handling.
 */
internal class PlayerEventAdapter : z0_2.d_2 {
    /**
     * Only the error callback is overridden; errors are printed, not rethrown.
     */
    override fun Y(error: w0_2) {
        error.printStackTrace()
    }
}
