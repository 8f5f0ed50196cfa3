// Replacement for baoyz SwipeMenuListView (not served by any reachable registry): builds the
// menu items of a row when its menu opens.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
