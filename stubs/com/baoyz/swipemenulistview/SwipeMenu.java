// Replacement for baoyz SwipeMenuListView (not served by any reachable registry): the items of
// one row's swipe menu.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> _menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        _menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return _menuItems;
    }
}
