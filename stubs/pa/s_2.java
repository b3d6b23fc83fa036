// Stand-in for the media engine (no codecs): ImmutableList, an unmodifiable copy.
package pa;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class s_2<E> extends AbstractList<E> {
    private final List<E> items;

    public s_2(Collection<? extends E> items) {
        // Null elements are kept; Guava's ImmutableList rejects them with NullPointerException.
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
