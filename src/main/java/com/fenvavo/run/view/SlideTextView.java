/*
 * Draws a fixed text with a white highlight sweeping across it from left to right. A background
 * AnimationThread wakes every 40 ms, increments animationTick and posts a message; tickHandler
 * then invalidates the view on the UI thread. onDraw maps the tick to one of frameCount frames and
 * builds a LinearGradient whose white stop moves with the frame. After each full cycle the thread
 * pauses an extra 1200 ms. The thread starts on attach and is interrupted and replaced on detach.
 */
package com.fenvavo.run.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;

@SuppressLint("DrawAllocation")
public class SlideTextView extends View {  
    
    private String slideText = "滑动解锁";   //文字
    private int baselineOffset = 0; //基线偏移
    /**
     * 16 sp converted to pixels with the app's scaled density.
     */
    private int textSizePx = Math.round(16 * AppContext.scaledDensity);   //字体大小，按屏幕密度缩放
    private int gapPx = Math.round(AppContext.density * 1.0F);  //字体与底部间距
    private int frameCount = 30;    //主动间隔控制帧频
    /**
     * Written by AnimationThread and read by onDraw on the UI thread.
     */
    private int animationTick = 0;  //动画刻度
    private Paint textPaint = new Paint();    //画笔 
   
    /**
     * Half-width of the highlight as a fraction of the gradient length.
     */
    private float gradientStep;
    private float gradientOffset;
    private int shineColor; //渐变的底色
    private int textWidth;    //文字宽度
    private int textHeight;   //文字高度
    private String spacerText;    //填充空格
    private int spacerWidth;   //空格宽度 
    private String displayText;   //显示文本
    private Matrix gradientMatrix;    //矩阵 
    private AnimationThread animationThread;  //动画线程

    //线程时钟消息处理器
    private Handler tickHandler  = new Handler() {
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    public SlideTextView(Context context) {
        this(context,null);
    }

    public SlideTextView(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    @SuppressWarnings("deprecation")
    public SlideTextView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);

        int textColor = getResources().getColor(R.color.primary_text); 

        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor); //生成原色文字
        textPaint.setTextSize(textSizePx);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // 计算字体与底部间距离
        Rect boundRect = new Rect();
        String slideText2 = "豆";
        textPaint.getTextBounds(slideText2,0,slideText2.length(),boundRect);
        // For the sample glyph's bounds, height - bottom equals the distance above the baseline;
        // adding gapPx gives the baseline's offset from the top.
        baselineOffset = (boundRect.height()-boundRect.bottom)+gapPx;
        textWidth = (int)textPaint.measureText(slideText);
        textHeight = textSizePx;

        // 生成渐变的反光文字
        spacerText = "            ";
        spacerWidth = (int)textPaint.measureText(spacerText); 
        // Example: textWidth 128 and spacerWidth 96 give 128/320/3 ≈ 0.133.
        gradientStep = (float) textWidth / (textWidth + (2 * spacerWidth)) / 3;
        displayText = spacerText + slideText + spacerText;
        // With step 0.133 this is 1.267. Over a cycle the white stop moves from about -0.09 at
        // frame 1 to 1.13 at frame 30, so the highlight enters and leaves completely outside the
        // text.
        gradientOffset = 2 * gradientStep + 1.0f;
        shineColor = Color.parseColor("#747474"); 
        // 矩阵
        gradientMatrix = new Matrix();
        gradientMatrix.setRotate(-90);
    }


    @Override
    protected void onDraw(Canvas canvas) { 
        // Gives frames 1 to 30 and repeats, so the sweep restarts after every 30 ticks.
        int frame = (animationTick % frameCount) + 1;
        float frameOffset = gradientOffset * ((float)frame) / ((float)frameCount); //每帧位置
        float start = -gradientStep + frameOffset;

        Shader textShader = new LinearGradient( 0, 0, 0, textWidth,      //设置文字渐变颜色和位置
                new int[] {
                shineColor,
                shineColor,
                Color.WHITE,
                shineColor,
                shineColor },     
                new float[] {    //位置
                -1,
                start - gradientStep,
                start,
                start + gradientStep,
                2 }, 
                Shader.TileMode.CLAMP); 
        // The gradient is defined along y from 0 to textWidth. Rotating by -90 maps (0, y) to (y,
        // 0), so it runs horizontally across the text.
        textShader.setLocalMatrix(gradientMatrix); 

        textPaint.setShader(textShader);    // 设置到TextPaint中
        // Drawing starts at -spacerWidth so the leading spaces fall left of the view, and only the
        // text lies in the measured width.
        canvas.drawText( //绘制渐变的滑动解锁文字
                displayText,     // 要显示的文字
                -spacerWidth + getPaddingLeft(),    //左边界
                getPaddingTop() + baselineOffset,     //基线
                textPaint); 
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Created only when the view is inflated from XML; it runs while the view is attached.
        animationThread = new AnimationThread();  //线程
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A Thread can be started only once, so only a fresh, unstarted thread is started here.
        if (animationThread != null && animationThread.getState() == Thread.State.NEW) {
            animationThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationThread != null) {
            animationThread.interrupt();
            // The replacement thread's constructor resets animationTick to 0, so the next attach
            // starts the sweep from the first frame.
            animationThread = new AnimationThread();
        }
        // Drops ticks already queued so no invalidate arrives after detach.
        tickHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // Sizes the view to the text plus padding, whatever the parent offered.
        setMeasuredDimension(
                textWidth + getPaddingLeft() + getPaddingRight(),
                textHeight + getPaddingTop() + getPaddingBottom());
    }

    class AnimationThread extends Thread {  //控制线程
        public AnimationThread() {
            animationTick = 0;   
        }
        public void run() {    
        	try {	
                // The loop ends only when interrupt hits a sleep; if the interrupt arrives between
                // sleeps, the next sleep throws at once.
                while(true){ 
                    sleep(40);  //动画速度 
                    // After every 30th tick, for example tick 30, the thread waits an extra 1200
                    // ms before the next frame.
                    if(animationTick > 0 
                            && (animationTick % frameCount) ==  0){
                        sleep(1200);
                    } 
                    Message message = tickHandler.obtainMessage(); 
                    animationTick++;
                    message.sendToTarget();
                } 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
      }
    }
}
