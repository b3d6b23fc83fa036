// Stand-in for androidx.lifecycle (not served as a plain jar): MutableLiveData with observers
// that observe forever; values are set and delivered on the main thread.
package androidx.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

public class MutableLiveData<T> {
    private final CopyOnWriteArrayList<Observer<? super T>> observers = new CopyOnWriteArrayList<>();
    private T value;
    private boolean set;

    public T getValue() {
        return value;
    }

    /**
     * Has no main-thread check, unlike the library's setValue, which throws off the main thread.
     */
    public void setValue(T value) {
        this.value = value;
        set = true;
        for (Observer<? super T> observer : observers) {
            observer.onChanged(value);
        }
    }

    /** A value already set reaches the new observer at once. */
    public void observeForever(Observer<? super T> observer) {
        if (observers.addIfAbsent(observer) && set) {
            observer.onChanged(value);
        }
    }

    public void removeObserver(Observer<? super T> observer) {
        observers.remove(observer);
    }
}
