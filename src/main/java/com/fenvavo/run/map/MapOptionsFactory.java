/*
 * Builds AMap marker and polyline option objects for drawing a run. These cover start, end and
 * kilometre markers, solid track lines in a color chosen by the stored locus_select setting,
 * dotted lines, and black GPS segment lines. All callers share one instance from getInstance, so a
 * width set through setLineWidth applies to every later two-point line from any caller. It also
 * converts plugin LatLng lists into AMap LatLng lists and thins a point list in place before it is
 * drawn.
 */
package com.fenvavo.run.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.fenvavo.plug.amap.LatLng;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MapOptionsFactory {
    private static MapOptionsFactory instance;

    /**
     * Width in raw pixels for two-point lines; the list-based lines use 6dp converted to pixels
     * instead.
     */
    private float lineWidth = 20f;

    private static String TAG = MapOptionsFactory.class.getSimpleName();

    /**
     * Creates the instance lazily on first use; synchronized so two threads calling at once still
     * get the same object.
     */
    public static synchronized MapOptionsFactory getInstance() {
        if (instance == null) {
            instance = new MapOptionsFactory();
        }
        return instance;
    }

    /**
     * Mutates and returns the same list. Each point is compared with the gap to its neighbours,
     * and a point whose gap is larger than the following or preceding gap is removed. Example: A,
     * B, C with A–B 10 m and B–C 3 m: at i=0, 10 > 3 removes A, leaving [B, C]; at i=1 neither
     * branch applies, so [B, C] is returned. An empty list skips the loop and comes back empty.
     */
    public List<LatLng> filterUnstablePoint(List<LatLng> latLngList) {
        if (latLngList.size() == 1) return latLngList;

        // With exactly two points, a second point more than 1.0 m from the first is dropped,
        // leaving only the first.
        if (latLngList.size() == 2
                && AMapUtils.calculateLineDistance(latLngList.get(0).toAmapLatLng(), latLngList.get(1).toAmapLatLng()) > 1.0) {
            latLngList.remove(1);
            return latLngList;
        } else
            for (int i = 0; i < latLngList.size(); i++) {

                // Points with two successors are compared forward (own gap against the next gap);
                // the last two indices are compared backward against the gap before them.
                if (i < latLngList.size() - 2) {
                    float currentDis = AMapUtils.calculateLineDistance(latLngList.get(i).toAmapLatLng(), latLngList.get(i + 1).toAmapLatLng());
                    float lastDis = AMapUtils.calculateLineDistance(latLngList.get(i + 1).toAmapLatLng(), latLngList.get(i + 2).toAmapLatLng());
                    if (currentDis > lastDis) {
                        latLngList.remove(i);
                    }
                } else if (i >= 2) {
                    float currentDis = AMapUtils.calculateLineDistance(latLngList.get(i).toAmapLatLng(), latLngList.get(i - 1).toAmapLatLng());
                    float lastDis = AMapUtils.calculateLineDistance(latLngList.get(i - 1).toAmapLatLng(), latLngList.get(i - 2).toAmapLatLng());
                    if (currentDis > lastDis) {
                        latLngList.remove(i);
                    }

                }
            }
        return latLngList;
    }


    /**
     * 虚线参数
     *
     * @param context
     * @param latLngList
     * @return
     */
    public PolylineOptions getDotPolylineOptions(Context context, List<com.amap.api.maps.model.LatLng> latLngList) {

        // Dotted, geodesic line at zIndex 7, the same layer as the solid track, 6dp wide for the
        // current screen density.
        return new PolylineOptions().addAll(latLngList).width(CommonUtils.getInstance().dip2px(context, 6.0F))
                .setDottedLine(true)
                .color(Color.parseColor("#68ff0000")).zIndex(7).geodesic(true);

    }

    /**
     * GPS点参数
     *
     * @param start
     * @param end
     * @return
     */
    public PolylineOptions getDotPolylineOptions(com.amap.api.maps.model.LatLng start, com.amap.api.maps.model.LatLng end) {
        // GPS segment line: solid black, one pixel wider than lineWidth (21 px by default), at
        // zIndex 15 so it draws above the track lines at 7.
        return new PolylineOptions().add(start, end).width(lineWidth + 1).setDottedLine(false).color(Color.parseColor("#000000")).zIndex(15).geodesic(true);
    }

    private int getLocusColor() {
        // locus_select 0, also the default when unset, gives the red track; any other stored value
        // gives the blue one (4, 153, 227).
        return AppContext.get("locus_select", 0)==0?
                Color.argb(255, 255, 102, 102):// ff6666
                Color.argb(255, 4, 153, 227);
    }



    /**
     * 运程结束点参数MarkerOptions
     *
     * @param context
     * @param latLng
     * @return
     */
    public MarkerOptions getEndPointMarkerOptions(Context context, com.amap.api.maps.model.LatLng latLng, boolean move) {
        // move=true picks the end-of-run icon; false uses the plain location icon, as for a
        // current-position marker.
        int mDrawableResId = move ? R.drawable.ic_end_marker : R.drawable.location_marker;
        return new MarkerOptions().position(latLng).draggable(true).icon(
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), mDrawableResId))
        ).setFlat(false).perspective(true);
    }


    /**
     * The caller supplies the icon, for example a kilometre badge; the centre anchor puts the
     * badge's middle on the point.
     */
    public MarkerOptions getGpsMilePointMarkerOptions(com.amap.api.maps.model.LatLng point,BitmapDescriptor icon){
        return new MarkerOptions().position(point)
                .draggable(true)
                .icon(icon)
                .setFlat(false)
                .perspective(true)
                .anchor(0.5F,0.5F);
    }

    public MarkerOptions getMarkerOptions(Context context, com.amap.api.maps.model.LatLng latLng) {
        return new MarkerOptions().position(latLng).draggable(true).icon(
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.location_marker))
        ).setFlat(false).perspective(true);
    }

    public PolylineOptions getPolylineOptions(Context context, List<com.amap.api.maps.model.LatLng> latLngList) {

        // Track color follows locus_select at the moment of the call, so a setting change only
        // affects lines built afterwards.
        return new PolylineOptions().addAll(latLngList).zIndex(7).color(getLocusColor())
                .width(CommonUtils.getInstance().dip2px(context, 6.0F));
    }
    public PolylineOptions getPolylineOptions(com.amap.api.maps.model.LatLng start, com.amap.api.maps.model.LatLng end) {
        return new PolylineOptions().add(start, end).zIndex(7)
                .color(getLocusColor())
                .width(lineWidth);
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * 起点参数MarkerOptions
     *
     * @param context
     * @param latLng
     * @return
     */
    public MarkerOptions getStartPointMarkerOptions(Context context, com.amap.api.maps.model.LatLng latLng) {
        return new MarkerOptions().position(latLng).draggable(true).icon(
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_start_marker))
        ).setFlat(false).perspective(true);
    }

    /**
     * Builds a new list, one converted point per input point in the same order; the input list is
     * not changed.
     */
    public List<com.amap.api.maps.model.LatLng> switchAmapLatLngs(List<LatLng> latLngList) {
        List<com.amap.api.maps.model.LatLng> aLatLngList = new ArrayList<>();
        for (LatLng latLng : latLngList) {
            aLatLngList.add(latLng.toAmapLatLng());
        }
        return aLatLngList;
    }
}
