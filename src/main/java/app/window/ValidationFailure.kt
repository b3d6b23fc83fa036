/*
 * Represents a validation that has already failed. It builds its error once, at construction, and
 * result() throws that error, logs the message or does nothing, depending on the verification
 * mode. In the log and quiet modes it then returns null.
 */
package app.window

internal class ValidationFailure<out T : Any>(
    private val value: T,
    private val tag: String,
    private val message: String,
    private val logger: Logger,
    private val verificationMode: Validation.VerificationMode
) : Validation<T>() {
    private val exception = ValidationError(createMessage(value, message)).apply {
        // Drop the top two stack trace elements
        stackTrace = stackTrace.drop(2).toTypedArray()
    }

    override fun result(): T? {
        when (verificationMode) {
            Validation.VerificationMode.STRICT -> throw exception
            Validation.VerificationMode.LOG -> logger.log(tag, createMessage(value, message))
            Validation.VerificationMode.QUIET -> Unit
        }
        // A failed validation never yields a value
        return null
    }

    /**
     * Further checks are skipped, so a chain of validate calls keeps the first failure and its
     * message.
     */
    override fun validate(message: String, condition: (T) -> Boolean): Validation<T> {
        // No op
        return this
    }
}
