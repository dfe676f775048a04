// Stand-in for the AMap SDK's com.amap.api.maps.UiSettings.
package com.amap.api.maps;

/**
 * Which controls and gestures the map offers. The stand-in map has no controls and pans with one
 * finger when scrolling is allowed.
 */
public class UiSettings {
    boolean scrollGestures = true;
    private boolean zoomGestures = true, rotateGestures = true, tiltGestures = true;
    private boolean myLocationButton, zoomControls = true, scaleControls;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = zoomGestures = rotateGestures = tiltGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }
}
