/*
 * Records one finger stroke as a Path and redraws it. ACTION_DOWN clears the path and starts it at
 * the touch point, and each ACTION_MOVE adds a straight segment. onDraw strokes the path with a
 * round-capped, round-joined paint. Its color comes from the saved locus_select setting: 0 gives
 * red_locus, any other value blue_locus.
 */
package com.fenvavo.run.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.utils.CommonUtils;

/**  
* @Description :划线控件，绘制触摸移动的轨迹
*/
public class SmartDrawingView extends View{ 

	private int strokeColor;  //画笔颜色  
	private int strokeWidth;  //画笔宽度
	
	/**
	 * Holds only the latest stroke, because each new down resets it.
	 */
	private Path trailPath = new Path();    //移动轨迹
	private Paint strokePaint;    //画笔
	
	private float touchX = 0; //x
	private float touchY = 0; //y 
	
	public SmartDrawingView(Context context) {
		super(context);
		init(context);
	}

	public SmartDrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SmartDrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void initPaint(){
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		// In edit mode strokeWidth is still 0 here, which Android draws as a one-pixel hairline.
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
		strokePaint.setAntiAlias(true); 
		strokePaint.setDither(true); 
		strokePaint.setStrokeMiter(180f);   //线条锐度
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		
		//设置控件可以响应触屏事件
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	/**
	 * In the layout editor init returns early, after creating a default strokePaint.
	 */
	private void init(Context context){
		if(isInEditMode()){
			initPaint();
			return; 
		}  
		// 设置画笔颜色
		strokeColor = AppContext.get("locus_select", 0) == 0 ? getResources().getColor(R.color.red_locus) : getResources().getColor(R.color.blue_locus); 
		// 4 dp converted to pixels for the current screen density.
		strokeWidth = CommonUtils.getInstance().dip2px(context, 4); 
		
		initPaint();  
	} 

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);  
		canvas.drawPath(trailPath, strokePaint); //画移动轨迹
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		touchX = event.getX();  
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:   //按下
			trailPath.reset();  //清空path，重新绘制轨迹
			trailPath.moveTo(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:   //移动  
			trailPath.lineTo(touchX, touchY);//把移动轨迹连接成路径
			break;
		// Up and any other action return false without a redraw, so the finished stroke stays on
		// screen as drawn.
		default:
			return false;
		} 
		postInvalidate();   //刷新
		return true;  //返回已处理事件
	}
	
	/**
	 * Reads the setting again, but requests no redraw, so the new color appears at the next draw.
	 */
	public void  setPaintColor(){
	    strokePaint.setColor(AppContext.get("locus_select", 0) == 0 ? getResources().getColor(R.color.red_locus) : getResources().getColor(R.color.blue_locus));
	}
}
