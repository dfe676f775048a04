package io.chgocn.plug.view.listviewswipedelete;

import android.view.View;

/**
 * Stands in for the app's base library (io.chgocn.plug): a row view made by a swipe adapter and
 * whether the list may hand it back for reuse.
 */
public class ReusableView {

    final View view;
    final boolean reusable;

    public ReusableView(View view, boolean reusable) {
        this.view = view;
        this.reusable = reusable;
    }
}
