// Stand-in for the media engine (no codecs): DrmSessionManagerProvider (unnamed in the project).
package o1;

public interface a0_2 {
    x_2 x(y0.d0_2 mediaItem);
}
