/*
 * Shows an AMap map that, once the device is located, searches for points of interest matching a
 * keyword within a radius and marks them. The map is set up lazily on first show, and enabling
 * my-location makes AMap call activate, which starts a high-accuracy location client. The first
 * successful fix stores the centre and city, shows the location dot and starts an asynchronous POI
 * search. onPoiSearched then clears the map, lets MarkerManager add markers and fit the camera,
 * and draws a centre marker and a search circle; when nothing is found, it shows suggested cities
 * or a no-result toast.
 */
package com.melraren.huihui.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.melraren.huihui.R;
import com.melraren.huihui.activity.MainActivity;
import com.melraren.huihui.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HospitalFragment extends BaseLazyFragment
        implements AMapLocationListener, LocationSource, PoiSearch.OnPoiSearchListener {

    private MapView mapView;
    private AMap aMap;
    /**
     * Supplied by AMap in activate and cleared in deactivate; fixes are forwarded only while it is
     * set.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private PoiSearch.Query poiQuery; //Poi查询条件类
    /**
     * Set from the first successful fix; searchPois does nothing while it is null, and
     * onPoiSearched uses it for the centre marker and circle.
     */
    private LatLonPoint centerPoint;
    private PoiSearch poiSearch;    //POI搜索
    private MarkerManager markerManager;    //Marker管理
    private List<PoiItem> poiItems; //POI数据
    private PoiResult poiResult; //Poi返回结果

    /**
     * Default search city, replaced by the city from each successful fix.
     */
    private String city = "常熟市";//poi搜索城市
    private int pageIndex = 0; //搜索页
    /**
     * In metres; used both as the search bound and as the radius of the drawn circle.
     */
    private int radius = 5000;  //搜索范围
    private String keyword = "医院";    //搜索关键字

    /**
     * Cleared by resetSelectedMarker after its icon is restored.
     */
    private Marker selectedMarker;//选中的Marker

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hospital_map;
    }

    private ImageView leftButton;

    @Override
    protected void initViews(View view) {
        leftButton = (ImageView) view.findViewById(R.id.iv_left);
        // Assumes the host activity is MainActivity; the cast fails for any other activity.
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openDrawer();
            }
        });
        if (mapView == null) {
            mapView = (MapView) view.findViewById(R.id.map);
        }
    }

    @Override
    protected void initData() {
        // Marks the fragment ready during onCreate, so BaseLazyFragment calls initViews in
        // onActivityCreated, before any show dispatch can happen.
        setReady();
    }

    @Override
    protected void onFirstShow() {
        // The map is built on the first show only, and it relies on initViews having already found
        // mapView.
        initMap();
    }

    @Override
    protected void onShow() {

    }

    @Override
    protected void onFirstHide() {

    }

    @Override
    protected void onHide() {

    }

    /**
     * 初始化地图
     */
    private void initMap() {
        // Passing null gives the map no saved state to restore.
        mapView.onCreate(null);
        aMap = mapView.getMap();
        // Registering this fragment as the location source and then enabling my-location leads
        // AMap to call activate.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapView comes from initViews, which runs in onActivityCreated before onResume.
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops and releases the location client and drops the listener AMap supplied.
        deactivate();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationListener = listener;
        // A client is built only when none exists; a later activate call while one exists only
        // replaces the listener.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the client makes the next activate build a fresh one.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Stopping at the first callback means each activation yields a single fix.
        locationClient.stopLocation();//停止定位
        if (locationListener != null && aMapLocation != null) {
            // Error code 0 marks a successful fix; any other code is only logged, and no search
            // runs.
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                LatLng location = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                centerPoint = new LatLonPoint(location.latitude, location.longitude);
                // Replaces the default city, so the search runs in the city just located.
                city = aMapLocation.getCity();

                locationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

                //定位成功，开始搜索poi
                searchPois();
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    //搜索poi
    protected void searchPois() {
        // Each search restarts at page 0 with at most 20 items per page.
        pageIndex = 0;
        poiQuery = new PoiSearch.Query(keyword, "", city);
        poiQuery.setPageSize(20);// 设置每页最多返回多少条poi项
        poiQuery.setPageNum(pageIndex);// 设置查第一页

        // Without a fix there is no centre, so nothing is searched.
        if (centerPoint != null) {
            poiSearch = new PoiSearch(getActivity(), poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            // The third argument, true, is passed as the distance-sort flag, so results are
            // ordered by distance from the centre.
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, radius, true));//设置搜索区域为以centerPoint点为圆心，其周围radius(m)米范围
            poiSearch.searchPOIAsyn();// 异步poi查询
        }
    }

    /**
     * 移动到需要的位置
     */
    public void moveTo(double lat, double lng) {
        // Camera errors, such as a call made before aMap exists, are caught and printed rather
        // than thrown.
        try {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
            // Zoom 14 is applied as a second camera move, after centring.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(14.0f));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The search may end after the fragment has left its activity.
        if (!isAdded()) return;
        // Only rCode 1000 is treated as a result; any other code goes to ToastUtils.showErrorCode.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                // Results are used only when they answer the latest query; a reply to an older
                // query is dropped without a toast.
                if (result.getQuery().equals(poiQuery)) {
                    poiResult = result;
                    poiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();
                    if (poiItems != null && poiItems.size() > 0) {
                        // Restores the selected marker's icon before the old markers are removed.
                        if (selectedMarker != null) {
                            resetSelectedMarker();
                        }
                        if (markerManager != null) {
                            markerManager.removeMarkers();
                        }
                        // clear removes everything drawn so far, including the previous centre
                        // marker and circle, before the new set is drawn.
                        aMap.clear();
                        // A new manager is built for each result, so indexOf knows only this
                        // result's markers.
                        markerManager = new MarkerManager(aMap, poiItems);
                        markerManager.addMarkers();
                        markerManager.zoomToFit();

                        // An anchor of 0.5, 0.5 puts the middle of the icon on the located point.
                        aMap.addMarker((new MarkerOptions())
                                .anchor(0.5F, 0.5F).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.
                                        decodeResource(this.getResources(), R.drawable.point4)))
                                .position(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude())));
                        // argb(50, 1, 1, 1) fills with near-black at about 20% opacity.
                        aMap.addCircle((new CircleOptions()).center(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude()))
                                .radius(radius).strokeColor(Color.BLUE).fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(2.0F));
                    } else if (suggestionCities != null && suggestionCities.size() > 0) {
                        showSuggestionCities(suggestionCities);
                    } else {
                        ToastUtils.showToast(getActivity().getApplicationContext(), R.string.no_result);
                    }
                }
            } else {
                ToastUtils.showToast(getActivity().getApplicationContext(), R.string.no_result);
            }
        } else {
            ToastUtils.showErrorCode(getActivity().getApplicationContext(), rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }


    private void resetSelectedMarker() {
        // Markers at indexes 0 to 9 get their own icon back from markerIcons, and later ones get
        // marker_other_highlight, matching getMarkerIcon; for example, index 3 gets poi_marker_4.
        int index = markerManager.indexOf(selectedMarker);
        if (index < 10) {
            selectedMarker.setIcon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(
                            this.getResources(),
                            markerIcons[index])));
        } else {
            selectedMarker.setIcon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(
                            this.getResources(),
                            R.drawable.marker_other_highlight)));
        }
        selectedMarker = null;
    }

    private void showSuggestionCities(List<SuggestionCity> cities) {
        // Builds one line per city with its name, city code and ad code, all shown in a single
        // toast.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:" + cities.get(i).getCityCode()
                    + "城市编码:" + cities.get(i).getAdCode() + "\n";
        }
        ToastUtils.showToast(getActivity().getApplication(), infomation);

    }

    //marker图标
    private int[] markerIcons = new int[]{R.drawable.poi_marker_1,
            R.drawable.poi_marker_2,
            R.drawable.poi_marker_3,
            R.drawable.poi_marker_4,
            R.drawable.poi_marker_5,
            R.drawable.poi_marker_6,
            R.drawable.poi_marker_7,
            R.drawable.poi_marker_8,
            R.drawable.poi_marker_9,
            R.drawable.poi_marker_10};

    /**
     * 管理POI标记
     */
    private class MarkerManager {
        private AMap aMap;
        /**
         * Kept in the same order as items, so a marker's index equals its POI's index.
         */
        private ArrayList<Marker> markers = new ArrayList<Marker>();
        private List<PoiItem> items;

        public MarkerManager(AMap aMap, List<PoiItem> items) {
            this.aMap = aMap;
            this.items = items;
        }

        public void addMarkers() {
            for (int i = 0; i < items.size(); i++) {
                // Each marker stores its PoiItem through setObject.
                Marker marker = aMap.addMarker(buildMarkerOptions(i));
                marker.setObject(items.get(i));
                markers.add(marker);
            }
        }

        /**
         * Removes the markers from the map but leaves the list filled; onPoiSearched replaces the
         * manager right after calling this.
         */
        public void removeMarkers() {
            for (Marker marker : markers) {
                marker.remove();
            }
        }

        public void zoomToFit() {
            if (items != null && items.size() > 0 && aMap != null) {
                LatLngBounds bounds = buildBounds();
                // The 100 is padding in pixels around the bounds.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        }

        /**
         * The bounds grow to include every POI position; with a single POI they collapse to one
         * point.
         */
        private LatLngBounds buildBounds() {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (int i = 0; i < items.size(); i++) {
                builder.include(new LatLng(items.get(i).getLatLonPoint().getLatitude(),
                        items.get(i).getLatLonPoint().getLongitude()));
            }
            return builder.build();
        }

        private MarkerOptions buildMarkerOptions(int index) {
            return new MarkerOptions().position(
                    new LatLng(items.get(index).getLatLonPoint().getLatitude(),
                            items.get(index).getLatLonPoint().getLongitude()))
                    .title(this.titleAt(index)).snippet(this.snippetAt(index))
                    .icon(this.getMarkerIcon(index));
        }


        protected String titleAt(int index) {
            return items.get(index).getTitle();
        }

        protected String snippetAt(int index) {
            return items.get(index).getSnippet();
        }

        /**
         * A linear search using equals that returns -1 when the marker is not in this manager.
         */
        public int indexOf(Marker marker) {
            int index = -1;
            for (int i = 0; i < markers.size(); i++) {
                if (markers.get(i).equals(marker)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        public PoiItem getPoi(int index) {
            // Out-of-range indexes, including -1 from indexOf, return null instead of throwing.
            if (index >= 0 && index < items.size()) {
                return items.get(index);
            }
            return null;
        }

        protected BitmapDescriptor getMarkerIcon(int index) {
            // Indexes 0 to 9 pick from markerIcons, and 10 and above share marker_other_highlight;
            // for example, index 2 uses poi_marker_3, and with a page size of 20, indexes 10 to 19
            // use the shared icon.
            if (index < 10) {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), markerIcons[index]));
            }
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory
                    .decodeResource(getResources(), R.drawable.marker_other_highlight));
        }
    }
}
