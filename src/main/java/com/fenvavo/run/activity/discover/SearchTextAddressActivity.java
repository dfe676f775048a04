/*
 * Searches places by keyword with the AMap POI search and returns the one the user taps. The
 * search button restarts at page 0; scrolling to the last row, or pulling up, asks the refresh
 * layout for the next page. onPoiSearched clears the list only for page 0, appends each page's
 * results, and steps pageNum back on failure so the next load-more retries the same page. Tapping
 * a row marks it chosen, puts it in the result intent as backEntity and finishes the activity.
 */
package com.fenvavo.run.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.entity.AddressSearchEntity;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.utils.CommonUtils;

import io.chgocn.plug.util.AppManager;
import io.chgocn.plug.view.refresh.PtrClassicFrameLayout;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import io.chgocn.plug.view.refresh.PtrLoadMoreHandler;

import java.util.ArrayList;
import java.util.List;

public class SearchTextAddressActivity extends CheckPermissionsActivity implements PoiSearch.OnPoiSearchListener {
    private LinearLayoutManager layoutManager;
    private PtrClassicFrameLayout refreshLayout;
    private EditText keywordInput;
    private Button searchButton;
    private PoiSearch poiSearch;
    private PoiSearch.Query poiQuery;
    private String keyword;// 要输入的poi搜索关键字
    private LatLonPoint centerPoint; // 搜索的中心点

    private RecyclerView recyclerView;
    private RecyclerAdapter adapter;
    private int pageNum = 0; // 搜索的页码
    private List<PoiItem> poiItems;// poi数据
    private ArrayList<AddressSearchEntity> addressList = new ArrayList<>();
    private String city;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_text_address;
    }

    public static Intent createIntent() {
        return new RouteBuilder("discover.SearchTextAddress").toIntent();
    }

    private void initViews() {

        keywordInput = findViewById(R.id.mEtContent);
        searchButton = findViewById(R.id.btn_search);

        // Without a point extra, centerPoint stays null and searches get no circular bound.
        LatLng point = getIntent().getParcelableExtra("point");
        if (point != null) centerPoint = new LatLonPoint(point.latitude, point.longitude);
        city = getIntent().getStringExtra("city");

        recyclerView = findViewById(R.id.mRvAddress);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


        adapter = new RecyclerAdapter<AddressSearchEntity>(this, addressList, R.layout.item_locationsource) {
            @Override
            public int setViewType(int position) {
                return R.layout.item_locationsource;
            }

            @Override
            public void setConvertView(CommonViewHolder holder, final int position) {
                // An empty snippet shows the title alone in title_only; otherwise the two-line
                // title and tip views are used. Both branches set every view's visibility because
                // rows are recycled.
                if (mDatas.get(position).getSnippet().isEmpty()) {
                    holder.getView(R.id.title).setVisibility(View.GONE);
                    holder.getView(R.id.tip).setVisibility(View.GONE);
                    holder.getView(R.id.title_only).setVisibility(View.VISIBLE);
                    holder.setText(R.id.title_only, mDatas.get(position).getTitle());
                } else {
                    holder.getView(R.id.title_only).setVisibility(View.GONE);
                    holder.getView(R.id.title).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tip).setVisibility(View.VISIBLE);
                    holder.setText(R.id.title, mDatas.get(position).getTitle()).setText(R.id.tip, mDatas.get(position).getSnippet());
                }
                CheckBox checkBox = holder.getView(R.id.checkbox);
                checkBox.setChecked(mDatas.get(position).isChoose());

                holder.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen flag is set before the entity goes into the intent, so the
                        // caller receives it with choose true; the cast requires
                        // AddressSearchEntity to be Parcelable.
                        mDatas.get(position).setChoose(true);
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        intent.putExtra("backEntity", (Parcelable) mDatas.get(position));
                        setResult(RESULT_OK, intent);
                        AppManager.getAppManager().finishActivity(SearchTextAddressActivity.class);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last row visible; with 20 rows, a last
                // visible index of 19 is >= 20 - 1 and triggers load-more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    refreshLayout.autoLoadMore(true);
                }
            }
        });

        refreshLayout = findViewById(R.id.refresh_frame);
        refreshLayout.setMode(PtrFrameLayout.Mode.LOAD_MORE);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrLoadMoreHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The page is advanced before searching, and onPoiSearched steps it back if the
                // request fails. The stored keyword is reused even if the input box has changed.
                pageNum++;
                searchPoi(keyword);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }
        });
        refreshLayout.setResistance(1.2f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.0f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // Only load-more is used: the mode excludes pull-to-refresh and onRefreshBegin is empty.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A valid search resets pageNum to 0, so onPoiSearched replaces the list instead
                // of appending; blank input only shows a toast.
                keyword = keywordInput.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    AppContext.showToast("请输入搜索关键字");
                } else {
                    pageNum = 0;
                    searchPoi(keyword);
                    CommonUtils.getInstance().hideKeyBoard(SearchTextAddressActivity.this);
                }
            }
        });
    }

    /**
     * 开始进行poi搜索
     */
    protected void searchPoi(String keyword) {

        // The category filter is a fixed list of POI types separated by |. A new Query and
        // PoiSearch are built on every call, and poiQuery is kept so onPoiSearched can ignore
        // replies to older queries.
        poiQuery = new PoiSearch.Query(keyword, "地名地址信息|风景名胜|体育休闲服务|餐饮服务|购物服务|生活服务", city);
        // keyword表示搜索字符串，
        // 第二个参数表示POI搜索类型
        // city表示POI搜索区域
        poiQuery.setPageSize(20);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(pageNum);// 设置查询页码

        poiQuery.setCityLimit(false);// 是否限制在当前城市搜索

        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        if (centerPoint != null) {
            // 设置搜索区域为以centerpoint点为圆心，其周围3000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 3000, true));
        }
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Ends the load-more indicator on every outcome, success or failure.
        refreshLayout.refreshComplete();
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A reply whose query differs from the latest poiQuery is dropped without changing
                // the list.
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    if (pageNum == 0) {
                        addressList.clear();
                    }
                    poiItems = result.getPois();// 取得当前页的poiitem数据
                    // An empty page leaves the list as it is, showing the no-results toast if
                    // nothing was found and the no-more toast otherwise. pageNum is not stepped
                    // back here.
                    if (poiItems == null || poiItems.size() == 0) {
                        if (addressList.size() == 0)
                            AppContext.showToast("对不起，没有搜索到相关数据！");
                        else {
                            AppContext.showToast("暂无更多数据");
                        }
                        adapter.notifyDataSetChanged();
                        return;
                    }

                    result.getSearchSuggestionCitys();
                    if (poiItems != null && poiItems.size() > 0) {
                        for (int i = 0; i < poiItems.size(); i++) {
                            PoiItem poiItem = poiItems.get(i);
                            // Each POI becomes an unchosen entity carrying its title, snippet and
                            // coordinates.
                            AddressSearchEntity addressSearchEntity = new AddressSearchEntity(poiItem.getTitle(), poiItem.getSnippet(), false, poiItem.getLatLonPoint());
                            addressList.add(addressSearchEntity);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // A null result or query steps the page back so the next load-more asks for it
                // again; page 0 stays at 0.
                if (pageNum > 0) pageNum--;
                AppContext.showToast("对不起，没有搜索到相关数据！");
            }
        } else if (rCode == 1802
                || rCode == 1804
                || rCode == 1806) {
            // Codes 1802, 1804 and 1806 get the network toast; any other non-1000 code shows
            // error_other followed by the number.
            if (pageNum > 0) pageNum--;
            AppContext.showToast("请先检查网络状况是否良好");
        } else {
            if (pageNum > 0) pageNum--;
            AppContext.showToast("error_other" + rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running load-more animation and detaches the handler, which refers to this
        // activity and calls searchPoi.
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
            refreshLayout.setPtrHandler(null);

        }
    }
}
