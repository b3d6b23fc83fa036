// Stand-in for androidx.recyclerview.widget.LinearLayoutManager: the orientation of the list.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    final int orientation;

    /**
     * reverseLayout is ignored in this stub, unlike RecyclerView's LinearLayoutManager, which lays
     * the items out from the end when it is true.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
