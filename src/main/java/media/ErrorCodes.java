/*
 * Constant holder only; the private constructor prevents instances.
 */
package media;

public final class ErrorCodes {
    /** Network failures of media loads that may pass on a second try. */
    public static final Integer[] RETRYABLE = {5110, 5113, 5114, 5133};

    private ErrorCodes() {}
}
