// Stand-in for the AMap SDK's com.amap.api.maps.model.GroundOverlay.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.BaseOverlay;
import com.amap.api.maps.Projection;

/** An image laid over a box of the map. */
public final class GroundOverlay extends BaseOverlay {
    private final GroundOverlayOptions options;

    public GroundOverlay(AMap map, GroundOverlayOptions options) {
        super(map, options.zIndex);
        this.options = options;
    }

    public void setPositionFromBounds(LatLngBounds bounds) {
        options.bounds = bounds;
        redraw();
    }

    @Override
    protected void draw(Canvas canvas, Projection projection, Context context) {
        Bitmap image = options.image == null ? null : options.image.getBitmap(context);
        if (image == null || options.bounds == null) return;
        Point sw = projection.toScreenLocation(options.bounds.southwest);
        Point ne = projection.toScreenLocation(options.bounds.northeast);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round((1 - options.transparency) * 255));
        canvas.drawBitmap(image, null, new Rect(sw.x, ne.y, ne.x, sw.y), paint);
    }
}
