/*
 * Draws a round heart-rate badge. invalidate(String) checks a reading, turns it into a percentage
 * of the static maxHeartRate, picks a zone label and fill color, and posts a redraw. onDraw builds
 * the whole picture in an offscreen bitmap: a filled circle whose lower part is whitened, a
 * translucent ring, the percentage and the label. It then copies that bitmap to the screen.
 * maxHeartRate is shared by all instances and must be set to a nonzero value before readings
 * arrive, because both the percentage and the zone divide by it.
 */
package com.fenvavo.run.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.fenvavo.run.R;
import com.fenvavo.run.utils.CommonUtils;

import java.util.regex.Pattern;

/**
 * 跑步模式下的心率显示
 */
public class RunModeHeartRateView extends View{
    
    private Context context; 
    /**
     * Stays empty until the first accepted reading, so the text draws nothing before that.
     */
    private String valueText = "";  //心率
    private String levelText = "";  //心率等级
    /**
     * Starts as the lowest-zone color in init and is replaced by invalidate(String) on each
     * accepted reading.
     */
    private int circleColor; //实心圆颜色
    /**
     * Allocated once, on the first onDraw, at the view size at that moment; later frames reuse it.
     */
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private Paint fillPaint;    //实心绘制画笔
    private Paint ringPaint;    //空心绘制画笔
    private Paint valuePaint;    //心率绘制画笔
    private Paint labelPaint;    //等级绘制画笔
    /**
     * Both text baselines are computed once, when their paints are first created in onDraw, from
     * the view width.
     */
    private float valueY;
    private float labelY;
    
    public static int maxHeartRate; //当前训练模式下最大心率
    
    public RunModeHeartRateView(Context context) {
        super(context);
        init(context);
    }

    public RunModeHeartRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RunModeHeartRateView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void initPaint() {
        //初始化画笔
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(3);
        /**
         * 设置填充方式为描边和填充
         */
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        
    }
    
    /**
     * In edit mode this returns before colors and paints are set, which is why onDraw creates
     * fillPaint itself when it is null.
     */
    private void init(Context context) {
        this.context = context;
        if(isInEditMode()){
            return;
        }
        
        //初始化默认颜色
        circleColor = getResources().getColor(R.color.mode_50_60);
        
        //初始化画笔
        initPaint();
    }
    
    /**
     * Takes a raw reading rather than redrawing directly. The whole string must be digits, so "",
     * "-5" or "72.5" are ignored. Values below 20 are dropped without a redraw, and a digit string
     * beyond int range makes Integer.valueOf throw.
     */
    public void invalidate(String value) { 
        if(Pattern.compile("[0-9]+").matcher(value).matches()){ //先判断收到的是否是心率数值
            Integer realHeart = Integer.valueOf(value); 
            if(realHeart >= 20) {   //过滤心跳传感器收到的不正常的心率数值小于20的情况
                // Integer percentage: with maxHeartRate 190, a reading of 133 gives 13300/190 =
                // 70, shown as "70%".
                valueText = (realHeart*100/maxHeartRate) + "%"; //显示百分比心率
                
                /**
                 * 根据百分比心率区域改变圆形颜色和心率等级
                 *  5: 50%-60%
                 *  6: 60%-70% 
                 *  7: 70%-80%
                 *  8: 80%-90% 
                 *  9: 90%-100% 
                 */
                switch (realHeart*10/maxHeartRate) {
                // The switch value is the percentage's tens digit because of integer division:
                // 1330/190 = 7 picks this zone ladder at case 7.
                case 5:
                    levelText = "热身";
                    circleColor = getResources().getColor(R.color.mode_50_60);
                    break;
                case 6:
                    levelText = "燃脂";
                    circleColor = getResources().getColor(R.color.mode_60_70);
    
                    break;
                case 7:
                    levelText = "心肺";
                    circleColor = getResources().getColor(R.color.mode_70_80);
    
                    break; 
                case 8:
                    levelText = "耐力";
                    circleColor = getResources().getColor(R.color.mode_80_90);
    
                    break;
                case 9:
                    levelText = "无氧";
                    circleColor = getResources().getColor(R.color.mode_90_100);
    
                    break;     
                // Readings under 50% fall to the first zone, and readings at or over 100% fall to
                // the last: 200 of 190 gives 2000/190 = 10.
                default:
                    
                    //百分比心率小于50%时,按照热身算
                    if((realHeart*10/maxHeartRate) < 5) {
                        levelText = "热身";
                        circleColor = getResources().getColor(R.color.mode_50_60);

                    } else if((realHeart*10/maxHeartRate) > 9) {    //大于100%时按照最后一档算
                        levelText = "无氧";
                        circleColor = getResources().getColor(R.color.mode_90_100);

                    }
                    break;
                }
                // postInvalidate lets readings arrive from a non-UI thread.
                postInvalidate();
                
            }
            
        }
        
    }
    
    @Override
    protected void onDraw(Canvas canvas) {  
        // The buffer is created here rather than in init because the view has no size until it is
        // laid out.
        if (bufferCanvas == null) {
            buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }
        if(fillPaint == null)
            initPaint();
        fillPaint.setColor(circleColor);
        
        /**
         * 绘制实心圆
         */
        bufferCanvas.drawCircle(getWidth()/2, getWidth()/2, getWidth()/2-6, fillPaint);
        
        /**
         * 用白色覆盖实心圆与下方圆的相交部分
         */
        fillPaint.setColor(getResources().getColor(R.color.white));
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // SRC_ATOP paints only where the buffer already has pixels. With width 180, this circle is
        // centred at y = 90+110 = 200 with radius 84, so only the band of the upper circle from
        // y=116 down turns white.
        bufferCanvas.drawCircle(getWidth()/2, getWidth()/2+getWidth()*11/18, getWidth()/2-6, fillPaint);
        
        /**
         * 绘制半透明空心圆环
         */
        if(ringPaint == null) {
            ringPaint = new Paint(); 
            ringPaint.setAntiAlias(true);
            ringPaint.setColor(getResources().getColor(R.color.bg_ppw));
            ringPaint.setStyle(Paint.Style.STROKE); 
            
            //设置空心圆的线宽
            ringPaint.setStrokeWidth(3); 
            //设置空心圆为半透明
            ringPaint.setAlpha(50);
            // With DST_ATOP, pixels already in the buffer stay on top where the ring overlaps
            // them, and the translucent ring shows where the buffer is empty.
            ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        }
        bufferCanvas.drawCircle(getWidth()/2, getWidth()/2, getWidth()/2-3, ringPaint);
        
        /**
         * 绘制心率
         */
        if (valuePaint == null) {
            valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            valuePaint.setFakeBoldText(true); //设置是否使用粗体 
            Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            valuePaint.setTypeface(font);
            
            valuePaint.setTextSize(CommonUtils.getInstance().sp2px(context, 20)); 
            valuePaint.setColor(Color.WHITE);
            valuePaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics valueMetrics = valuePaint.getFontMetrics();
            float fontHeight = valueMetrics.bottom - valueMetrics.top;
            // Centres the percentage vertically in a band w*11/18 high that ends at w*11/17. For
            // width 180 that is a 110-high band ending at 116, less half the spare height and the
            // font's bottom.
            valueY = getWidth()*11/17 - ((getWidth()*11/18 - fontHeight)/2 + valueMetrics.bottom);

        }
        bufferCanvas.drawText(valueText, bufferCanvas.getWidth() / 2, valueY, valuePaint);
        
        /**
         * 绘制心率等级
         */
        if (labelPaint == null) {
            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
            labelPaint.setStrokeWidth(3);
            labelPaint.setTextSize(CommonUtils.getInstance().sp2px(context, 12)); 
            labelPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics labelMetrics = labelPaint.getFontMetrics();
            float labelFontHeight = labelMetrics.bottom - labelMetrics.top;
            labelPaint.setColor(getResources().getColor(R.color.text_black));
            // Centres the label in a band w*7/18 high at the bottom of the circle. For width 180
            // that is 70 high and ends at 180, inside the whitened area.
            labelY = getWidth() - ((getWidth()*7/18 - labelFontHeight)/2 + labelMetrics.bottom);
        }
        bufferCanvas.drawText(levelText, bufferCanvas.getWidth() / 2, labelY, labelPaint);
        // The bitmap is copied to the screen once this pass has drawn the latest reading into it.
        canvas.drawBitmap(buffer, 0, 0, null);
    }
}
