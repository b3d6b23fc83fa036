// Stand-in for the media engine (no codecs): MetadataOutput.
package z1;

public interface d_2 {
    void E(a1.d_2 metadata);
}
