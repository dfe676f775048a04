// Stand-in for the AMap SDK's com.amap.api.services.poisearch.PoiSearch.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.Places;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the place list in com.amap.api.Places by keyword, type, city and circle, one page at a
 * time, answering on the main looper.
 */
public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * The search runs at once on the calling thread and only the callback is posted; AMap searches
     * in the background.
     */
    public void searchPOIAsyn() {
        List<Places.Place> found = new ArrayList<>();
        List<String> types = TextUtils.isEmpty(query.types) ? null : Arrays.asList(query.types.split("\\|"));
        for (Places.Place place : Places.all()) {
            // Keyword matching here is a plain substring test on name or address, unlike the AMap
            // web service's search.
            if (!TextUtils.isEmpty(query.keyword) && !place.name.contains(query.keyword)
                    && !place.address.contains(query.keyword)) continue;
            if (types != null && !types.contains(place.type)) continue;
            if (query.cityLimit && !inCity(place)) continue;
            if (bound != null && place.distanceTo(bound.center.getLatitude(), bound.center.getLongitude()) > bound.radius) continue;
            found.add(place);
        }
        // Nearest first within a circle; otherwise places of the given city first.
        Collections.sort(found, new Comparator<Places.Place>() {
            @Override
            public int compare(Places.Place a, Places.Place b) {
                if (bound != null && bound.distanceSort) {
                    double lat = bound.center.getLatitude(), lng = bound.center.getLongitude();
                    return Float.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng));
                }
                return Boolean.compare(!inCity(a), !inCity(b));
            }
        });
        final ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
            Places.Place place = found.get(i);
            page.add(new PoiItem(place.name, place.address, new LatLonPoint(place.lat, place.lng)));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(new PoiResult(query, page), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    /** The query's city matches by city code or name; no city matches every place. */
    private boolean inCity(Places.Place place) {
        return TextUtils.isEmpty(query.city) || query.city.equals(place.cityCode) || place.city.startsWith(query.city);
    }

    public static class Query {
        final String keyword, types, city;
        int pageSize = 20;
        /** Pages count from 0. */
        int pageNum;
        boolean cityLimit;

        public Query(String keyword, String types, String city) {
            this.keyword = keyword;
            this.types = types;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        /** The same search: keyword, types, city and page. */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Query)) return false;
            Query other = (Query) o;
            return TextUtils.equals(keyword, other.keyword) && TextUtils.equals(types, other.types)
                    && TextUtils.equals(city, other.city) && pageSize == other.pageSize
                    && pageNum == other.pageNum && cityLimit == other.cityLimit;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{keyword, types, city, pageSize, pageNum, cityLimit});
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;
        final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
