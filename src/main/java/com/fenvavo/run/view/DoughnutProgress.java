/*
 * Draws a ring around the view centre: a grey full track, a coloured arc for progress with small
 * filled circles at its start and its moving end, and two thin concentric rings outside it. All
 * sizes scale with half the shorter side and are recomputed on each draw. The colours follow
 * realProgress through updateColors(), while the swept length follows progress, so the two values
 * are set separately. Neither setter requests a redraw, so new values appear at the next onDraw.
 */
package com.fenvavo.run.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvavo.run.R;

import io.chgocn.plug.util.Logger;

/**
 * 自定义环形进度
 */
public class DoughnutProgress extends View {

    private int progress; //传入的进度
    private int realProgress;
    private float height;
    private float width;
    private RectF arcRect;  //圆弧的外接矩形
    private float radius; //半径
    private Paint paint = new Paint();
    /**
     * These fields hold colour resource ids that getResources().getColor() resolves at draw time,
     * so getArcColor() returns an id rather than a colour value.
     */
    private int arcColor = R.color.progress_arc_color_fine; //圆弧颜色
    private int waveColor = R.color.progress_wave_color_fine; //水波纹颜色
    private int circleBgColor = R.color.progress_circle_bg; //进度条灰色背景

    public DoughnutProgress(Context context) {
        super(context);
    }

    public DoughnutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoughnutProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateSize() {
        width = getWidth();
        height = getHeight();
        // For a 300 by 200 view, the radius is 100, the arc box spans ±65, and the stroke computed
        // in onDraw is 12.
        radius = (Math.min(width, height) / 2);
        arcRect = new RectF(-radius * 0.65f, -radius * 0.65f, radius * 0.65f, radius * 0.65f);// 绘制时圆弧的大小
    }


    private void updateColors() {
        // Bands: exactly 100 is perfect, 80 to 99 is excellence, and anything else, including
        // values above 100 or below 0, is fine.
        if (realProgress == 100) {
            arcColor = R.color.progress_arc_color_perfect;
            waveColor = R.color.progress_wave_color_perfect;
        } else if (realProgress >= 80 && realProgress < 100) {
            arcColor = R.color.progress_arc_color_excellence;
            waveColor = R.color.progress_wave_color_excellence;
        } else {
            arcColor = R.color.progress_arc_color_fine;
            waveColor = R.color.progress_wave_color_fine;
        }
    }

    // 重设画笔
    private void resetPaint() {
        paint.reset();
        paint.setAntiAlias(true);
    }

    public int getArcColor() {
        return arcColor;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        updateSize();

        // Moving the origin to the centre lets every shape below use coordinates around (0, 0).
        canvas.translate(width / 2, height / 2);// 移动中心点

        float strokeWidth = radius * 0.12f;// 圆弧宽度
        resetPaint();
        paint.setStrokeWidth(strokeWidth);// 延半径线宽
        paint.setStyle(Paint.Style.STROKE);// 空心
        paint.setColor(getResources().getColor(circleBgColor));
        canvas.drawArc(arcRect, 0, 360, false, paint);// 绘制圆弧

        // At 100 the ring is drawn whole, with no end circles.
        if (progress != 100) {
            // 画附在圆弧一端的小圆
            resetPaint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(arcColor));
            // The start circle sits at the top of the arc, where the −90° sweep begins.
            canvas.drawCircle(0, -radius * 0.65f, strokeWidth / 2, paint);


            resetPaint();
            paint.setStrokeWidth(strokeWidth);// 延半径线宽
            paint.setColor(getResources().getColor(arcColor));
            paint.setStyle(Paint.Style.STROKE);// 空心
            // Integer arithmetic truncates the sweep: progress 33 gives 11880 / 100 = 118°.
            canvas.drawArc(arcRect, -90, progress * 360 / 100, false, paint);// 绘制圆弧

            // 画随圆弧滑动的小圆
            resetPaint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(arcColor));
            double angle;
            double cy;
            // With arc radius a, progress 25 takes this branch with angle 180, giving cy 0 and cx
            // a, the 3 o'clock point. Progress 80 leaves 72, so it takes the else branch with
            // angle 18, giving cx ≈ −0.95a and cy ≈ −0.31a, toward the upper left.
            if ((360 - progress * 360 / 100.0f) > 90) {
                angle = (360 - progress * 360 / 100.0f) - 90;
                cy = radius * 0.65f * Math.sin(Math.toRadians(angle));
            } else {
                angle = 90 - (360 - progress * 360 / 100.0f);
                cy = -radius * 0.65f * Math.sin(Math.toRadians(angle));
            }
            double cx = Math.cos(Math.toRadians(angle)) * (-radius * 0.65f);
            // Logs the computed centre of the end circle on every draw.
            Logger.e("TAG", "cx : " + cx + ",cy : " + cy);
            canvas.drawCircle((float) cx, (float) cy, strokeWidth / 2, paint);

        } else {
            // 画圆弧
            resetPaint();
            paint.setStrokeWidth(strokeWidth);// 圆弧宽度
            paint.setColor(getResources().getColor(arcColor));
            paint.setStyle(Paint.Style.STROKE);// 空心
            // A full 360° arc replaces the partial arc and its end circles.
            canvas.drawArc(arcRect, -90, 360, false, paint);// 绘制圆弧
        }

        // 画水波纹
        resetPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(getResources().getColor(waveColor));
        // The two outer rings sit 1.5 and 2.5 stroke widths beyond the arc radius: with radius 100
        // that is 65 + 18 = 83 and 65 + 30 = 95.
        canvas.drawCircle(0, 0, arcRect.width() / 2 + strokeWidth * 1.5f, paint);

        resetPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(getResources().getColor(waveColor));
        canvas.drawCircle(0, 0, arcRect.width() / 2 + strokeWidth * 2.5f, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No custom sizing is done here; the ring adapts to whatever size the parent assigns.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRealProgress(int realProgress) {
        // This only recolours the ring; the arc length still comes from progress.
        this.realProgress = realProgress;
        updateColors();
    }

}
