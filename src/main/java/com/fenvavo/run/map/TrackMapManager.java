package com.fenvavo.run.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.dao.MileStonePoint;

import io.chgocn.plug.BaseApplication;
import io.chgocn.plug.util.Logger;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

public class TrackMapManager {

    private static final String TAG = TrackMapManager.class.getSimpleName();
    /**
     * 是否已通过moveToCenter移动到中心
     */
    public boolean centered=false;
    /**
     * 起点
     */
    private Marker startMarker;
    /**
     * 当前位置
     */
    private Marker endMarker, locationMarker;
    /**
     * 起点颜色比率/轨迹颜色渐变百分比
     */
    private float defaultStartColorRatio = 90;
    /**
     * Starts at 90; setStartColor keeps the value between 20 and 80, or falls back to 90.
     */
    protected float startColorRatio = defaultStartColorRatio;
    /**
     * initLocation 调用后置为true
     */
    private boolean locationInitialized;
    /**
     *newLatLngZoom时的默认缩放，
     */
    private float defaultZoom = 18;
    /**
     * 线宽
     */
    private float lineWidth = 6f;
    /**
     * 当前位置 图标
     */
    private BitmapDescriptor locationIcon;
    /**
     *图标，公里数
     */
    private List<Marker> mileStoneMarkers;
    /**
     * Lines of the current track; copyPreLines moves them into prePolylines and clearLines removes
     * them from the map.
     */
    private List<Polyline> polylines;
    /**
     *上一段轨迹的轨迹线
     */
    private List<Polyline> prePolylines;
    /**
     * 小地图上的屏幕偏移
     */
    private int[] screenOffset;
    /**
     * 最近一次设置的定位点
     */
    private LatLng location;
    private int selectedIndex = -1;
    private Context context;
    private AMap aMap;
    /**
     * Camera-fit area sizes in pixels; selfAdaptionMapView computes them once and treats zero as
     * not yet computed.
     */
    private int mapPaddingVertical, mapPaddingHorizontal;
    /**
     *marker的标题
     */
    private String markerTitle;
    /**
     * 白色画布
     */
    private Polygon whitePolygon;
    /**
     *背景图
     */
    private GroundOverlay bgOverlay;

    /**
     * Collects the track points drawn so far so selfAdaptionMapView can fit the camera around
     * them.
     */
    private LatLngBounds.Builder boundsBuilder;

    public TrackMapManager(Context context, AMap aMap) {
        this.aMap = aMap;
        this.mileStoneMarkers = new ArrayList<>();
        this.polylines = new ArrayList<>();
        this.prePolylines=new ArrayList<>();
        this.context = context;
        boundsBuilder = new LatLngBounds.Builder();
    }

    /**
     * Draws the kilometre number centred across the km_marker bitmap, with a stroked circle in the
     * track color, into a new transparent bitmap of the same size. Text size scales with screen
     * width from 13 at 480 px, so a 960 px screen gets 26. The circle is centred at half the
     * bitmap width, with a radius 1.69 smaller, which is half the 3.38 stroke width, so the ring
     * stays inside the bitmap edge.
     */
    private BitmapDescriptor createMileStoneIcon(MileStonePoint point) {
        String km = String.valueOf(point.getKm());
        Paint tPaint = new Paint();
        tPaint.setAntiAlias(true);
        tPaint.setColor(context.getResources().getColor(R.color.black));
        tPaint.setTextSize(BaseApplication.screenWidth / 480.0F * 13.0F);

        Paint cPaint = new Paint();
        cPaint.setAntiAlias(true);
        cPaint.setStyle(Paint.Style.STROKE); //设置为空心
        cPaint.setStrokeWidth(3.38F);//线条宽度
        if(AppContext.get("locus_select", 0) == 0){
            cPaint.setColor(context.getResources().getColor(R.color.red_locus));
        }else{
            cPaint.setColor(context.getResources().getColor(R.color.blue_locus));
        }

        Bitmap oBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.km_marker);

        int markerLen = oBitmap.getWidth();
        int markerHeight = oBitmap.getHeight();

        Bitmap originalBitmap = Bitmap.createScaledBitmap(oBitmap, markerLen, markerHeight, false);
        Bitmap textBitmap = Bitmap.createBitmap(markerLen, markerHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(textBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // Horizontal start that centres the text: a 60 px wide bitmap and 20 px of text give x =
        // 20.
        float xx = (originalBitmap.getWidth() - tPaint.measureText(km)) / 2;
        float yy = (markerLen + BaseApplication.screenWidth / 480.0F * 13.0F) / 2 - 3;
        float skip_h=markerLen/2;
        canvas.drawBitmap(originalBitmap, 0, 0, tPaint);

        canvas.drawCircle(skip_h,skip_h, skip_h-1.69F,cPaint); // 小圆
        canvas.drawText(km, xx, yy, tPaint);

        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.restore();
        return BitmapDescriptorFactory.fromBitmap(textBitmap);
    }

    /**
     * Covers exactly the currently visible region with the density-specific background image at
     * zIndex 6, above the white polygon and below the track lines. Every gesture is then disabled
     * so the image cannot drift away from the view.
     */
    public void addBgLineOverLay(){
        LatLngBounds bounds=new LatLngBounds.Builder()
                .include(aMap.getProjection().getVisibleRegion().nearLeft)
                .include(aMap.getProjection().getVisibleRegion().farRight)
                .build();
        GroundOverlayOptions groundOverlayOptions=new GroundOverlayOptions();
        groundOverlayOptions.anchor(0.5f, 0.5f)
                .transparency(0)
                .zIndex(6)
                .image(BitmapDescriptorFactory.fromResource(getBgFromDpi()))
                .positionFromBounds(bounds);
        bgOverlay=aMap.addGroundOverlay(groundOverlayOptions);
        aMap.getUiSettings().setScrollGesturesEnabled(false);
        aMap.getUiSettings().setZoomGesturesEnabled(false);

        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setAllGesturesEnabled(false);
    }

    public void addDotLine(List<LatLng> latLngList) {
        // Null or single-point lists draw nothing and leave the bounds untouched.
        if(latLngList==null||latLngList.size()<2) {
            return;
        }
        // Adds the points to the camera-fit bounds before drawing, so selfAdaptionMapView also
        // frames dotted sections.
        for (LatLng latLng : latLngList) {
            boundsBuilder.include(latLng);
        }
        polylines.add(aMap.addPolyline(MapOptionsFactory.getInstance().getDotPolylineOptions(context, latLngList)));
    }

    public void addLine(LatLng start, LatLng end) {
        //保存轨迹点
        boundsBuilder.include(start).include(end);
        polylines.add(aMap.addPolyline(MapOptionsFactory.getInstance().getPolylineOptions(start, end)));
    }

    public void addLine(List<LatLng> latLngList) {

        for (LatLng latLng : latLngList) {
            boundsBuilder.include(latLng);
        }
        polylines.add(aMap.addPolyline(MapOptionsFactory.getInstance().getPolylineOptions(context, latLngList)));
    }

    /**
     * Each call adds one marker to mileStoneMarkers in call order; setMileStoneVisible(int) relies
     * on that order when it picks which markers to show.
     */
    public void addOneMileOverLay(LatLng point,int km){
        Logger.e(TAG,"add one mile overlay");
        MileStonePoint point1=new MileStonePoint();
        point1.setKm(km);
        BitmapDescriptor icon = createMileStoneIcon(point1);
        mileStoneMarkers.add(aMap.addMarker(
                MapOptionsFactory.getInstance()
                        .getGpsMilePointMarkerOptions(point, icon)
        ));
    }

    /**
     * Fills a square reaching 50 degrees in each direction from the point at zIndex 5, so it hides
     * the base map under the track; a null point uses the camera target.
     */
    public void addWhiteOverLay(LatLng latLng ){
        whitePolygon=aMap.addPolygon(new PolygonOptions().addAll(getBackGroundRectangle(latLng))
                .zIndex(5).fillColor(Color.argb(255, 249, 245, 237)).strokeWidth(0));
    }
    public void clearLines() {
        for (Polyline polyline : polylines) {
            // A removal failure is printed and skipped, so the remaining lines are still removed
            // and the list is still emptied.
            try {
                polyline.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        polylines.clear();
    }

    /**
     * 清除上次定位的地址marker
     */
    public void clearLocation() {
        // Drops the reference and recycles the stored icon bitmap, if one exists.
        locationMarker = null;
        if (locationIcon != null)
            locationIcon.recycle();
    }
    public void clearPreLines(){
        for (Polyline polyline : prePolylines) {
            try {
                polyline.remove();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        prePolylines.clear();
    }

    public void clearRouteTracker() {
        for (Marker marker : mileStoneMarkers) {
            marker.remove();
        }
        mileStoneMarkers.clear();
    }
    /**
     * Moves the current lines into prePolylines without taking them off the map, so the next
     * addLine calls start a fresh list. clearPreLines can later remove the old segment on its own.
     */
    public void copyPreLines(){
        for (Polyline polyline : polylines) {
            try {
                prePolylines.add(polyline);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        polylines.clear();
    }
    /**
     * Corners run clockwise from north-east. A null argument falls back to the current camera
     * target.
     */
    public List<LatLng> getBackGroundRectangle(LatLng latLng ){
         if(latLng==null) latLng=aMap.getCameraPosition().target;

        LatLng a = new LatLng(latLng.latitude+50, latLng.longitude+50);
        LatLng b = new LatLng(latLng.latitude+50, latLng.longitude-50);
        LatLng c = new LatLng(latLng.latitude-50, latLng.longitude-50);
        LatLng d = new LatLng(latLng.latitude-50, latLng.longitude+50);

        return Arrays.asList(a, b, c, d);
    }
    /**
     * Needs the context to be an Activity, or the cast throws ClassCastException. Density at or
     * below 1.5 uses hdpi, exactly 2 uses xhdpi, exactly 3 uses xxhdpi, and above 3 uses xxxhdpi.
     * Densities in between, such as 2.625, fall through to xhdpi.
     */
    public int getBgFromDpi() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        if (density <= 1.5) {
            return R.drawable.bg_privacy_track_line_hdpi;
        }
        if (density == 2) {
            return R.drawable.bg_privacy_track_line_xhdpi;
        }
        if (density == 3) {
            return R.drawable.bg_privacy_track_line_xxhdpi;
        }
        if (density > 3) {
            return R.drawable.bg_privacy_track_line_xxxhdpi;
        }
        return R.drawable.bg_privacy_track_line_xhdpi;
    }

    /**
     * Only logs each kilometre marker's visibility, numbered from 1.
     */
    public void getMarkerState(){
        int size = mileStoneMarkers.size();
        for (int i = 0 ; i< size ; i++){
            Logger.e(TAG, (i+1) + " : " + mileStoneMarkers.get(i).isVisible());
        }

    }

    public float getZoomLevel() {
        return aMap.getCameraPosition().zoom;
    }


    /**
     * 适配地图插件
     *
     * @param lat
     * @param lng
     * @return
     */
    public LatLng gpsPointRevertLatLng(double lat, double lng) {
        return new LatLng(lat, lng);
    }

    /**
     * Shows the current position with the plain location icon (move=false) and only recentres on
     * request. locationInitialized is set whether or not the camera moved.
     */
    public void initLocation(double lat, double lng,boolean moveToCenter) {
        com.amap.api.maps.model.LatLng aLatLng = new com.amap.api.maps.model.LatLng(lat, lng);
        setEndPoint(aLatLng, false);
        if(moveToCenter){
            moveToCenter(aLatLng);
        }
        locationInitialized = true;
    }

    /**
     * Moves the camera so the point lands at the screen position given by screenOffset instead of
     * the centre. Example: the point on screen at (300, 400), the map centre at (540, 960) and an
     * offset of (540, 700) give a new camera target taken from (300, 660). Without an offset it
     * simply pans to the point.
     */
    public void moveCameraOnSmallMap(LatLng latLng) {
        Projection projection = aMap.getProjection();
        Point mapCenter = projection.toScreenLocation(aMap.getCameraPosition().target);
        Point pointCenter = projection.toScreenLocation(latLng);
        if (mapCenter != null && screenOffset != null) {
            int x = pointCenter.x + mapCenter.x - screenOffset[0];
            int y = pointCenter.y + mapCenter.y - screenOffset[1];
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(aMap.getProjection().fromScreenLocation(new Point(x, y))));
        } else
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    /**
     * Also zooms to defaultZoom 18 and marks the map as centered.
     */
    public void moveToCenter(LatLng latLng) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom));
        centered=true;
    }
    /**
     * moveDimension=true zooms to 18; false pans while keeping the zoom. Neither path sets
     * centered.
     */
    public void moveToCenter(LatLng latLng,boolean moveDimension){
        if(moveDimension){
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom));
        }else{
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
    }

    /**
     * Centres on the midpoint of the points' bounding box at zoom 18. Example: latitudes 30.0 and
     * 30.2 give 30.1. An empty list throws IndexOutOfBoundsException at get(0).
     */
    public void moveToCenter(List<com.fenvavo.run.dao.Point> pointList){
        double north,south,west,east;
        north=south=pointList.get(0).getLat();
        west=east=pointList.get(0).getLng();
        for(int i=0;i<pointList.size();i++){
            if(south>pointList.get(i).getLat()){
                south=pointList.get(i).getLat();
            }
            if(north<pointList.get(i).getLat()){
                north=pointList.get(i).getLat();
            }
            if(west>pointList.get(i).getLng()){
                west=pointList.get(i).getLng();
            }
            if(east<pointList.get(i).getLng()){
                east=pointList.get(i).getLng();
            }
        }
        double mLat=(north+south)/2;
        double mLng=(east+west)/2;
        LatLng middleLatLng=new LatLng(mLat,mLng);
        moveToCenter(middleLatLng);
    }
    /**
     * Fits the camera to the points' bounding box with 50 px padding, so the zoom follows the
     * track's size. It needs at least one point, like moveToCenter(List).
     */
    public void moveToCenterByZoomLevel(List<com.fenvavo.run.dao.Point> pointList){
        double north,south,west,east;
        north=south=pointList.get(0).getLat();
        west=east=pointList.get(0).getLng();
        for(int i=0;i<pointList.size();i++){
            if(south>pointList.get(i).getLat()){
                south=pointList.get(i).getLat();
            }
            if(north<pointList.get(i).getLat()){
                north=pointList.get(i).getLat();
            }
            if(west>pointList.get(i).getLng()){
                west=pointList.get(i).getLng();
            }
            if(east<pointList.get(i).getLng()){
                east=pointList.get(i).getLng();
            }
        }
        LatLngBounds.Builder builder=new LatLngBounds.Builder();
        builder.include(new LatLng(south,west))
                .include(new LatLng(south,east))
                .include(new LatLng(north,east))
                .include(new LatLng(north,west));
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }
    /**
     * Removes both markers and starts a new bounds builder, so later camera fits cover only points
     * added after this call. Lines and kilometre markers stay on the map.
     */
    public void reset() {
        if (endMarker != null) {
            endMarker.remove();
            endMarker.destroy();
            endMarker = null;
        }

        if (startMarker != null) {
            startMarker.remove();
            startMarker.destroy();
            startMarker = null;
        }
        this.boundsBuilder = null;
        boundsBuilder = new LatLngBounds.Builder();
    }

    /**
     * 以保存的定位点重新调用setLocation
     */
    public void resetLocation() {
        // Replays the last stored point with mapExpanded=false, which recentres at zoom 18; if no
        // point was ever stored, nothing happens.
        setLocation(location, false);
    }

    /**
     * 是否进行镜头移动
     *
     * @param move true 镜头移动
     *             false 镜头不动
     */
    public void selfAdaptionMapView(boolean move) {
        // The padding is computed on the first fit only. For a 1080×1920 screen at density 3, the
        // area is 1050 px wide and 720 px tall. A failure while building the bounds or moving the
        // camera is caught and printed, and the camera stays where it was.
        if(move){
            if (mapPaddingVertical == 0) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                mapPaddingHorizontal = dm.widthPixels - (int) (10 * dm.density);
                mapPaddingVertical = dm.heightPixels - (int) (400 * dm.density);
            }
            try {
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapPaddingHorizontal, mapPaddingVertical, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reuses the existing marker by moving it, so the move flag only chooses the icon when the
     * marker is first created; the centre anchor is also set only then.
     */
    public void setEndPoint(com.amap.api.maps.model.LatLng latLng, boolean move) {
        if (endMarker != null) {
            endMarker.setPosition(latLng);
        } else {
            endMarker = aMap.addMarker(
                    MapOptionsFactory.getInstance().getEndPointMarkerOptions(context, latLng, move)
            );
            endMarker.setAnchor(0.5F, 0.5F);
        }

    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * 设置定位点位置
     *
     * @param aMapLocation
     */
    public void setLocation(AMapLocation aMapLocation, boolean mapExpanded) {
        // Converts the location fix to an AMap point and applies the same rules as the LatLng
        // overload.
        setLocation(new com.amap.api.maps.model.LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), mapExpanded);
    }

    /**
     * 设置定位点位置
     *
     * @param latLng
     * @param mapExpanded
     */
    public void setLocation(com.amap.api.maps.model.LatLng latLng, boolean mapExpanded) {
        // A null point is ignored, so the previously stored location is kept for resetLocation.
        if (latLng != null) {
            this.location = latLng;
            // Only the collapsed map follows the location; the expanded map leaves the camera
            // where the user put it.
            if (!mapExpanded) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom));
            }
        }
    }

    /**
     * The title is stored and, if an end marker exists, shown right away in its info window.
     */
    public void setMarkerTile(String title) {
        markerTitle = title;
        if (endMarker != null) {
            endMarker.setTitle(markerTitle);
            endMarker.showInfoWindow();
        }
    }

    /**
     * Shows every pointNum-th marker and hides the rest: pointNum 3 shows indices 2, 5, 8, which
     * are the 3rd, 6th and 9th markers added. pointNum 0 throws ArithmeticException.
     */
    public void setMileStoneVisible(int pointNum){
        Logger.e(TAG,"interval: "+  pointNum);
        for(int i = 0; i< mileStoneMarkers.size(); i++){
            if(((i+1)%pointNum) == 0){
                mileStoneMarkers.get(i).setVisible(true);
            }else{
                mileStoneMarkers.get(i).setVisible(false);
            }
        }
    }
    public void setMileStoneVisible(boolean visibility){

        for (Marker marker : mileStoneMarkers) {
            // A failure on one marker is printed and the loop goes on with the rest.
            try {
                marker.setVisible(visibility);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores 90 divided by the argument, keeping it only within 20 to 80. Example: 2 gives 45,
     * which is kept; 1 gives 90, which is above 80 and so resets to 90; 10 gives 9, which is below
     * 20 and so resets to 90. An argument of 0 makes the float result infinite, which also resets
     * to 90.
     */
    public void setStartColor(float startColorRatio) {
        this.startColorRatio = defaultStartColorRatio / startColorRatio;
        this.startColorRatio = this.startColorRatio <= 80 ? this.startColorRatio : defaultStartColorRatio;
        this.startColorRatio = this.startColorRatio >= 20 ? this.startColorRatio : defaultStartColorRatio;
    }

    /**
     * Starting a track removes any end marker and rebuilds the start marker, anchored
     * bottom-centre so the pin tip sits on the point. An expanded map pans to the point without
     * changing the zoom.
     */
    public void setStartPoint(LatLng latLng, boolean mapExpanded) {
        boundsBuilder.include(latLng);
        if (endMarker != null) {
            endMarker.remove();
            endMarker.destroy();
            endMarker = null;
        }
        if (startMarker != null) {
            try {
                startMarker.remove();
                startMarker.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startMarker = null;
        }

        startMarker = aMap.addMarker(MapOptionsFactory.getInstance().getStartPointMarkerOptions(context, latLng));
        startMarker.setAnchor(0.5F, 1);
        if (mapExpanded) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
    }
    /**
     * Moves an existing start marker rather than recreating it, and leaves the end marker and the
     * camera alone; the mapExpanded and flag arguments are not read.
     */
    public void setStartPoint(LatLng latLng,boolean mapExpanded,boolean flag){
        boundsBuilder.include(latLng);
        if(startMarker!= null){
            startMarker.setPosition(latLng);
        }else{
            MarkerOptions markerOptions=new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.perspective(true);
            markerOptions.draggable(true);
            Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_start_marker);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(decodeResource));
            markerOptions.setFlat(false);
            startMarker =aMap.addMarker(markerOptions);
            startMarker.setAnchor(0.5F,1);
        }

    }

    /**
     * 设置白色画布和背景图是否可见
     * @param visible
     */
    public void setWhiteCanvasVisible(boolean visible){
        // Either overlay may be absent, so each one is checked separately.
        if(whitePolygon!=null){
            whitePolygon.setVisible(visible);
        }
        if(bgOverlay!=null){
            if(visible){
                // The image is re-fitted to the current visible region each time, because the
                // camera may have moved while it was hidden.
                LatLngBounds bounds=new LatLngBounds.Builder()
                        .include(aMap.getProjection().getVisibleRegion().nearLeft)
                        .include(aMap.getProjection().getVisibleRegion().farRight)
                        .build();
                bgOverlay.setPositionFromBounds(bounds);
                bgOverlay.setVisible(true);
                aMap.getUiSettings().setScrollGesturesEnabled(false);
                aMap.getUiSettings().setZoomGesturesEnabled(false);

                aMap.getUiSettings().setRotateGesturesEnabled(false);
                aMap.getUiSettings().setTiltGesturesEnabled(false);
                aMap.getUiSettings().setAllGesturesEnabled(false);
            }else{
                // Hiding re-enables only scrolling and zooming; rotate and tilt, turned off when
                // the overlay was shown, stay off.
                bgOverlay.setVisible(false);
                aMap.getUiSettings().setScrollGesturesEnabled(true);
                aMap.getUiSettings().setZoomGesturesEnabled(true);
            }

        }

    }
}
