package io.chgocn.plug.view.listviewswipedelete;

/**
 * Stands in for the app's base library (io.chgocn.plug): fills in the swipe menu of a row, of a
 * SwipeMenuListView (create) or of a SwipeMenuExpandableListView's groups and children. A menu
 * left empty means the row does not swipe.
 */
public interface SwipeMenuCreator {

    default void create(SwipeMenu menu) {
    }

    default void createGroup(SwipeMenu menu) {
    }

    default void createChild(SwipeMenu menu) {
    }
}
