// Stand-in for androidx.fragment.app.FragmentTransaction: adds and removes fragments when it is
// committed.
package androidx.fragment.app;

import java.util.ArrayList;

/**
 * g runs the ops at once and returns 0; the library's commit runs later and returns a negative id.
 */
public class FragmentTransaction {
    private final FragmentManager manager;
    private final ArrayList<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** add(containerViewId, fragment, tag) */
    public FragmentTransaction n(int containerViewId, Fragment fragment, String tag) {
        ops.add(() -> manager.add(containerViewId, fragment, tag));
        return this;
    }

    /** remove */
    public FragmentTransaction l(Fragment fragment) {
        ops.add(() -> manager.remove(fragment));
        return this;
    }

    /** commit */
    public int g() {
        for (Runnable op : ops) {
            op.run();
        }
        ops.clear();
        return 0;
    }

    /** commitAllowingStateLoss */
    public int h() {
        return g();
    }
}
