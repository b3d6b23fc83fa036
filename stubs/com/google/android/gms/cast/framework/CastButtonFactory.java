// Stand-in for the Cast framework's CastButtonFactory: puts the cast button in a menu.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public class CastButtonFactory {
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int itemId) {
        // This stub adds a new item, unlike the Cast SDK, which looks up an existing menu item
        // with that ID and throws IllegalArgumentException if there is none.
        MenuItem item = menu.add(Menu.NONE, itemId, Menu.NONE, "Cast");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }
}
