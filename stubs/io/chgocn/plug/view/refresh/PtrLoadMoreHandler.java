package io.chgocn.plug.view.refresh;

/**
 * Stands in for the app's base library (io.chgocn.plug): told when a PtrFrameLayout starts a
 * refresh (pulled down) or a load of more (pulled up). Either may be left out.
 */
public interface PtrLoadMoreHandler {

    default void onRefreshBegin(PtrFrameLayout frame) {
    }

    default void onLoadMoreBegin(PtrFrameLayout frame) {
    }
}
