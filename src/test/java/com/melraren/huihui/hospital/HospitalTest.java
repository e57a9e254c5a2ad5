/*
 * Checks the hospital tab's map: on first show it takes the last GPS fix, searches for hospitals,
 * and draws numbered markers, the own position, a 5 km circle and a camera fitted to the results.
 * locatedAt plants the fix before the screen is built, and showHospitalTab clicks the tab and
 * drains the main looper. The tests cover a place with hospitals, one with none, and a search
 * whose reply arrives after the screen is destroyed, which must add no markers. distance measures
 * in metres to check the order and the radius.
 */
package com.melraren.huihui.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melraren.huihui.R;
import com.melraren.huihui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The hospital tab: locate once, then the hospitals within 5 km, numbered nearest first. */
@RunWith(RobolectricTestRunner.class)
public class HospitalTest {
    /**
     * The icons for the ten nearest hospitals in order; any further hospitals share a single other
     * icon.
     */
    private static final int[] NUMBERED = {R.drawable.poi_marker_1, R.drawable.poi_marker_2, R.drawable.poi_marker_3,
            R.drawable.poi_marker_4, R.drawable.poi_marker_5, R.drawable.poi_marker_6, R.drawable.poi_marker_7,
            R.drawable.poi_marker_8, R.drawable.poi_marker_9, R.drawable.poi_marker_10};

    @Test
    public void firstShowLocatesAndMarksTheNearbyHospitalsNearestFirst() {
        AMap map = showHospitalTab(31.655, 120.75);
        List<Marker> markers = map.getMarkers();
        // More than eleven markers means more than ten hospitals, so both the numbered icons and
        // the other icon are exercised.
        assertTrue(markers.size() > 11);
        // The POIs, nearest first and numbered, then the own position (point4).
        Marker own = markers.get(markers.size() - 1);
        assertEquals(R.drawable.point4, shadowOf(own.getIcon().getBitmap()).getCreatedFromResId());
        // The bounds start inverted, so the first hospital sets all four of them.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        float last = 0;
        for (int i = 0; i < markers.size() - 1; i++) {
            LatLng p = markers.get(i).getPosition();
            float d = distance(own.getPosition(), p);
            // The distances never decrease and none exceeds the 5000 m radius.
            assertTrue(d >= last && d <= 5000);
            last = d;
            // Index 0 gets poi_marker_1, up to index 9 with poi_marker_10; every later hospital
            // gets marker_other_highlight.
            assertEquals(i < 10 ? NUMBERED[i] : R.drawable.marker_other_highlight, shadowOf(markers.get(i).getIcon().getBitmap()).getCreatedFromResId());
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        // The camera is fitted to the hospitals; the 5 km circle is round the own position.
        assertEquals((minLat + maxLat) / 2, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals((minLng + maxLng) / 2, map.getCameraPosition().target.longitude, 1e-9);
        Circle circle = map.getCircles().get(0);
        assertEquals(5000, circle.getRadius(), 0);
        assertEquals(31.655, circle.getCenter().latitude, 1e-9);
    }

    @Test
    public void noHospitalNearbyShowsNoResult() {
        AMap map = showHospitalTab(39.9, 116.4);
        // A search with no results shows the no_result toast and adds no markers.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void aSearchThatEndsAfterTheScreenIsGoneIsDropped() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        locatedAt(31.655, 120.75);
        screen.get().findViewById(R.id.rb_hospital).performClick();
        AMap map = ((MapView) screen.get().findViewById(R.id.map)).getMap();
        // The fix comes first; the search it starts answers after the screen is destroyed.
        for (int i = 0; i < 100 && map.getCameraPosition().target.latitude != 31.655; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        screen.pause().stop().destroy();
        // Lets the pending search answer after destroy; any marker it added would fail the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.getMarkers().isEmpty());
    }

    private static AMap showHospitalTab(double lat, double lng) {
        locatedAt(lat, lng);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_hospital).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((MapView) main.findViewById(R.id.map)).getMap();
    }

    private static void locatedAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static float distance(LatLng a, LatLng b) {
        float[] metres = new float[1];
        // distanceBetween writes the distance in metres into the first slot of the array.
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, metres);
        return metres[0];
    }
}
