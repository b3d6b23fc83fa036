// Stand-in for androidx.core.util.Consumer (androidx is not served as a plain jar).
package androidx.core.util;

public interface Consumer<T> {
    void accept(T t);
}
