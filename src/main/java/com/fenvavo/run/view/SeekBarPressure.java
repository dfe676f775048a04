/*
 * Two-thumb range slider that maps thumb pixel positions to heart rates between minHeart and
 * maxHeart. Each thumb's position is the x of its centre, offset by half a thumb width. onMeasure
 * rebuilds those positions from the stored percentages, and the setters move thumbs by heart value
 * or by percentage. Touches are sorted by getAreaFlag; handlePress and handleDrag move the thumbs
 * while keeping them at least pixelsPerStep apart. onDraw turns positions back into heart rates,
 * snaps them to stepList or to a saved range, draws the labels and reports the pair to the
 * listener. setHeart must receive distinct bounds, because several formulas divide by the range.
 */
package com.fenvavo.run.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.alibaba.fastjson.JSON;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.entity.HeartRateControlSpeed;
import com.fenvavo.run.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SeekBarPressure extends View {
    private static final int[] EMPTY_STATE = new int[0];
    /**
     * Applied to the thumb being pressed; EMPTY_STATE puts both thumbs back to normal on up or
     * cancel.
     */
    private static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed,android.R.attr.state_window_focused} ;
    
    /**
     * 滑动过程是否被锁定
     */
    private boolean  isTouchLocked;
    private Drawable backgroundDrawable;
    private Drawable progressDrawable;
    private Drawable lowThumb;
    private Drawable highThumb;
    
    /**
     * Thumb centre x in pixels, kept between thumbWidth/2 and trackWidth + thumbWidth/2 so a thumb
     * never leaves the view.
     */
    private double lowPosition = 0;
    private double highPosition = 0; 
    private int viewWidth;
    /**
     * The view width less one thumb width: the distance a thumb centre can travel.
     */
    private int trackWidth = 0;
    private int scrollBarHeight;
    /**
     * Fixed offset that leaves room above the thumbs for the value text drawn at y=40.
     */
    private int thumbTop = 50;
    private int thumbHeight;
    private int thumbWidth;
    private int textTop;
    private int textBottom;
    
    private ArrayList<Integer> stepList;

    
    /**
     * 标示当前触摸的区域
     */
    private int touchedArea = 0;

    /**
     * 滑动条1 百分比
     */
    private double lowPercent = 0;
    /**
     * 滑动条2 百分比
     */
    private double highPercent = 100;
    
    //心率范围
    private int minHeart;
    private int maxHeart;
    
    /**
     * Set only by setHeart as maxHeart - minHeart, and used as the divisor in the pixel/heart
     * conversions.
     */
    private int heartRange;
    
    /**
     * 屏幕触摸的容差值
     */
    private int touchSlop;

    private OnProgressChangeListener listener;
    /**
     * Set by the percentage setters. While true, onDraw snaps to stepList and does not notify the
     * listener. A press clears it only when a listener is set.
     */
    private boolean isProgressSet=false;
    /**
     * Set by the heart-value setters and cleared after the next onDraw has compared the values
     * with the saved range once.
     */
    private boolean needsSync=false;

    private Paint textPaint;
    
    //步长数值
    private int pixelsPerStep;
    
    //缓存心率范围
    private int heartCurrentMinCache;
    /**
     * Zero means "not computed", so the getters compute the value on demand; onDraw overwrites
     * both caches on every draw.
     */
    private int heartCurrentMaxCache;
    /**
     * The down event kept while inside a scrolling parent, so the press can be replayed once
     * horizontal movement passes touchSlop.
     */
    private MotionEvent downEvent;
    
    private float downX;

    public SeekBarPressure(Context context) {
        this(context,null);
    }

    public SeekBarPressure(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SeekBarPressure(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        Resources resource = getResources();
        backgroundDrawable = resource.getDrawable(R.drawable.seekbarpressure_bg_normal);
        progressDrawable = resource.getDrawable(R.drawable.seekbarpressure_bg_progress);
        lowThumb = resource.getDrawable(R.drawable.bg_switch_thumb);
        highThumb = resource.getDrawable(R.drawable.bg_switch_thumb);
        lowThumb.setState(EMPTY_STATE);
        highThumb.setState(EMPTY_STATE) ;
        
        // Only a provisional width: onMeasure replaces it with the measured width.
        viewWidth = backgroundDrawable.getIntrinsicWidth();
        
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scrollBarHeight = CommonUtils.getInstance().dip2px(getContext(), 3);
        thumbWidth = CommonUtils.getInstance().dip2px(getContext(), 38);
        thumbHeight = CommonUtils.getInstance().dip2px(getContext(), 38);
    }
    
    /**
     * Returns the spec size whatever the mode, so the slider takes the full width it is offered.
     */
    private int measureSize(int measureSpec){
        int result = 0;
        
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        
        result = size;
        
        return result;
    }


    /**
     * 按下后处理点按行为
     * @param e
     */
    private void handlePress(MotionEvent e) {

        // The listener hears about the change before any thumb moves; clearing isProgressSet lets
        // onDraw report the values again.
        if (listener != null) {
            listener.onProgressBefore();
            isProgressSet=false;
        }

        // Once locked, ACTION_MOVE goes straight to handleDrag instead of going through the
        // touchSlop check.
        lockTouch();
        if(touchedArea == 1){
            lowThumb.setState(PRESSED_STATE);
        }else if(touchedArea == 2){
            highThumb.setState(PRESSED_STATE);
        }else if(touchedArea == 3){
            lowThumb.setState(PRESSED_STATE);
            if(e.getX() < 0 || e.getX() <= thumbWidth/2){
                lowPosition = thumbWidth/2;
            }else if(e.getX() > viewWidth - thumbWidth/2){
                lowPosition = trackWidth + thumbWidth/2;
            }else{
                lowPosition = e.getX();
            }
        }else if(touchedArea == 4){
            highThumb.setState(PRESSED_STATE);
            if(e.getX() >= viewWidth - thumbWidth/2){
                highPosition = trackWidth + thumbWidth/2;
            }else{
                highPosition = e.getX();
            }
        }

        // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
        requestParentNoIntercept();
        refresh();
    }
    

    /**
     * 处理拖动事件
     * @param e
     */
    private void handleDrag(MotionEvent e) {
        if(pixelsPerStep == 0){
            // Computed lazily in case setHeart ran before measuring, when trackWidth was 0. The
            // minimum thumb gap is ten beats wide: track 650 and range 100 give 10*650/100 = 65
            // px.
            pixelsPerStep = 10*trackWidth/(maxHeart-minHeart);
        }
        
        // Pushing the low thumb into the high thumb drags the high one along. At the right end
        // both are clamped, with the low thumb one step short of the end.
        if(touchedArea == 1){
            //左边滑动条滑动范围
            if(e.getX() < 0 || e.getX() < thumbWidth/2 ||
                    e.getX() > viewWidth - thumbWidth/2){
                return;
            }
            lowPosition = e.getX();
            // Example with step 65: low moved to 400 while high sits at 440 pushes high to 465.
            if(lowPosition + pixelsPerStep >= highPosition){
                highPosition = lowPosition + pixelsPerStep;
            }
            // With track 650 and half-thumb 19, the end is 669. Any low position at 604 or more
            // puts high at 669 and low at 604.
            if(lowPosition + pixelsPerStep >= trackWidth + thumbWidth/2){
                highPosition = trackWidth + thumbWidth/2;
                lowPosition = trackWidth - pixelsPerStep + thumbWidth/2;
            }  
        }else if(touchedArea == 2){
            //右边滑动条滑动范围
            if(e.getX() < thumbWidth/2 ||
                    e.getX() > trackWidth + thumbWidth/2){
                return;
            }
            // Mirror of the low-thumb case: the high thumb pushes the low one down and is clamped
            // at the left end.
            highPosition = e.getX();
            if(pixelsPerStep >= highPosition - lowPosition){
                // Example with step 65: high dragged to 100 while low is at 60 moves low to 35.
                lowPosition = highPosition - pixelsPerStep;
            }
            if(highPosition - pixelsPerStep <= thumbWidth/2){
                // With half-thumb 19, high dragged to 80 gives 80-65 = 15 ≤ 19, so high becomes 84
                // and low becomes 19.
                highPosition = pixelsPerStep + thumbWidth/2;
                lowPosition = thumbWidth/2;
            }    
        }
        refresh();
    }

    private void refresh() {
        postInvalidate();
    }

    /**
     * 请求父View不拦截触摸事件，保证拖动功能正常
     */

    private void requestParentNoIntercept() {
        if (getParent() != null) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
    
    //格式化为整数
    public static int formatDoubleToInt(double d) {
        // DecimalFormat rounds half-even by default, so 72.5 becomes 72 and 73.5 becomes 74 before
        // being parsed back to an int.
        DecimalFormat df = new DecimalFormat("######0");
        return Integer.valueOf(df.format(d));
    }  
    
    /**
     * 锁定对触摸事件的处理
     */
    void lockTouch() {
        isTouchLocked = true;
    }

    /**
     * 解除对触摸事件的锁定
     */
    void unlockTouch() {
        isTouchLocked = false;
    }
    
    /**
     * 判断触摸点所在区域
     */
    public int getAreaFlag(MotionEvent e){
        // Areas are numbered 1 low thumb, 2 high thumb, 3 track up to the midpoint between thumbs,
        // 4 track past it, 0 other points in the thumb row, and 5 anything outside the row or
        // width. The low thumb is tested first, so overlapping thumbs resolve to it. Example with
        // low 100, high 300 and half-thumb 19: x=90 gives 1, x=150 gives 3 and x=250 gives 4.
        int y1 = thumbTop;
        int y2 = thumbTop + thumbHeight;
        if(e.getY() >= y1 && e.getY() <= y2 &&
                e.getX() >= (lowPosition - thumbWidth/2) &&
                e.getX() <= (lowPosition + thumbWidth/2)){
            return 1;
        }else if(e.getY() >= y1 && e.getY() <= y2 &&
                e.getX() >= (highPosition - thumbWidth/2) &&
                e.getX() <= (highPosition + thumbWidth/2)){
            return 2;
        }else if(e.getY() >= y1 && e.getY() <= y2 &&
                ( (e.getX() >= 0 && e.getX() < (lowPosition - thumbWidth/2)) ||
                (e.getX() > (lowPosition + thumbWidth/2) && e.getX() <= ((highPosition+lowPosition)/2)) ) ){
                return 3;
        }else if(e.getY() >= y1 && e.getY() <= y2 &&
                ( (e.getX() > ((highPosition+lowPosition)/2) && e.getX() < (highPosition - thumbWidth/2)) ||
                        (e.getX() > (highPosition + thumbWidth/2) && e.getX() <= viewWidth) ) ){
            return 4;
        }else if(e.getX() >= 0 && e.getX() <= viewWidth &&
                e.getY() >= y1 && e.getY() <= y2){
            return 0;
        }
        
        return 5;
    }
    
    
    public int getHeartCurrentMax(){
        if(heartCurrentMaxCache == 0){
            // Inverse of setHighCurrent. With min 100, range 100, track 650 and position 506: 100
            // + 487*100/650 = 174.92, which rounds to 175.
            heartCurrentMaxCache = formatDoubleToInt(minHeart +(highPosition-thumbWidth/2) * (double) heartRange / trackWidth);
        }
        return heartCurrentMaxCache;
    }
    
    public int getHeartCurrentMin(){
        if(heartCurrentMinCache == 0){
            heartCurrentMinCache = formatDoubleToInt(minHeart +(lowPosition-thumbWidth/2) * (double) heartRange / trackWidth);
        }
        return heartCurrentMinCache;
    }
    
    public int getmMaxHeart() {
        return maxHeart;
    }

    
    public int getmMinHeart() {
        return minHeart;
    }

    /**
     * 是否处于可滚动的父容器中
     * @return
     */
    public boolean hasScrollingAncestor() { 
        // Walks up the parents; a ViewGroup that delays its children's pressed state, as scrolling
        // containers do, makes the slider wait before treating a down as a press.
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        
        if(textPaint==null){
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(getResources().getColor(R.color.text_black));
            textPaint.setTextSize(CommonUtils.getInstance().sp2px(getContext(), 16));
            
            // The track band is scrollBarHeight tall and centred on the thumbs' vertical middle.
            // It is computed only when textPaint is first created, so later size setters do not
            // move it.
            textTop = thumbTop + thumbHeight/2 - (scrollBarHeight)/2;
            textBottom = textTop + (scrollBarHeight);
        }
        
        // 设置背景图片
        backgroundDrawable.setBounds(thumbWidth/2, textTop, viewWidth - thumbWidth/2, textBottom);
        backgroundDrawable.draw(canvas);

        // 设置进度条图片
        progressDrawable.setBounds((int)lowPosition, textTop, (int)highPosition, textBottom);
        // The progress fill spans from the low thumb centre to the high thumb centre, over a
        // background track that runs between the two outermost centre positions.
        progressDrawable.draw(canvas);

        // 设置左边滑动块图片
        lowThumb.setBounds((int)(lowPosition - thumbWidth/2), thumbTop, 
                (int)(lowPosition + thumbWidth/2), thumbTop + thumbHeight);
        lowThumb.draw(canvas);
        
        // 设置右边滑动块图片
        highThumb.setBounds((int)(highPosition - thumbWidth/2), thumbTop, 
                (int)(highPosition + thumbWidth/2), thumbTop + thumbHeight);
        highThumb.draw(canvas);
        
        
        // Recomputed from the positions on every draw, so these values are what the labels and
        // listener see.
        heartCurrentMinCache = formatDoubleToInt(minHeart +(lowPosition-thumbWidth/2) * heartRange / trackWidth);
        heartCurrentMaxCache = formatDoubleToInt(minHeart +(highPosition-thumbWidth/2) * heartRange / trackWidth);
        if(isProgressSet){
            // Snaps each value to any stepList entry within 1, so 139 becomes 140 when 140 is
            // listed; if several entries match, the later one wins. setTypeList must be called
            // before the percentage setters are used.
            for (Integer i : stepList) {  
                if (Math.abs(heartCurrentMinCache - i) <= 1) { 
                     heartCurrentMinCache = i;
                }
                
                if (Math.abs(heartCurrentMaxCache - i) <= 1) { 
                     heartCurrentMaxCache = i;
                }
            }
        }
        //当前控制范围如误差在3以内，则以同步过的范围的的值为准
        if(needsSync){
            // Compares the values with the range saved as JSON under a key built from the user id.
            // Values within 3 take the saved value, so 147 becomes 150.
            if(!(AppContext.getNoClearString("HeartRateControlSpeed" + AppContext.getInstance().getUserInfo().getKsid(), "")).isEmpty()){
                HeartRateControlSpeed mHeartRateControlSpeed= JSON.parseObject(AppContext.getNoClearString("HeartRateControlSpeed" + AppContext.getInstance().getUserInfo().getKsid(), ""), HeartRateControlSpeed.class);
                if (Math.abs(heartCurrentMinCache - mHeartRateControlSpeed.getHeartSpeedMin()) <= 3) {  
                    heartCurrentMinCache = mHeartRateControlSpeed.getHeartSpeedMin();
               }
               
               if (Math.abs(heartCurrentMaxCache - mHeartRateControlSpeed.getHeartSpeedMax()) <= 3) {  
                    heartCurrentMaxCache = mHeartRateControlSpeed.getHeartSpeedMax();
               }  
            }
            needsSync=false;
        }
        
       
        // Labels sit at a fixed y=40, above the thumbs, and are centred on each thumb's x with a
        // small left shift.
        canvas.drawText(String.valueOf(heartCurrentMinCache), (int)lowPosition - 2 -2, 40, textPaint);
        canvas.drawText(String.valueOf(heartCurrentMaxCache), (int)highPosition -2, 40, textPaint);
        
        // Fires on every draw, not just after touches, unless a percentage setter is in effect.
        if (listener != null &&!isProgressSet) { 
            listener.onProgressChanged(this,heartCurrentMinCache,heartCurrentMaxCache);
        }
    }

    @Override
    protected void onLayout(boolean changed,int left,int top,int right,int bottom) {
        super.onLayout(changed,left,top,right,bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        viewWidth = measureSize(widthMeasureSpec);
        trackWidth = viewWidth - thumbWidth;
        // Positions are rebuilt from the percentages on each measure, so setters called before
        // layout still land correctly. For example, 75% of 650 + 19 gives 506.5.
        lowPosition = lowPercent / 100.0 * trackWidth + thumbWidth/2;
        highPosition = highPercent / 100.0 * trackWidth + thumbWidth/2;
        setMeasuredDimension(viewWidth, thumbTop + thumbHeight+2);
    }

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            // Returning false for areas 3, 4 and 0 declines the whole gesture, so taps on the bare
            // track do nothing. Thumb touches and area 5 go on.
            touchedArea = getAreaFlag(event);
            if( touchedArea == 3 
                    || touchedArea == 4 
                    || touchedArea == 0){
                return false;
            }else{
                // Inside a scroller the press is deferred, so a vertical scroll starting on a
                // thumb is not taken as a drag.
                if (hasScrollingAncestor()) {
                    downX = event.getX();
                    downEvent = event;
                } else {
                    handlePress(event);
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            if (!isTouchLocked) {
                lockTouch();
            }
            // The up position is applied as one last drag before the thumbs are released and the
            // listener hears onProgressAfter.
            handleDrag(event);
            unlockTouch();
            lowThumb.setState(EMPTY_STATE);
            highThumb.setState(EMPTY_STATE);
            if (listener != null) {
                listener.onProgressAfter();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (isTouchLocked) {
                unlockTouch();
            }
            lowThumb.setState(EMPTY_STATE);
            highThumb.setState(EMPTY_STATE) ;
            if (listener != null) {
                listener.onProgressAfter();
            }
            refresh();
            break;
        case MotionEvent.ACTION_MOVE:
            if (isTouchLocked) {
                handleDrag(event); 
            } else { 
                // Horizontal movement within touchSlop is absorbed; beyond it, the stored down is
                // replayed as a press and the drag starts.
                if (Math.abs(event.getX() - downX) <= touchSlop)
                    return true;
                handlePress(downEvent);
                lockTouch();
                handleDrag(event);
                requestParentNoIntercept();
            }
            break; 
        }

        return true;
    }
    
    public void setHeart(int minHeart,int maxHeart){
        this.minHeart = minHeart;
        this.maxHeart = maxHeart;
        heartRange = this.maxHeart - this.minHeart;
        
        // pixelsPerStep is 0 if this runs before measuring; handleDrag then computes it on first
        // use.
        pixelsPerStep = 10 * trackWidth / heartRange;
    }
    
    public void setHighCurrent(int max){
    	// Also stored as a percentage so onMeasure can place the thumb again: min 100, max 200 and
    	// value 175 give 75.
    	highPercent = (max - this.minHeart)*100.0/(this.maxHeart - this.minHeart);
        // Integer arithmetic: min 100, max 200, trackWidth 650 and a value of 175 give 75*650/100
        // = 487 before the half thumb is added. The percent is kept exact, and
        // onMeasure rebuilds the position from it.
        highPosition = (double) (((max - this.minHeart)* trackWidth)/heartRange)+thumbWidth/2;
        needsSync=true;
        refresh();
    }
    
    public void setLowCurrent(int min){
    	// Same as setHighCurrent for the low thumb: value 130 in 100–200 gives 30%, and the next
    	// draw compares the result with the saved range.
    	lowPercent = (min - this.minHeart)*100.0/(this.maxHeart - this.minHeart);
        lowPosition = (double) (((min - this.minHeart)* trackWidth)/heartRange)+thumbWidth/2;
        needsSync=true;
        refresh();
    }

    public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 为右侧滑动块设置百分比的进度值
     * @param highProgress 右侧（较大值）滑动块的百分比进度值
     */
    public void setProgressHigh(double highProgress) {
        // Takes a percentage from 0 to 100. Setting isProgressSet turns on stepList snapping and
        // mutes onProgressChanged until the next press.
        this.highPercent = highProgress;
        this.highPosition =  highProgress/100 * trackWidth + thumbWidth/2;
        isProgressSet=true;
        refresh();
    }

    public void setProgressLow(double lowProgress) {
        this.lowPercent = lowProgress;
        this.lowPosition =  lowProgress/100 * trackWidth + thumbWidth/2;
        isProgressSet=true;
        refresh();
    }
 
    public void setScrollBarHeight(int scrollBarHeight) {
        this.scrollBarHeight = scrollBarHeight;
    }
 
    /**
     * trackWidth and positions derive from thumbWidth only in onMeasure, so this must run before
     * measuring; it requests no redraw.
     */
    public void setThumbWidthAndHeight(int thumbWidth, int thumbHeight) {
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }
    
    public void setTypeList(ArrayList list){
        // The list is kept by reference and read as Integer values during snapping.
        this.stepList = list;
    }
 
    /**滑动监听事件*/
    public static interface OnProgressChangeListener {
         /**
          * Called in order: Before on a press, Changed on each draw, After on up or cancel.
          */
         void onProgressBefore();
         void onProgressChanged(SeekBarPressure seekBar,int progressLow,int progressHigh);
         void onProgressAfter();
    }
}
