// Stand-in for the media engine (no codecs): AnalyticsListener (all methods default).
package j1;

public interface c_2 {
    default void W(a_2 eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

    default void j(a_2 eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

    class a_2 {
    }
}
