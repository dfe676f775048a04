/*
 * A TextSwitcher that scrolls its text vertically: when the text changes, the old TextView slides
 * out by one view height while the new one slides in behind it. Four ScrollAnimation objects are
 * built once in the constructor. up() or down() only swaps which in/out pair the switcher uses, so
 * the direction must be chosen before the next text change. The child TextViews come from
 * makeView(), which the switcher calls through the factory set at construction.
 */
package com.fenvavo.run.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenvavo.run.R;

/**
 * 上下移动的文本切换器
 */

public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private float textSize;
    private int textColor;
    private Context context;
    private Animation upInAnimation;
    private Animation upOutAnimation;
    private Animation downInAnimation;
    private Animation downOutAnimation;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initAnimations();
    }

    /**
     * Each call builds a separate ScrollAnimation that lasts 400 ms on an accelerating curve.
     * setFillAfter(false) drops the final offset once the animation ends, so the view returns to
     * its laid-out position.
     */
    private Animation createAnimation(boolean in, boolean isUp) {
        Animation animation = new ScrollAnimation(in, isUp);
        animation.setDuration(400);
        animation.setFillAfter(false);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    private void initAnimations() {
        // setFactory calls makeView() to create the two TextViews that the switcher alternates
        // between, so it must run before any text is shown.
        setFactory(this);
        upInAnimation = createAnimation(true, true);
        upOutAnimation = createAnimation(false, true);
        downInAnimation = createAnimation(true, false);
        downOutAnimation = createAnimation(false, false);
        // Upward scrolling is the default until down() is called.
        setInAnimation(upInAnimation);
        setOutAnimation(upOutAnimation);
    }

    /** 动画效果向下 */
    public void down() {
        // The identity checks skip re-installing an animation that is already in place.
        if (getInAnimation() != downInAnimation) {
            setInAnimation(downInAnimation);
        }
        if (getOutAnimation() != downOutAnimation) {
            setOutAnimation(downOutAnimation);
        }
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * ViewFactory接口需要实现的方法，生成用于切换显示的文本视图
     */
    @Override
    public View makeView() {
        // Each TextView is inflated from the vertical_text_view layout. Only its layout params are
        // set here, which centre it vertically inside the switcher's frame.
        TextView textView = (TextView) View.inflate(context, R.layout.vertical_text_view, null);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /** 动画效果向上 */
    public void up() {
        // Mirror of down(): it restores the pair installed by the constructor.
        if (getOutAnimation() != upOutAnimation) {
            setOutAnimation(upOutAnimation);
        }
        if (getInAnimation() != upInAnimation) {
            setInAnimation(upInAnimation);
        }
    }

    /**
     * Moves its view vertically with a Camera. `in` chooses between entering and leaving, and `up`
     * sets the sign of the movement.
     */
    class ScrollAnimation extends Animation {
        private float height;
        private float width;
        private final boolean in;
        private final boolean up;
        private Camera camera;

        public ScrollAnimation(boolean in, boolean up) {
            this.in = in;
            this.up = up;
        }

        @Override
        protected void applyTransformation(float time, Transformation t) {
            // 变换的中心点
            float centerX = width / 2;
            float centerY = height / 2;

            // up gives +1 and down gives −1, which flips both the entering and the leaving
            // offsets.
            int directionY = 1;
            directionY = (up ? 1 : -1);

            Camera camera = this.camera;
            Matrix matrix = t.getMatrix();
            camera.save();

            // 根据当前时间因子来进行变换
            if (in) {
                // Entering views start one height away and end in place. For up, the offset is
                // −height at time 0, −height/2 at 0.5, and 0 at 1.
                camera.translate(0.0f, directionY * height * (time - 1.0f), 0.0f);
            } else {
                // Leaving views start in place and end one height away on the other side. Together
                // with the entering offset, both views move the same way, so the new text follows
                // the old.
                camera.translate(0.0f, directionY * height * time, 0.0f);
            }
            camera.getMatrix(matrix);
            camera.restore();

            // 以中心点为基准进行变换
            matrix.preTranslate(-centerX, -centerY);
            // Shifting by the centre before the camera transform and back after it applies the
            // transform about the view's middle.
            matrix.postTranslate(centerX, centerY);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // Animation.initialize runs before applyTransformation, so the camera exists once
            // frames are computed. getWidth() and getHeight() here resolve to the enclosing
            // switcher, so the scroll distance is the switcher's height.
            camera = new Camera();
            this.height = getHeight();
            this.width = getWidth();
        }
    }
}
