package io.chgocn.plug.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import rx.subscriptions.CompositeSubscription;

/**
 * Stands in for the app's base library (io.chgocn.plug): the base of the app's fragments, with
 * the host activity and the subscriptions ended with the fragment.
 */
public class BaseFragment extends Fragment {

    protected Activity activity;
    protected CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }
}
