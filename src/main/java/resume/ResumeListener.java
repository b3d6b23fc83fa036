/*
 * Single callback that receives the position, in milliseconds, from which playback could resume.
 */
package resume;

/**
 * Asked whether to resume: playback waits paused at the start until the listener seeks or plays.
 */
public interface ResumeListener {
    void onResumePosition(int positionMs);
}
