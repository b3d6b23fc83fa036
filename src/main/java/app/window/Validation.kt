/*
 * A validation chain on one value. ValidationSuccess returns itself while each condition holds.
 * The first false condition swaps in a ValidationFailure built from the value, tag, message,
 * logger and mode, and later calls in the chain go to that failure. Logger writes warnings to the
 * Android log and is open so it can be replaced; createMessage puts the message before the value.
 */
package app.window

import android.util.Log

/**
 * A chain of conditions on one value. The chain starts as a [ValidationSuccess]; the first
 * condition that fails hands it over to a [ValidationFailure], which reports by its mode.
 */
internal abstract class Validation<out T : Any> {

    enum class VerificationMode { STRICT, LOG, QUIET }

    abstract fun result(): T?

    abstract fun validate(message: String, condition: (T) -> Boolean): Validation<T>
}

/**
 * The success side: it yields its value until a condition fails.
 */
internal class ValidationSuccess<out T : Any>(
    private val value: T,
    private val tag: String,
    private val logger: Logger,
    private val verificationMode: Validation.VerificationMode
) : Validation<T>() {

    override fun result(): T? = value

    override fun validate(message: String, condition: (T) -> Boolean): Validation<T> {
        // Example: for the value 5, the condition { it > 0 } returns this, while { it > 10 }
        // returns a failure that carries the message.
        if (condition(value)) return this
        return ValidationFailure(value, tag, message, logger, verificationMode)
    }
}

internal class ValidationError(message: String) : Exception(message)

/**
 * Writes LOG mode failures to the Android log as warnings.
 */
internal open class Logger {
    open fun log(tag: String, message: String) {
        Log.w(tag, message)
    }
}

internal fun createMessage(value: Any, message: String): String = "$message: $value"
