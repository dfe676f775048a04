// Stand-in for the AMap SDK's com.amap.api.maps.CameraUpdate: a camera move to apply.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    /** Area the bounds are fitted into; 0 = the map's size. */
    private final int width, height, padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
        if (bounds != null) {
            LatLng sw = bounds.southwest, ne = bounds.northeast;
            LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            double w = Math.max(1, (width > 0 ? width : mapWidth) - 2 * padding);
            double h = Math.max(1, (height > 0 ? height : mapHeight) - 2 * padding);
            double k1 = Projection.pixelsPerDegree(0, density);
            double cos = Math.cos(Math.toRadians(center.latitude));
            // The zoom at which the box's wider side just fills the area.
            double scale = Math.min(w / Math.max(1e-9, (ne.longitude - sw.longitude) * k1),
                    h * cos / Math.max(1e-9, (ne.latitude - sw.latitude) * k1));
            return new CameraPosition(center, clamp((float) (Math.log(scale) / Math.log(2))));
        }
        return new CameraPosition(target != null ? target : current.target,
                zoom != null ? clamp(zoom) : current.zoom);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
