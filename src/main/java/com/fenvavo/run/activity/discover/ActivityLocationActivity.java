/*
 * Shows one venue on an AMap map. onCreate fills the venue name and address from intent extras,
 * sets up the map and its UI settings, then drops a marker at the lat/lng extras and centres the
 * camera there at zoom 17. The activity is its own LocationSource, so enabling the my-location
 * layer hands it the map's listener through activate. The MapView must get onCreate before
 * setupMap asks it for the map, and the pause, resume, save-state and destroy callbacks are passed
 * on to it. The result is set to RESULT_CANCELED and nothing here changes it.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;

public class ActivityLocationActivity extends CheckPermissionsActivity implements AMap.OnMapClickListener, AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener, LocationSource {

    private UiSettings uiSettings;
    private MapView mapView;

    /**
     * Last marker the user tapped, kept so that a tap on the bare map can hide its info window; it
     * is null until a marker is tapped.
     */
    private Marker lastMarker;

    private AMap aMap;

    /**
     * Venue point built by showLocationMarker and reused by activate to centre the camera again.
     */
    private LatLng latLng;
    private OnLocationChangedListener mListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activity_location;
    }

    private void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.group_info_location));
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // 地址
        TextView title= findViewById(R.id.title);
        TextView content= findViewById(R.id.content);

        String mTvName=getIntent().getStringExtra("venue");
        String mTvAddress=getIntent().getStringExtra("address");
        // The address becomes the title only when the venue name is empty and an address exists.
        // For example, venue "" and address "A" puts "A" in the title and leaves the content view
        // untouched. Otherwise the title gets the venue and the content gets the address.
        if(mTvName.isEmpty() && !mTvAddress.isEmpty()){
            title.setText(mTvAddress);
        }else{
            title.setText(mTvName);
            content.setText(mTvAddress);
        }
    }

    public static Intent createIntent() {
        // Callers must add the venue, address, lat and lng string extras that this screen reads.
        return new RouteBuilder("discover.ActivityLocation").toIntent();
    }

    private void showLocationMarker() {
        // The lat and lng extras must be decimal strings; for example "31.2" parses to 31.2.
        latLng =new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")), Double.parseDouble(getIntent().getStringExtra("lng")));
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        aMap.addMarker(markerOption);
        //17f缩放级别   值越大缩放级别越大
        CameraUpdate position = CameraUpdateFactory.newLatLngZoom(latLng, 17f);
        aMap.moveCamera(position);
    }

    private void setupMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            uiSettings = aMap.getUiSettings();
        }

        // Starting zoom is 20; showLocationMarker runs later in onCreate and replaces it with zoom
        // 17 around the venue.
        CameraUpdate update = CameraUpdateFactory.zoomTo(20);
        aMap.moveCamera(update);

        //设置定位监听
        aMap.setLocationSource(this);
        // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationEnabled(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        // 是否可触发定位并显示定位层
        uiSettings.setMyLocationButtonEnabled(true);
        // 禁止手势旋转地图。
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        // This runs after the earlier zoom-control call, so the zoom buttons end up hidden while
        // the scale bar is shown.
        uiSettings.setZoomControlsEnabled(false);

        bindMapListeners();
    }

    /**
     * 给 map 绑定事件
     */
    private void bindMapListeners() {
        aMap.setOnMapLoadedListener(this);
        // 添加marker监听
        aMap.setOnMarkerClickListener(this);
        // 添加地图点击监听事件
        aMap.setOnMapClickListener(this);
    }

    //激活定位
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Keeps the map's listener until deactivate clears it, and moves the camera back to the
        // venue point.
        mListener = onLocationChangedListener;
        //设置地图缩放级别为17级。
        CameraUpdate position = CameraUpdateFactory.newLatLngZoom(latLng, 17f);
        aMap.moveCamera(position);
    }
    @Override
    public void deactivate() {
        mListener = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        initViews(savedInstanceState);
        // Order matters: initViews gives the MapView its onCreate, setupMap then assigns aMap, and
        // showLocationMarker needs aMap to add the marker.
        setupMap();
        showLocationMarker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (lastMarker != null) {
            lastMarker.hideInfoWindow();
        }
    }

    @Override
    public void onMapLoaded() {
        CameraUpdateFactory.zoomTo(17);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        lastMarker = marker;
        // Returning false lets the map carry on with its default marker handling after the marker
        // is remembered.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


}
