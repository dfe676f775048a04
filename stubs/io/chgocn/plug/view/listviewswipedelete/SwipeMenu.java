package io.chgocn.plug.view.listviewswipedelete;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's base library (io.chgocn.plug): the buttons a swiped row shows, filled
 * in by a SwipeMenuCreator.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
