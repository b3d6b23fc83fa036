// Stand-in for the Cast framework's cast button factory: puts the cast button in a menu.
package castframework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public class CastMenuHelper {
    public static MenuItem addMenuItem(Context context, Menu menu, int itemId) {
        MenuItem item = menu.add(Menu.NONE, itemId, Menu.NONE, "Cast");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }
}
