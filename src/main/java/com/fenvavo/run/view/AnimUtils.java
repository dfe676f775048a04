/*
 * Animates a view's height open from 0 or closed to 0, and keeps running animators in a static
 * list so that onDestory can cancel them all at once. Each animator removes itself from the list
 * when it ends.
 */
package com.fenvavo.run.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 展开和收起视图高度的动画。onDestory 取消还在进行的动画。
 */
public class AnimUtils {

    /**
     * A static list shared by all callers; it holds animators only until they end or are
     * cancelled.
     */
    private static final List<ValueAnimator> animators = new ArrayList<>();

    /**
     * open 为 true 时从 0 展开到内容高度，否则从当前高度收起到 0；结束后高度恢复为 WRAP_CONTENT，
     * 显示与否由调用方设置的 visibility 决定。
     */
    public static void animHeightToView(Activity activity, final View view, boolean open, long duration) {
        // The view is measured as wide as the screen at most with unbounded height, which gives
        // its full content height even while it is collapsed.
        int width = View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = view.getMeasuredHeight();
        final ValueAnimator animator = open ? ValueAnimator.ofInt(0, height) : ValueAnimator.ofInt(height, 0);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Setting layout params height on each frame and requesting layout resizes the
                // view as the animation runs.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After either direction the height goes back to WRAP_CONTENT, so a collapsed view
                // regains its full height unless the caller hides it.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
                animators.remove(animator);
            }
        });
        animators.add(animator);
        animator.start();
    }

    public static void onDestory() {
        // It iterates over a copy because cancel() also runs onAnimationEnd, which removes the
        // animator from the list during the loop.
        for (ValueAnimator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        animators.clear();
    }
}
