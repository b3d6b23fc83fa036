/*
 * Builds the engine lazily with double-checked locking: the volatile field lets the unlocked read
 * see a finished provider, and the check repeated inside the lock stops two threads from both
 * building one.
 */
package cronet

import android.content.Context
import org.chromium.net.CronetEngine

/**
 * Holds the one Cronet engine of the process.
 */
class CronetEngineProvider private constructor() {

    val engine: CronetEngine = CronetEngine()

    companion object {
        @Volatile
        private var instance: CronetEngineProvider? = null

        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context): CronetEngineProvider =
            instance ?: synchronized(this) { instance ?: CronetEngineProvider().also { instance = it } }
    }
}
