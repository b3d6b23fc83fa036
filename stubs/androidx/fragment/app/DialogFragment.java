// Stand-in for androidx.fragment.app.DialogFragment: a fragment that shows the dialog it creates.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class DialogFragment extends Fragment {
    private Dialog dialog;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }

    public void show(FragmentManager manager, String tag) {
        // Adds and creates the fragment at once, while the library's commit runs later on the main
        // thread.
        manager.p().n(0, this, tag).g();
    }

    public void dismiss() {
        if (manager != null) {
            manager.p().l(this).g();
        }
    }

    @Override
    void create(LayoutInflater inflater, ViewGroup container) {
        super.create(inflater, container);
        dialog = onCreateDialog(null);
        dialog.setOnDismissListener(d -> dismiss());
        dialog.show();
    }

    @Override
    void destroy() {
        Dialog shown = dialog;
        dialog = null;
        if (shown != null) {
            shown.setOnDismissListener(null);
            shown.dismiss();
        }
        super.destroy();
    }
}
