// Part of the AMap SDK stand-in (no such class in the SDK).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;

/**
 * What markers, lines, polygons and ground overlays share: the map they are on, visibility,
 * stacking order and drawing.
 */
public abstract class BaseOverlay {
    private final AMap map;
    private final float zIndex;
    private boolean visible = true;

    protected BaseOverlay(AMap map, float zIndex) {
        this.map = map;
        this.zIndex = zIndex;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw();
    }

    public boolean isVisible() {
        return visible;
    }

    float getZIndex() {
        return zIndex;
    }

    protected void redraw() {
        map.redraw();
    }

    protected abstract void draw(Canvas canvas, Projection projection, Context context);

    /** Whether a tap at this screen point hits the overlay. */
    protected boolean hit(Projection projection, Context context, float x, float y) {
        return false;
    }
}
