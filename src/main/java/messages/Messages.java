/*
 * Holds one constant display string for the watermark; the private constructor prevents instances.
 */
package messages;

public final class Messages {
    public static final String WATERMARK_TEXT = "CalvaRix";

    private Messages() {}
}
