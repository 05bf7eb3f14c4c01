/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview, not served by any
 * registry), written from this project's callers: only the members they use. SwipeMenuListView
 * calls create once for each row view it makes, to fill that row's menu.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
