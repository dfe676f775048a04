/*
 * Rain animation built on BaseView. Fifty Raindrop objects, sized to the visible display frame,
 * are drawn as white lines. updateState advances each of them through rain(), and recycleDrops
 * resets any whose start point has reached the bottom.
 */
package com.fenvavo.run.view.rain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;

public class RainView extends BaseView {
    private ArrayList<Raindrop> drops;
    private Paint paint;
    public RainView(Context context) {
        super(context);
    }

    public RainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * BaseView's constructor runs this before RainView's constructor body. For that reason drops
     * and paint must stay without field initializers, since those would run afterwards and
     * overwrite the values set here.
     */
    @Override
    protected void initViewSize() {
        super.initViewSize();

        drops=new ArrayList<>();
        for(int i=0;i<50;i++){
            drops.add(new Raindrop(viewWidth,viewHeight));
            }

        paint=new Paint();
        if(paint!=null){
            paint.setColor(Color.WHITE);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        for(Raindrop r:drops){

            canvas.drawLine(r.getStartX(),r.getStartY(),r.getStopX(),r.getStopY(),paint);
        }
    }

    @Override
    protected void updateState() {
        for(Raindrop r:drops){
            r.rain();
        }
    }

    @Override
    protected boolean recycleDrops() {
        for(Raindrop r:drops){
            // Compares against the laid-out height from getHeight, not against viewHeight.
            if(r.getStartY()>=getHeight()){
                r.initRandom();
            }
        }
        return false;
    }

    @Override
    protected void onStop() {

    }
}
