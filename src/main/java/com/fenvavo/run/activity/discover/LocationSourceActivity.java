/*
 * Activity that lets the user pick a place on a map and returns it to the caller. A one-shot
 * location fix moves the camera to the user. Each time the camera stops moving, the centre is
 * reverse-geocoded, and the resulting city code drives a nearby POI search whose pages fill the
 * list. A tap in the list or a text search moves the map and updates selectedAddress. The choose
 * flag, page index and city codes tie these callbacks together. submit returns the current
 * selection.
 */
package com.fenvavo.run.activity.discover;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.entity.AddressSearchEntity;

import io.chgocn.plug.view.refresh.PtrClassicFrameLayout;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import io.chgocn.plug.view.refresh.PtrLoadMoreHandler;

import java.util.ArrayList;
import java.util.List;

public class LocationSourceActivity extends CheckPermissionsActivity
		implements Animation.AnimationListener, AMapLocationListener,
		AMap.OnCameraChangeListener, AMap.OnMapClickListener,
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
		LocationSource, GeocodeSearch.OnGeocodeSearchListener,
		PoiSearch.OnPoiSearchListener {

	private AMap aMap;
	private MapView mapView;
	private OnLocationChangedListener locationChangedListener;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	/**
	 * Ensures only the first successful location fix moves the camera, so later fixes do not pull
	 * the map away from where the user dragged it.
	 */
	private boolean firstLocate = true;
	private PtrClassicFrameLayout refreshLayout;
	private UiSettings uiSettings;
	private ImageView markerImage;// 中间位置标注图标
	private Animation animation;// 标注点从天而降的动画
	private LatLonPoint centerPoint;// 中心点
	private Marker selectedMarker;// 点击的标注点
	private ProgressDialog progressDialog = null;
	private GeocodeSearch geocodeSearch;// 地址编码
	// 根据用户选择的一个地址得到的地址信息
	private AddressSearchEntity selectedAddress;
	/**
	 * Set when a list tap moves the camera, so the reverse geocode that follows does not start a
	 * new POI search and replace the list the user is picking from.
	 */
	private Boolean choosingFromList = false;
	private String currentCityCode;// 当前城市code
	/**
	 * Set only from the first successful reverse geocode; the search button uses it and does
	 * nothing while it is still null.
	 */
	private String initialCityCode;// 初始城市code
	private PoiSearch poiSearch;
	/**
	 * Kept so onPoiSearched can drop results that belong to an older query.
	 */
	private PoiSearch.Query poiQuery;
	private List<PoiItem> poiItems;
	/**
	 * Handed to the adapter at creation, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<AddressSearchEntity> addressList = new ArrayList<>();
	private RecyclerAdapter adapter;
	private RecyclerView poiList;
	private LinearLayoutManager layoutManager;
	/**
	 * Zero-based page of the current POI search: reset to 0 for a new centre, raised by load-more,
	 * lowered again when a page fails.
	 */
	private int pageIndex = 0;// page index in a list
	public static Intent createIntent() {
		return new RouteBuilder("discover.LocationSource").toIntent();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_locationsource;
	}

	/**
	 * 搜索中心点周边的POI
	 */
	protected void searchPoi(String keyWord) {
		aMap.setOnMapClickListener(LocationSourceActivity.this);

		// The argument is passed in the city position of the AMap query, and callers pass
		// currentCityCode; the middle string restricts results to these POI categories.
		poiQuery = new PoiSearch.Query("", "地名地址信息|风景名胜|体育休闲服务|餐饮服务|购物服务|生活服务", keyWord);

		poiQuery.setPageSize(20); // 设置每页最多返回多少条poiItem
		poiQuery.setPageNum(pageIndex); // 设置查询页码

		// Without a map centre there is nothing to search around, so the query is built but not
		// sent.
		if (centerPoint != null) {
			poiSearch = new PoiSearch(LocationSourceActivity.this, poiQuery);
			poiSearch.setOnPoiSearchListener(LocationSourceActivity.this);
			// Searches within 3000 m of centerPoint; results arrive asynchronously in
			// onPoiSearched.
			poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 3000, true));// 设置周边搜索的中心点以及半径
			poiSearch.searchPOIAsyn();
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	/**
	 * The map calls this once setLocationSource and setMyLocationEnabled are in place; a client
	 * already started by onCreate is reused.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		this.locationChangedListener = listener;
		if (locationClient == null) {
			startLocation();
		}
	}

	@Override
	protected String getActionText() {
		return getString(R.string.confirm);
	}

	/**
	 * 选择位置
	 */
	@Override
	protected void submit() {
		// With no selection the activity still finishes, leaving the RESULT_CANCELED set in
		// onCreate.
		if(null != selectedAddress){
			Intent intent = new Intent();
			intent.putExtra("addressSelect", selectedAddress);
			setResult(RESULT_OK,intent);
		}
		finish();
	}

	@Override
	public void deactivate() {
		locationChangedListener = null;

	}

	/**
	 * 隐藏进度条
	 */
	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Looks up the address within 200 m of the point in AMap coordinates; the result arrives in
	 * onRegeocodeSearched.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocodeSearch.getFromLocationAsyn(query);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the text search started by the search button. Moving the camera
		// triggers onCameraChangeFinish and a fresh POI search, whose first result then becomes
		// selectedAddress.
		if(resultCode == RESULT_OK && requestCode == 1){
			selectedAddress = data.getParcelableExtra("backEntity");
			addressList.clear();
			adapter.notifyDataSetChanged();
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedAddress.getLatLonPoint().getLatitude(), selectedAddress.getLatLonPoint().getLongitude()), 20));
		}
	}
	/**
	 * 动画停止监听
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		markerImage.setImageResource(R.mipmap.position);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * 动画开始监听
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		markerImage.setImageResource(R.mipmap.position);
	}

	/**
	 * 移动地图监听
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}
	/**
	 * 移动地图结束
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Each finished camera move reverse-geocodes the new centre, which in turn may start the
		// POI search.
		centerPoint = new LatLonPoint(position.target.latitude,
				position.target.longitude);
		getAddress(centerPoint);
		markerImage.startAnimation(animation);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Backing out therefore reports RESULT_CANCELED; submit sets RESULT_OK only when
		// an address is selected.
		setResult(RESULT_CANCELED);
		if(getIntent().getStringExtra("type").equals("CreateActivity")){
			setTitle(getString(R.string.group_info_location));
		}else if(getIntent().getStringExtra("type").equals("CreateGroup")){
			setTitle(getString(R.string.group_create));
		}
		mapView = findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		animation = AnimationUtils.loadAnimation(this, R.anim.bounce_interpolator);
		markerImage = findViewById(R.id.centerMarkerImg);
		poiList = findViewById(R.id.lvPoiList);
		adapter = new RecyclerAdapter<AddressSearchEntity>(this, addressList, R.layout.item_locationsource) {
			@Override
			public void setConvertView(CommonViewHolder viewHolder, final int position) {
					// Rows with an empty snippet, and always the first row, show a single title
					// line; other rows show title and snippet.
					if(!mDatas.get(position).getSnippet().isEmpty() && position!=0){
						viewHolder.getView(R.id.title_only).setVisibility(View.GONE);
						viewHolder.getView(R.id.title).setVisibility(View.VISIBLE);
						viewHolder.getView(R.id.tip).setVisibility(View.VISIBLE);
						viewHolder.setText(R.id.title, mDatas.get(position).getTitle())
								.setText(R.id.tip,
										mDatas.get(position).getSnippet());
					}else{
						viewHolder.getView(R.id.title).setVisibility(View.GONE);
						viewHolder.getView(R.id.tip).setVisibility(View.GONE);
						viewHolder.getView(R.id.title_only).setVisibility(View.VISIBLE);
						viewHolder.setText(R.id.title_only, mDatas.get(position).getTitle());
					}

						((CheckBox) viewHolder.getView(R.id.checkbox))
								.setChecked(mDatas.get(position).isChoose());
				// Tapping a row unchecks the old selection, checks this one, and moves the camera
				// to it at zoom 17.
				viewHolder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//清除其他选择
						selectedAddress.setChoose(false);
						//选择当前位置且mark跳到选择的位置上
						selectedAddress = mDatas.get(position);
						mDatas.get(position).setChoose(true);
						adapter.notifyDataSetChanged();
						markerImage.startAnimation(animation);
						choosingFromList = true;
						aMap.moveCamera(
								CameraUpdateFactory.newLatLngZoom(new LatLng(mDatas.get(position).getLatLonPoint().getLatitude(),
										mDatas.get(position).getLatLonPoint().getLongitude()), 17));
					}
				});
			}

			@Override
			public int setViewType(int position) {
				return R.layout.item_locationsource;
			}
		};
		poiList.setAdapter(adapter);
		layoutManager = ((LinearLayoutManager)(poiList.getLayoutManager()));
		poiList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When scrolling stops with the last row visible (for example row 19 of 20), a
				// load-more is triggered.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() >= (layoutManager.getItemCount() - 1)) {
					refreshLayout.autoLoadMore(true);
				}
			}
		});
		refreshLayout = findViewById(R.id.refresh_frame);
		refreshLayout.setMode(PtrFrameLayout.Mode.LOAD_MORE);//上下拉，此界面只允许上拉
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// Moves to the next page before searching; onPoiSearched lowers it again if that
				// page fails.
				pageIndex ++;
				searchPoi(currentCityCode);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
			}
		});
		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		refreshLayout.setPullToRefresh(false);
		refreshLayout.setKeepHeaderWhenRefresh(true);

		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Waits until the first reverse geocode has supplied a city code.
				if(null != initialCityCode) {
					Intent intent = new Intent(LocationSourceActivity.this, SearchTextAddressActivity.class);
					intent.putExtra("city", initialCityCode);
					startActivityForResult(intent, 1);
				}
			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initMap();
		if (locationClient == null) {
			startLocation();
		}
	}

	private void startLocation() {
		// One-shot, high-accuracy fix; the result is delivered to onLocationChanged.
		locationClient = new AMapLocationClient(this);
		locationOption = new AMapLocationClientOption();
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setOnceLocation(true);
		locationOption.setInterval(1000);
		locationClient.setLocationOption(locationOption);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	private void initMap() {

		// The map and its UI settings are fetched only once.
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
		}
		aMap.moveCamera(CameraUpdateFactory.zoomTo(20));
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		uiSettings.setScaleControlsEnabled(false);// 设置比例尺 默认不显示在左下角
		uiSettings.setRotateGesturesEnabled(false);// 设置地图是否可旋转
		// This later call leaves the scale control shown.
		uiSettings.setScaleControlsEnabled(true);
		setMapListeners();
		// Geocode results come back through onGeocodeSearched and onRegeocodeSearched on this
		// activity.
		geocodeSearch = new GeocodeSearch(this);// 地理信息搜索
		geocodeSearch.setOnGeocodeSearchListener(this);
		progressDialog = new ProgressDialog(this);
	}

	private void setMapListeners() {
		aMap.setOnMapLoadedListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		animation.setAnimationListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map view and the location client and clears the refresh handler and
		// animation, so no callback reaches the finished activity.
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
		if (locationChangedListener != null) {
			locationChangedListener = null;
		}
		if(refreshLayout != null){
			refreshLayout.refreshComplete();
			refreshLayout.setPtrHandler(null);
			refreshLayout = null;
		}
		if (null != animation){
			animation.cancel();
			animation = null;
		}
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		dismissDialog();
		// Codes 1802, 1804 and 1806 are reported as a network problem; any other code is shown
		// with its number.
		if (rCode == 0 || rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
			} else {
				AppContext.showToast("no_result");
			}
		} else if (rCode == 1802 || rCode == 1804 || rCode == 1806) {
			AppContext.showToast("请先检查网络状况是否良好");
		} else {
			AppContext.showToast("error_other" + rCode);
		}
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a fix with error code 0 is passed to the map to draw the location dot.
		if (locationChangedListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				locationChangedListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				if (firstLocate){
					firstLocate =false;
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 17));
				}
			}
		}

	}

	/**
	 * 点击地图隐藏覆盖物Marker
	 */
	@Override
	public void onMapClick(LatLng latng) {
		// Hides the info window of the marker last tapped, if any.
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
	}

	@Override
	public void onMapLoaded() {
		// Drops the centre marker when the map first loads.
		markerImage.startAnimation(animation);
		CameraUpdateFactory.zoomTo(17);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		this.selectedMarker = marker;
		// Returning false lets the map apply its default marker-click behaviour.
		return false;
	}

	@Override
	protected void onPause(){
		super.onPause();
		// The MapView must receive the activity's lifecycle calls, here and in onResume and
		// onSaveInstanceState.
		mapView.onPause();
		
	}

	/**
	 * POI查询回调
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (refreshLayout != null) {
			// Closes the load-more footer whatever the outcome.
			refreshLayout.refreshComplete();
		}
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getQuery() != null) {// 搜索poi的結果
				// Results for any query other than the latest are ignored.
				if (result.getQuery().equals(poiQuery)) {// 是否是同一条
					// Page 0 means a new centre, so the list is emptied and scrolled to the top.
					if(pageIndex == 0) {
						//滚动到首位置
						poiList.scrollToPosition(0);
						addressList.clear();
					}
					poiItems = result.getPois();// 取得当前页的poiitem数据，页数从数字0开始
					if (poiItems != null && poiItems.size() != 0) {
						result.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
						for (int i = 0; i < poiItems.size(); i++) {
							PoiItem item = poiItems.get(i);
							AddressSearchEntity addressSearchEntity;
							// The first item of an empty list is created already chosen and
							// becomes selectedAddress, so a fresh search always has a selection.
							if(i == 0 && addressList.size() == 0) {
								addressSearchEntity= new AddressSearchEntity(item.getTitle(), item.getSnippet(), true, item.getLatLonPoint());
								selectedAddress = addressSearchEntity;
							}
							else
								addressSearchEntity= new AddressSearchEntity(item.getTitle(), item.getSnippet(), false, item.getLatLonPoint());
							addressList.add(addressSearchEntity);

						}
						adapter.notifyDataSetChanged();
					} else {
						// An empty page reads as "no data" on a new search and as "no more data"
						// when earlier pages are already listed.
						if (addressList.size() == 0) {
							AppContext.showToast("对不起，没有搜索到相关数据！");
						} else {
							AppContext.showToast("暂无更多数据");
						}
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				// Undoes the load-more increment so the next load-more retries the same page; for
				// example, page 2 failing with 1804 sets pageIndex back to 1.
				if (pageIndex > 0) pageIndex--;
				AppContext.showToast("对不起，没有搜索到相关数据！");
			}
		} else if (rCode == 1802 || rCode == 1804 || rCode == 1806) {
			if (pageIndex > 0) pageIndex--;
			AppContext.showToast("请先检查网络状况是否良好");
		} else {
			if (pageIndex > 0) pageIndex--;
			AppContext.showToast("error_other" + rCode);
		}
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		dismissDialog();
		if (rCode == 0 || rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Only the first result sets initialCityCode; currentCityCode follows every new
				// centre.
				if(initialCityCode == null)
					initialCityCode = result.getRegeocodeAddress().getCityCode();
				currentCityCode = result.getRegeocodeAddress().getCityCode();
				// A move caused by a list tap only clears the flag, so the list and its selection
				// stay in place; any other move restarts the search at page 0.
				if (choosingFromList)
					choosingFromList = false;
				else {
					pageIndex = 0;
					searchPoi(currentCityCode);
				}
			} else {
				AppContext.showToast("no_result");
			}
		} else if (rCode == 1802 || rCode == 1804 || rCode == 1806) {
			AppContext.showToast("请先检查网络状况是否良好");
		} else {
			AppContext.showToast("error_other" + rCode);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's own state is saved into the same bundle that onCreate passes back to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}
}
