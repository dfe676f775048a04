// Stand-in for the AMap SDK's com.amap.api.maps.model.Marker.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.amap.api.maps.AMap;
import com.amap.api.maps.BaseOverlay;
import com.amap.api.maps.Projection;

/** An icon at a point, with a title shown above it while its info window is open. */
public final class Marker extends BaseOverlay {
    private static final float DEFAULT_SIZE = 40;
    private final MarkerOptions options;
    private String title;
    private boolean infoWindowShown;

    public Marker(AMap map, MarkerOptions options) {
        super(map, 0);
        this.options = options;
    }

    public void setPosition(LatLng position) {
        options.position = position;
        redraw();
    }

    public void setAnchor(float u, float v) {
        options.anchor(u, v);
        redraw();
    }

    public void setTitle(String title) {
        this.title = title;
        redraw();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        redraw();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        redraw();
    }

    public void destroy() {
        remove();
    }

    /** The icon's box on screen; a marker without an icon is a DEFAULT_SIZE red dot. */
    private RectF frame(Projection projection, Context context) {
        if (options.position == null) return null;
        Bitmap icon = options.icon == null ? null : options.icon.getBitmap(context);
        float w = icon == null ? DEFAULT_SIZE : icon.getWidth();
        float h = icon == null ? DEFAULT_SIZE : icon.getHeight();
        Point p = projection.toScreenLocation(options.position);
        float left = p.x - options.anchorU * w, top = p.y - options.anchorV * h;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void draw(Canvas canvas, Projection projection, Context context) {
        RectF frame = frame(projection, context);
        if (frame == null) return;
        Bitmap icon = options.icon == null ? null : options.icon.getBitmap(context);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (icon != null) {
            canvas.drawBitmap(icon, frame.left, frame.top, paint);
        } else {
            // Without an icon this stub draws a plain red dot, where AMap shows its default marker
            // icon.
            paint.setColor(Color.RED);
            canvas.drawCircle(frame.centerX(), frame.centerY(), DEFAULT_SIZE / 2, paint);
        }
        // The info window here is only a drawn box with the title; AMap shows a separate window
        // view, by default with title and snippet.
        if (infoWindowShown && title != null) {
            paint.setTextSize(32);
            float textWidth = paint.measureText(title);
            RectF box = new RectF(frame.centerX() - textWidth / 2 - 12, frame.top - 56,
                    frame.centerX() + textWidth / 2 + 12, frame.top - 8);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(box, 8, 8, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(title, box.left + 12, box.bottom - 14, paint);
        }
    }

    @Override
    protected boolean hit(Projection projection, Context context, float x, float y) {
        RectF frame = frame(projection, context);
        return frame != null && frame.contains(x, y);
    }
}
