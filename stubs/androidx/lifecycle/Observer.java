// Stand-in for androidx.lifecycle (not served as a plain jar): Observer.
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
