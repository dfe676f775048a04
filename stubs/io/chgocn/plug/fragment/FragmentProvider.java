package io.chgocn.plug.fragment;

import android.support.v4.app.Fragment;

/**
 * Stands in for the app's base library (io.chgocn.plug): a pager adapter that tells which
 * fragment is on screen.
 */
public interface FragmentProvider {

    Fragment getSelected();
}
