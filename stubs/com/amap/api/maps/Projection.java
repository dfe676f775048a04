// Stand-in for the AMap SDK's com.amap.api.maps.Projection.
package com.amap.api.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Screen pixels <-> degrees, an equirectangular projection around the camera target, scaled like
 * 256-dp web-map tiles.
 */
public class Projection {
    private final LatLng center;
    private final int width, height;
    /** Pixels per degree, east-west and north-south. */
    private final double kx, ky;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.center = camera.target;
        this.width = width;
        this.height = height;
        this.kx = pixelsPerDegree(camera.zoom, density);
        // The SDK's Mercator projection stretches north-south by each point's own latitude. This
        // stub stretches every point by the camera target's latitude alone, so points far north or
        // south of the centre land off the SDK's positions.
        this.ky = kx / Math.cos(Math.toRadians(center.latitude));
    }

    static double pixelsPerDegree(float zoom, float density) {
        return 256 * density * Math.pow(2, zoom) / 360;
    }

    public Point toScreenLocation(LatLng latLng) {
        PointF p = toScreen(latLng);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    PointF toScreen(LatLng latLng) {
        return new PointF((float) (width / 2.0 + (latLng.longitude - center.longitude) * kx),
                (float) (height / 2.0 - (latLng.latitude - center.latitude) * ky));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(center.latitude - (point.y - height / 2.0) / ky,
                center.longitude + (point.x - width / 2.0) / kx);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0)));
    }
}
