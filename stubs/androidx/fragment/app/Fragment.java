// Stand-in for androidx.fragment.app.Fragment: arguments, a tag and a view that the fragment
// manager creates in its container and removes again.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentManager manager;
    String tag;
    private Bundle arguments;
    private View view;
    private ViewGroup container;

    public Fragment() {
    }

    /** setArguments */
    public void d2(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /** requireView */
    public final View Y1() {
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    public final View getView() {
        return view;
    }

    /** getTag */
    public final String h0() {
        return tag;
    }

    public final Context requireContext() {
        if (manager == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context");
        }
        return manager.activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    void create(LayoutInflater inflater, ViewGroup container) {
        // Saved state is always null here, and no lifecycle callbacks other than these run, unlike
        // the library.
        onCreate(null);
        view = onCreateView(inflater, container, null);
        if (view != null) {
            this.container = container;
            if (container != null) {
                container.addView(view);
            }
            onViewCreated(view, null);
        }
    }

    void destroy() {
        if (view != null) {
            onDestroyView();
            if (container != null) {
                container.removeView(view);
            }
            view = null;
        }
        onDestroy();
        manager = null;
    }
}
