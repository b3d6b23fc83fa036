// Stand-in for the media engine (no codecs): Metadata.
package a1;

public class d_2 {
}
