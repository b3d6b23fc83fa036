// Stand-in for the media engine (no codecs): DefaultLoadErrorHandlingPolicy, 100 ms per attempt.
package b2;

public class k_2 implements m_2 {
    @Override
    public long d(m_2.c_2 loadErrorInfo) {
        // This stub always retries, after 100 ms times the count, unlike Media3's
        // DefaultLoadErrorHandlingPolicy, which waits min((count - 1) * 1000, 5000) ms and stops
        // at once on parser and file-not-found errors.
        return 100L * Math.max(1, loadErrorInfo.d);
    }
}
