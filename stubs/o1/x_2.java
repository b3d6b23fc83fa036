// Stand-in for the media engine (no codecs): DrmSessionManager.
package o1;

public interface x_2 {
}
