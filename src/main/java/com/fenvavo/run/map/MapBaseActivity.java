/*
 * Shared base for AMap screens: onCreate finds the map view in R.layout.location, hands it the
 * saved state, then sets up the map once through initMap. Each later lifecycle callback is
 * forwarded to the view after the superclass call, and subclasses use the protected map, view and
 * marker fields.
 */
package com.fenvavo.run.map;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fenvavo.run.R;

import io.chgocn.plug.activity.BaseActivity;

/**
 * 高德地图页面的公共类。
 */
public class MapBaseActivity extends BaseActivity {

  protected MapView mapView;
  protected AMap aMap;
  protected Marker locationMarker;

  @Override
  protected int getLayoutId() {
    return R.layout.location;
  }

  /**
   * Runs its setup only while aMap is null, so a second call reuses the existing map instead of
   * adding another marker.
   */
  protected void initMap() {
    if (aMap == null) {
      aMap = mapView.getMap();
      // 构建 Marker 图标
      BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
          .fromBitmap(BitmapFactory
              .decodeResource(getResources(),
                  R.drawable.ic_location_marker));
      // 构建 Marker
      MarkerOptions overMarkerOptions = new MarkerOptions();
      // Anchoring at 0.5, 0.5 centres the icon on the marker position, and a flat marker lies on
      // the map surface.
      overMarkerOptions.icon(bitmapDescriptor).anchor(0.5f, 0.5f)
          .setFlat(true);
      locationMarker = aMap.addMarker(overMarkerOptions);

      //不显示默认定位按钮
      aMap.getUiSettings().setMyLocationButtonEnabled(false);
      //不显示缩放按钮
      aMap.getUiSettings().setZoomControlsEnabled(false);
      //不能滑动缩放
      aMap.getUiSettings().setZoomGesturesEnabled(false);
      aMap.setMyLocationEnabled(true);
      aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mapView = findViewById(R.id.map);
    // The view gets the saved state before initMap asks it for its map.
    mapView.onCreate(savedInstanceState);
    initMap();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Each forwarding call checks for null in case the view was not found.
    if (mapView != null) {
      mapView.onDestroy();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mapView != null) {
      mapView.onPause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mapView != null) {
      mapView.onResume();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mapView != null) {
      mapView.onSaveInstanceState(outState);
    }
  }
}
