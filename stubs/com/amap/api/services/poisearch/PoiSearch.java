// Stand-in for AMap's POI search: searches pois.csv beside this class (name,type,address,lat,lon).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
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

    public void searchPOIAsyn() {
        // Answered later on the main looper, as the real search answers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                search();
            }
        });
    }

    private void search() {
        List<PoiItem> found = new ArrayList<PoiItem>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiSearch.class.getResourceAsStream("pois.csv"), "UTF-8"));
            in.readLine();
            for (String line; (line = in.readLine()) != null; ) {
                String[] c = line.split(",");
                if (!(c[0].contains(query.keyword) || c[1].contains(query.keyword)) || !c[1].contains(query.type)) {
                    continue;
                }
                LatLonPoint point = new LatLonPoint(Double.parseDouble(c[3]), Double.parseDouble(c[4]));
                // A bound search looks around its centre, whatever the query's city.
                if (bound != null && distance(bound.center, point) > bound.radius) {
                    continue;
                }
                found.add(new PoiItem(point, c[0], c[2]));
            }
            in.close();
        } catch (Exception e) {
            listener.onPoiSearched(null, 1900);
            return;
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Float.compare(distance(bound.center, a.getLatLonPoint()),
                            distance(bound.center, b.getLatLonPoint()));
                }
            });
        }
        int from = Math.min(query.pageNum * query.pageSize, found.size());
        List<PoiItem> page = new ArrayList<PoiItem>(found.subList(from, Math.min(from + query.pageSize, found.size())));
        listener.onPoiSearched(new PoiResult(query, page, new ArrayList<SuggestionCity>()), 1000);
    }

    private static float distance(LatLonPoint a, LatLonPoint b) {
        float[] metres = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), metres);
        return metres[0];
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    // keyword and type (part of the POI's type); pages count from 0.
    public static class Query {
        final String keyword;
        final String type;
        int pageSize = 20;
        int pageNum;

        /**
         * The city is dropped here, so a search without a bound looks through every row of
         * pois.csv, while AMap uses the city to choose where to search.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    // A circle around center, radius in metres.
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
}
