// Stand-in for the AMap SDK's com.amap.api.maps.AMap.
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The map behind a MapView. Keeps the camera, the overlays and the listeners; draws onto the view
 * and answers taps and one-finger pans.
 */
public class AMap {
    /** My-location types: move to the first fix only, or follow every fix. */
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_MAP_FOLLOW = 2;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<BaseOverlay> overlays = new ArrayList<>();
    /** Starts over Beijing at city zoom. */
    CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 10);
    private boolean loaded;

    private OnMapLoadedListener mapLoadedListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener mapTouchListener;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private Location myLocation;

    private float downX, downY, lastX, lastY;
    private boolean panning;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), view.getResources().getDisplayMetrics().density);
    }

    /** Moves at once; the camera listener hears of it on the main looper. */
    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, width(), height(), view.getResources().getDisplayMetrics().density);
        redraw();
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                    cameraChangeListener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(this, options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(this, options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(this, options));
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return add(new GroundOverlay(this, options));
    }

    private <T extends BaseOverlay> T add(T overlay) {
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    /** Removes every marker, line, polygon and ground overlay. */
    public void clear() {
        overlays.clear();
        redraw();
    }

    public void setLocationSource(LocationSource source) {
        this.locationSource = source;
    }

    /** With a location source set, turning this on activates it and shows its fixes as a blue dot. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (!myLocationEnabled || location == null) return;
                    boolean first = myLocation == null;
                    myLocation = location;
                    if (first || myLocationType == LOCATION_TYPE_MAP_FOLLOW) {
                        moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                    } else {
                        redraw();
                    }
                }
            });
        } else {
            locationSource.deactivate();
            myLocation = null;
            redraw();
        }
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    /** Called once the map has been laid out, at once if it already has. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded) postLoaded();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    void onLaidOut() {
        if (loaded) return;
        loaded = true;
        postLoaded();
    }

    private void postLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
            }
        });
    }

    void removeOverlay(BaseOverlay overlay) {
        overlays.remove(overlay);
        redraw();
    }

    void redraw() {
        view.postInvalidate();
    }

    /** Until laid out, the map is taken as large as the screen. */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    /** Overlays in zIndex order, equal ones in the order they were added. */
    private List<BaseOverlay> stacked() {
        List<BaseOverlay> list = new ArrayList<>(overlays);
        Collections.sort(list, new Comparator<BaseOverlay>() {
            @Override
            public int compare(BaseOverlay a, BaseOverlay b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return list;
    }

    void draw(Canvas canvas) {
        // Where the SDK map draws its tiles, this stub only paints a flat colour, so nothing but
        // the overlays and the location dot ever shows.
        canvas.drawColor(Color.rgb(242, 239, 233));
        Projection projection = getProjection();
        for (BaseOverlay overlay : stacked()) {
            if (overlay.isVisible()) overlay.draw(canvas, projection, view.getContext());
        }
        if (myLocation != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 16, paint);
            paint.setColor(Color.rgb(30, 136, 229));
            canvas.drawCircle(p.x, p.y, 12, paint);
        }
    }

    /** A tap hits the top marker under it, else reaches the map; a drag pans the map. */
    boolean onTouch(MotionEvent event) {
        if (mapTouchListener != null) mapTouchListener.onTouch(event);
        float x = event.getX(), y = event.getY();
        // Only a one-finger drag (pan) and a tap are handled. Pinch zoom, rotation and tilt, which
        // the SDK map offers by default, do nothing here whatever UiSettings is set to.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                panning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (uiSettings.scrollGestures && (panning || Math.hypot(x - downX, y - downY) > slop)) {
                    panning = true;
                    Projection projection = getProjection();
                    LatLng target = projection.fromScreenLocation(new Point(Math.round(width() / 2f - (x - lastX)),
                            Math.round(height() / 2f - (y - lastY))));
                    camera = new CameraPosition(target, camera.zoom);
                    redraw();
                    if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(camera);
                } else {
                    tap(x, y);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        List<BaseOverlay> list = stacked();
        for (int i = list.size() - 1; i >= 0; i--) {
            BaseOverlay overlay = list.get(i);
            if (overlay instanceof Marker && overlay.isVisible() && overlay.hit(projection, view.getContext(), x, y)) {
                Marker marker = (Marker) overlay;
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
