// Stand-in for androidx.fragment.app.FragmentManager: keeps the fragments of one activity and
// runs their transactions at once.
package androidx.fragment.app;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Runs transactions at once; i0 gives the earliest-added fragment with the tag, where the library
 * searches from the most recently added.
 */
public class FragmentManager {
    final FragmentActivity activity;
    final ArrayList<Fragment> fragments = new ArrayList<>();
    boolean stateSaved;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /** beginTransaction */
    public FragmentTransaction p() {
        return new FragmentTransaction(this);
    }

    /** isStateSaved */
    public boolean H0() {
        return stateSaved;
    }

    /** findFragmentByTag */
    public Fragment i0(String tag) {
        for (Fragment fragment : fragments) {
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    void add(int containerId, Fragment fragment, String tag) {
        fragments.add(fragment);
        fragment.manager = this;
        fragment.tag = tag;
        ViewGroup container = containerId != 0 ? activity.findViewById(containerId) : null;
        fragment.create(activity.getLayoutInflater(), container);
    }

    void remove(Fragment fragment) {
        if (fragments.remove(fragment)) {
            fragment.destroy();
        }
    }

    void removeAll() {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            remove(fragment);
        }
    }
}
