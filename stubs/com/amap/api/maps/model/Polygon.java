// Stand-in for the AMap SDK's com.amap.api.maps.model.Polygon: a filled area with a black outline.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.amap.api.maps.AMap;
import com.amap.api.maps.BaseOverlay;
import com.amap.api.maps.Projection;

public final class Polygon extends BaseOverlay {
    private final PolygonOptions options;

    public Polygon(AMap map, PolygonOptions options) {
        super(map, options.zIndex);
        this.options = options;
    }

    @Override
    protected void draw(Canvas canvas, Projection projection, Context context) {
        if (options.points.size() < 3) return;
        Path path = Polyline.path(projection, options.points);
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(options.fillColor);
        canvas.drawPath(path, paint);
        if (options.strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(options.strokeWidth);
            // The outline is always black in this stub; AMap's polygons take their stroke colour
            // from the options.
            paint.setColor(Color.BLACK);
            canvas.drawPath(path, paint);
        }
    }
}
