// Stand-in for the media engine (no codecs): ArraySet, an insertion-ordered set.
package q;

public class b_2<E> extends java.util.LinkedHashSet<E> {
}
