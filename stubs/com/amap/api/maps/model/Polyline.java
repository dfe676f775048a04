// Stand-in for the AMap SDK's com.amap.api.maps.model.Polyline: a line through points.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.BaseOverlay;
import com.amap.api.maps.Projection;

public final class Polyline extends BaseOverlay {
    private final PolylineOptions options;

    public Polyline(AMap map, PolylineOptions options) {
        super(map, options.zIndex);
        this.options = options;
    }

    @Override
    protected void draw(Canvas canvas, Projection projection, Context context) {
        if (options.points.size() < 2) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(options.color);
        paint.setStrokeWidth(options.width);
        if (options.dotted) paint.setPathEffect(new DashPathEffect(new float[]{options.width, options.width * 2}, 0));
        canvas.drawPath(path(projection, options.points), paint);
    }

    static Path path(Projection projection, Iterable<LatLng> points) {
        Path path = new Path();
        boolean first = true;
        for (LatLng latLng : points) {
            Point p = projection.toScreenLocation(latLng);
            if (first) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
            first = false;
        }
        return path;
    }
}
