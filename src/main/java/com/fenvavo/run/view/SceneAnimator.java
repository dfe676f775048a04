/*
 * Builds and runs an endless running-scene animation over views already in the hosting activity's
 * layout: a background, sixteen tree images, four road images and a frame-animated runner. The
 * constructor binds the views, applies a season theme and prepares the runner, and start()
 * registers a one-shot pre-draw listener and starts the runner. Once the background has a size,
 * that listener starts the tree and road loops. Every started animator is stored so that
 * ondestory() can cancel it, and the destroyed flag stops delayed starts that are still pending.
 * When the isHuaweiEmui8 check is true, only a static background is set and start() and
 * ondestory() do nothing.
 */
package com.fenvavo.run.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.dao.UserConfig;
import com.fenvavo.run.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 整体场景动画定义控制的工具类，包含跑步者动画，道路动画，树木动画
 * 接口方法，初始化构造函数SceneAnimator(),
 * 销毁动画方法ondestory()
 * 开始动画方法start()
 */
public class SceneAnimator {

    /**
     * Background size in pixels. Both stay 0 until onPreDraw reads them, and all tree and road
     * positions are derived from them.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Length of one animation cycle in milliseconds. It is also the base for the stagger delays of
     * 750, 1500 and 2250 ms between the four copies of each moving item.
     */
    private int duration = 3 * 1000;

    /**
     * Kept from the last registration or removal. onPreDraw fetches it again from the background
     * before using it.
     */
    private ViewTreeObserver treeObserver;

    /**
     * Trees on the left and right that follow the wider arc. Each group of four runs the same path
     * at offsets of a quarter cycle.
     */
    private ImageView leftTree1, leftTree2, leftTree3, leftTree4;
    private ImageView rightTree1, rightTree2, rightTree3, rightTree4;

    /**
     * A second set of left and right tree images that follow a narrower arc with a different start
     * x.
     */
    private ImageView leftAnim1, leftAnim2, leftAnim3, leftAnim4;
    private ImageView rightAnim1, rightAnim2, rightAnim3, rightAnim4;

    // 道路
    private ImageView road1, road2, road3, road4;

    // 背景，Emui8下只显示静态背景
    private ImageView background;

    /**
     * Collects each animator as it starts so cancelAnimations can stop all of them. Animators from
     * delayed starts are added only if they actually start.
     */
    private ArrayList<Animator> animators = new ArrayList<>();

    /**
     * Set by ondestory. The pre-draw listener and every delayed runnable check it so that no new
     * animation starts after teardown.
     */
    private boolean destroyed;

    /**
     * Stays null on the isHuaweiEmui8 path, because the constructor assigns it only in the other
     * branch.
     */
    private Activity activity;
    private FrameAnimator runnerAnimator;

    /**
     * Runs once. It removes itself on the first pre-draw, because only then does the background
     * have a real width and height to base the arcs and road positions on.
     */
    private ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // The observer is taken fresh from the view, since a stored ViewTreeObserver can stop
            // being alive and removing a listener from a dead one throws.
            treeObserver = background.getViewTreeObserver();
            treeObserver.removeOnPreDrawListener(this);
            if (destroyed) {
                return true;
            }

            // These must be set before the start calls below, because every evaluator and update
            // listener reads them on each frame.
            viewWidth = background.getWidth();
            viewHeight = background.getHeight();

            startLeftTreeAnimations();
            startRightTreeAnimations();

            startRoadAnimations();
            // Returning true lets this frame draw as normal.
            return true;
        }
    };

    private View findView(int id) {
        return activity.findViewById(id);
    }

    /**
     * 应用季节主题
     */
    private void applySeasonTheme() {
        // A null config or a null season falls to the else branch, which uses the summer theme
        // with the sun shown. An unknown season string hits the default case and leaves the
        // layout's own images unchanged.
        UserConfig userConfig = AppContext.getInstance().getUserConfig();
        if(userConfig!=null&&userConfig.getAnim_season()!=null) {
            switch (userConfig.getAnim_season()) {
                case "Spring":
                    // 设置背景，树木
                    setSceneImages(R.drawable.bg_spring,
                            R.drawable.bg_spring_left,
                            R.drawable.bg_spring_right);


                    break;
                // Only this case and the fallback make the sun visible.
                case "Summer":
                    // 设置效果太阳显示出来
                    findView(R.id.sun).setVisibility(View.VISIBLE);

                    // 设置背景，树木
                    setSceneImages(R.drawable.bg_summer,
                            R.drawable.bg_summer_left,
                            R.drawable.bg_summer_right);


                    break;
                case "Autumn":
                    // 设置背景，树木
                    setSceneImages(R.drawable.bg_autumn,
                            R.drawable.bg_autumn_left,
                            R.drawable.bg_autumn_right);


                    break;
                case "Winter":

                    // 设置背景，树木
                    setSceneImages(R.drawable.bg_winter,
                            R.drawable.bg_winter_left,
                            R.drawable.bg_winter_right);


                    break;
                default:
                    break;
            }
        } else {
            // 设置效果太阳显示出来
            findView(R.id.sun).setVisibility(View.VISIBLE);

            // 设置背景，树木
            setSceneImages(R.drawable.bg_summer,
                    R.drawable.bg_summer_left,
                    R.drawable.bg_summer_right);
        }
    }

    /**
     * Gives all eight left-side tree views the same drawable and all eight right-side views the
     * other one, so both arcs on a side always match.
     */
    private void setSceneImages(int bg, int left, int right) {
        background.setBackgroundResource(bg);
        leftTree1.setImageResource(left);
        leftTree2.setImageResource(left);
        leftTree3.setImageResource(left);
        leftTree4.setImageResource(left);

        leftAnim1.setImageResource(left);
        leftAnim2.setImageResource(left);
        leftAnim3.setImageResource(left);
        leftAnim4.setImageResource(left);

        rightTree1.setImageResource(right);
        rightTree2.setImageResource(right);
        rightTree3.setImageResource(right);
        rightTree4.setImageResource(right);

        rightAnim1.setImageResource(right);
        rightAnim2.setImageResource(right);
        rightAnim3.setImageResource(right);
        rightAnim4.setImageResource(right);
    }

    /**
     * 道路缩放变化
     */
    private void startZoomAnimation(final View target) {
        // The animated value runs from 0.05 to 2 and is applied by hand in the update listener
        // below as scale and vertical position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "xz",
                0.05f, 2).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Centres the road piece horizontally using integer pixel math on every frame.
                target.setX(viewWidth / 2 - target.getWidth() / 2);
                // Starts at the background's 55% line and moves down in proportion to the scale.
                // For example, with a height of 1300 the base is 715, and 1300*7/13 is 700. A
                // value of 0.05 gives y = 715 + 17.5 = 732.5, and a value of 2 gives y = 715 + 700
                // = 1415.
                target.setY(viewHeight * 110 / 200 + viewHeight * 7 / 13
                        * value / 2);
                target.setScaleX(value);
                target.setScaleY(value);
            }
        });

        // With the accelerating curve, a piece grows and drops slowly at first and then quickly,
        // so it seems to approach the viewer.
        animator.setInterpolator(new AccelerateInterpolator(1));
        animator.setRepeatMode(ValueAnimator.RESTART);
        // A repeat count this large keeps the loop going for as long as the scene is shown.
        animator.setRepeatCount(Integer.MAX_VALUE - 1);

        // Made visible only when the animation starts, so a delayed piece does not show before its
        // first frame sets its position.
        target.setVisibility(View.VISIBLE);
        animator.start();
        animators.add(animator);
    }

    /**
     * 左边树木弧线坐标变化
     */
    private void startLeftArcAnimation(final View target, final int width,
                                       final int originalX, final int originalY) {

        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(duration);
        // The point is only a placeholder for start and end. The evaluator ignores both and builds
        // each position from the fraction and the captured arguments.
        valueAnimator.setObjectValues(new PointF(0, 0));

        valueAnimator.setInterpolator(new AccelerateInterpolator(0.7f));
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue,
                                   PointF endValue) {
                PointF point = new PointF();
                // x moves left from originalX by up to width, and y moves down from the 55% line
                // by up to originalY. Suppose viewWidth is 1080 and dip2px returns 270: then width
                // is 774, originalX is 432 and originalY is 371. At fraction 1, x is -342, which
                // is off screen to the left.
                point.x = originalX - width * fraction;
                point.y = viewHeight * 110 / 200 + originalY * fraction;
                return point;
            }
        });

        valueAnimator.setRepeatCount(Integer.MAX_VALUE - 1);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                target.setX(point.x);
                target.setY(point.y);
            }
        });

        // Scale grows from 0.3 to 2 over the same cycle as the path, so a tree enlarges as it
        // moves outward and down.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0.3f, 2);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 2);
        // The set's duration is applied to both child scale animators. The repeat settings are on
        // the two children themselves.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(scaleX, scaleY);

        scaleX.setInterpolator(new AccelerateInterpolator(1f));
        scaleY.setInterpolator(new AccelerateInterpolator(1f));
        scaleX.setRepeatMode(ValueAnimator.RESTART);
        scaleX.setRepeatCount(Integer.MAX_VALUE - 1);
        scaleY.setRepeatMode(ValueAnimator.RESTART);
        scaleY.setRepeatCount(Integer.MAX_VALUE - 1);

        target.setVisibility(View.VISIBLE);
        // The path and the scale start in the same call, so both stay aligned to one cycle on
        // every repeat.
        animatorSet.start();
        valueAnimator.start();
        animators.add(valueAnimator);
        animators.add(animatorSet);
    }

    private void delayLeftArcAnimation(View root, final ImageView target,
                                       int delay, final int width, final int referenceX, final int referenceY) {

        // The runnable is posted on leftTree1 and reaches the UI thread after the delay. The
        // destroyed check skips the start if teardown happened in the meantime.
        root.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!destroyed) {
                    startLeftArcAnimation(target, width, referenceX, referenceY);
                }
            }
        }, delay);
    }

    /**
     * Staggers a road piece by posting its start on the first road view. It gives the same
     * destroyed guard as the tree delays.
     */
    private void delayZoomAnimation(ImageView root, final ImageView target,
                                    int delay) {

        root.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!destroyed) {
                    startZoomAnimation(target);
                }
            }
        }, delay);
    }

    /**
     * 取消所有动画
     */
    private void cancelAnimations() {
        // Cancels each stored animator in turn. The list itself is left as it is.
        if (animators != null) {
            for (Animator item : animators) {
                item.cancel();
            }
        }
    }

    /**
     * 右边树木弧线坐标变化
     */
    private void startRightArcAnimation(final View target, final int width,
                                        final int originalX, final int originalY) {

        // Mirror of startLeftArcAnimation: x moves right instead of left, and the y formula and
        // scale animation are the same.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(duration);
        valueAnimator.setObjectValues(new PointF(0, 0));

        valueAnimator.setInterpolator(new AccelerateInterpolator(0.7f));
        valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue,
                                   PointF endValue) {
                PointF point = new PointF();
                // With viewWidth 1080, a width of 774 and originalX 540, x runs from 540 to 1314,
                // which is past the right edge.
                point.x = originalX + width * fraction;
                point.y = viewHeight * 110 / 200 + originalY * fraction;
                return point;
            }
        });

        valueAnimator.setRepeatCount(Integer.MAX_VALUE - 1);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                target.setX(point.x);
                target.setY(point.y);
            }
        });

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX",
                0.3f, 2);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY",
                0.3f, 2);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(scaleX, scaleY);

        scaleX.setRepeatMode(ValueAnimator.RESTART);
        scaleX.setRepeatCount(Integer.MAX_VALUE - 1);
        scaleX.setInterpolator(new AccelerateInterpolator(1));
        scaleY.setInterpolator(new AccelerateInterpolator(1));
        scaleY.setRepeatMode(ValueAnimator.RESTART);
        scaleY.setRepeatCount(Integer.MAX_VALUE - 1);

        target.setVisibility(View.VISIBLE);
        animatorSet.start();
        valueAnimator.start();
        animators.add(valueAnimator);
        animators.add(animatorSet);
    }

    private void delayRightArcAnimation(View root, final ImageView target,
                                        int delay, final int width, final int referenceX, final int referenceY) {

        root.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!destroyed) {
                    startRightArcAnimation(target, width, referenceX, referenceY);
                }
            }
        }, delay);
    }

    private void initRunner() {
        ImageView runner = (ImageView) findView(R.id.runner);

        int[] images;
        // The female frame set is chosen only when user info and gender are both non-null and the
        // gender is not "男". Every other case, including missing data, uses the other set.
        if (AppContext.getInstance().getUserInfo() != null && AppContext.getInstance().getUserInfo().getGender() != null && !AppContext.getInstance().getUserInfo().getGender().equals("男")) {
            images = new int[]{
                    R.drawable.nvm0001,
                    R.drawable.nvm0002,
                    R.drawable.nvm0003,
                    R.drawable.nvm0004,
                    R.drawable.nvm0005,
                    R.drawable.nvm0006,
                    R.drawable.nvm0007,
                    R.drawable.nvm0008,
                    R.drawable.nvm0009,
                    R.drawable.nvm0010,
                    R.drawable.nvm0011,
                    R.drawable.nvm0012,
                    R.drawable.nvm0013,
                    R.drawable.nvm0014,
            };
        } else {
            images = new int[]{
                    R.drawable.nanm0001,
                    R.drawable.nanm0002,
                    R.drawable.nanm0003,
                    R.drawable.nanm0004,
                    R.drawable.nanm0005,
                    R.drawable.nanm0006,
                    R.drawable.nanm0007,
                    R.drawable.nanm0008,
                    R.drawable.nanm0009,
                    R.drawable.nanm0010,
                    R.drawable.nanm0011,
                    R.drawable.nanm0012,
                    R.drawable.nanm0013,
                    R.drawable.nanm0014,
            };
        }


        // Passes the activity, the runner view, the 14 frame ids and 16. The runner starts only
        // when start() calls runnerAnimator.start().
        runnerAnimator = new FrameAnimator(activity, runner, images, 16);
    }

    /**
     * Must be created with an activity whose layout already holds all the ids looked up here,
     * since every view is cast to ImageView without a null check.
     */
    public SceneAnimator(Activity activity) {

        // On this path only the background is looked up. Fields such as activity, the trees, the
        // roads and runnerAnimator stay null, and start() and ondestory() skip their work under
        // the same check.
        if (CommonUtils.getInstance().isHuaweiEmui8()) {
            background = activity.findViewById(R.id.background);
            background.setBackgroundResource(R.drawable.bg_spring);
        } else {
            this.activity = activity;

            // The order matters: applySeasonTheme writes into the views that bindViews sets.
            bindViews();
            applySeasonTheme();
            initRunner();
        }
    }

    /**
     * Looks up and caches every scene view once. setSceneImages and all the animation methods use
     * these fields directly.
     */
    private void bindViews() {
        background = (ImageView) findView(R.id.background);

        leftTree1 = (ImageView) findView(R.id.left_tree1);
        leftTree2 = (ImageView) findView(R.id.left_tree2);
        leftTree3 = (ImageView) findView(R.id.left_tree3);
        leftTree4 = (ImageView) findView(R.id.left_tree4);

        rightTree1 = (ImageView) findView(R.id.right_tree1);
        rightTree2 = (ImageView) findView(R.id.right_tree2);
        rightTree3 = (ImageView) findView(R.id.right_tree3);
        rightTree4 = (ImageView) findView(R.id.right_tree4);

        leftAnim1 = (ImageView) findView(R.id.left_anim1);
        leftAnim2 = (ImageView) findView(R.id.left_anim2);
        leftAnim3 = (ImageView) findView(R.id.left_anim3);
        leftAnim4 = (ImageView) findView(R.id.left_anim4);

        rightAnim1 = (ImageView) findView(R.id.right_anim1);
        rightAnim2 = (ImageView) findView(R.id.right_anim2);
        rightAnim3 = (ImageView) findView(R.id.right_anim3);
        rightAnim4 = (ImageView) findView(R.id.right_anim4);

        road1 = (ImageView) findView(R.id.road1);
        road2 = (ImageView) findView(R.id.road2);
        road3 = (ImageView) findView(R.id.road3);
        road4 = (ImageView) findView(R.id.road4);
    }

    /**
     * 注册绘制监听，在绘制过程中，获取到背景的宽高
     */
    private void registerPreDrawListener() {
        // Both null checks only skip registration, so in that case the tree and road animations
        // never start.
        if (background != null) {
            treeObserver = this.background.getViewTreeObserver();
            if (treeObserver != null) {
                treeObserver.addOnPreDrawListener(listener);
            }
        }
    }

    private void startRoadAnimations() {

        // road1 starts at once, and roads 2 to 4 follow at a quarter, half and three-quarter
        // cycle. Four pieces are then spread evenly along the road at any moment.
        startZoomAnimation(road1);
        delayZoomAnimation(road1, road2, duration / 4);
        delayZoomAnimation(road1, road3, duration / 2);
        delayZoomAnimation(road1, road4, duration * 3 / 4);

    }

    /**
     * 树木左侧弧线动画，先调用首个了动画，其他延迟时间调用
     */
    private void startLeftTreeAnimations() {

        // Arc width is 7/15 of the background width plus 90 dp converted to pixels. For example,
        // 1080*7/15 gives 504, and 504 plus 270 gives 774.
        int width1 = viewWidth * 7 / 15
                + CommonUtils.getInstance().dip2px(activity, 90f);
        int referenceX1 = viewWidth * 6 / 15;
        // The vertical drop is 12/25 of the arc width, using integer division: 12*774/25 = 371.
        // The second arc below uses 9/25, so it drops less.
        int referenceY1 = 12 * width1 / 25;
        startLeftArcAnimation(leftTree1, width1, referenceX1, referenceY1);
        delayLeftArcAnimation(leftTree1, leftTree2, duration / 4, width1,
                referenceX1, referenceY1);
        delayLeftArcAnimation(leftTree1, leftTree3, duration / 2, width1,
                referenceX1, referenceY1);
        delayLeftArcAnimation(leftTree1, leftTree4, duration * 3 / 4, width1,
                referenceX1, referenceY1);

        int width2 = viewWidth * 7 / 15
                + CommonUtils.getInstance().dip2px(activity, 90f);
        int referenceX2 = viewWidth * 4 / 15;
        int referenceY2 = 9 * width2 / 25;
        startLeftArcAnimation(leftAnim1, width2, referenceX2, referenceY2);
        delayLeftArcAnimation(leftAnim1, leftAnim2, duration / 4, width2,
                referenceX2, referenceY2);
        delayLeftArcAnimation(leftAnim1, leftAnim3, duration / 2, width2,
                referenceX2, referenceY2);
        delayLeftArcAnimation(leftAnim1, leftAnim4, duration * 3 / 4, width2,
                referenceX2, referenceY2);
    }

    /**
     * 树木右侧弧线动画，先调用首个了动画，其他延迟时间调用
     */
    private void startRightTreeAnimations() {

        int width1 = viewWidth * 7 / 15
                + CommonUtils.getInstance().dip2px(activity, 90f);
        // The right arcs start at half the width (15/30) and at 19/30. The left arcs start at 6/15
        // and 4/15, so each side begins near the centre and moves outward.
        int referenceX1 = viewWidth * 15 / 30;
        int referenceY1 = 12 * width1 / 25;
        startRightArcAnimation(rightTree1, width1, referenceX1, referenceY1);
        delayRightArcAnimation(rightTree1, rightTree2, duration / 4, width1,
                referenceX1, referenceY1);
        delayRightArcAnimation(rightTree1, rightTree3, duration / 2, width1,
                referenceX1, referenceY1);
        delayRightArcAnimation(rightTree1, rightTree4, duration * 3 / 4,
                width1, referenceX1, referenceY1);

        int width2 = viewWidth * 7 / 15
                + CommonUtils.getInstance().dip2px(activity, 90f);
        int referenceX2 = viewWidth * 19 / 30;
        int referenceY2 = 9 * width2 / 25;
        startRightArcAnimation(rightAnim1, width2, referenceX2, referenceY2);
        delayRightArcAnimation(rightAnim1, rightAnim2, duration / 4, width2,
                referenceX2, referenceY2);
        delayRightArcAnimation(rightAnim1, rightAnim3, duration / 2, width2,
                referenceX2, referenceY2);
        delayRightArcAnimation(rightAnim1, rightAnim4, duration * 3 / 4,
                width2, referenceX2, referenceY2);
    }

    /**
     * 摧毁动画资源
     */
    public void ondestory() {
        // Set first, so that delayed runnables and a pre-draw still pending see it even on the
        // isHuaweiEmui8 path.
        destroyed = true;
        if (!CommonUtils.getInstance().isHuaweiEmui8()) {
            if (runnerAnimator != null) {
                runnerAnimator.stop();
                runnerAnimator = null;
            }
            // Cancelling after the runner is stopped ends every loop already started. Delayed
            // starts still queued are then blocked by the destroyed flag.
            cancelAnimations();
        }
    }

    /**
     * 开始跑步动画
     */
    public void start() {
        if (!CommonUtils.getInstance().isHuaweiEmui8()) {
            // The tree and road loops start later, in onPreDraw, while the runner starts at once.
            registerPreDrawListener();
            runnerAnimator.start();
        }
    }
}
