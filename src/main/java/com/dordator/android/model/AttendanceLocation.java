/*
 * Represents one attendance area from the server, with centre and radius as strings, plus
 * client-side state: distance to the user, whether the user is inside, and the Baidu map overlays
 * drawn for it. addOverlayToMap draws a marker and a filled circle; for a selected area it first
 * shows a 15-frame animated marker and a darker circle, and stopMarkerAnim swaps in a static
 * marker two seconds later on the main thread. The app-wide animating flag is raised while that
 * animation runs and cleared either by the timer callback or by removeOverlayFromMap. compareTo
 * orders areas by how far the user stands outside each radius.
 */
package com.dordator.android.model;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.dordator.android.R;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AttendanceLocation implements Comparable<AttendanceLocation> {

    /**
     * Only fields marked Expose take part when Gson is built to exclude unmarked fields, so
     * distance, inScope and the overlay state below stay client-only; lng and lat are parsed again
     * on every access.
     */
    @Expose
    public String lng;

    @Expose
    public String lat;

    /**
     * Radius in metres as text; 0 or unparsable makes getScopeInteger use the config default.
     */
    @Expose
    public String scope;

    @Expose
    public String address_name;

    /**
     * getAvailableAddressList keeps a location only when status and is_delete are both 0.
     */
    @Expose
    public int status;

    @Expose
    public int id;

    @Expose
    public int is_delete;

    /*
     * 当前所在考勤区域与考勤区域中心的距离（米）
     */
    public int distance;

    /**
     * 当前所在位置是否在考勤区域中
     */
    public boolean inScope;

    /**
     * Set true after drawing and false on removal; the timer callback removes and redraws, so it
     * restores this to true.
     */
    public boolean hasAddToMap;

    /**
     * Chooses the animated marker and darker fill in addOverlayToMap, and the circle fill again
     * when the animation ends.
     */
    public boolean selected;

    public Overlay markerOverlay;

    public Overlay circleOverlay;

    /**
     * The latest pending animation timer; its posted callback compares itself with this field, so
     * a superseded or cancelled timer's callback does nothing.
     */
    private Timer cancelAnimTimer;


    /**
     * lng must hold a decimal number: parseDouble throws on null or bad text, and addOverlayToMap
     * calls this without a guard.
     */
    public double getLongitudeDouble() {
        return Double.valueOf(Double.parseDouble(lng));
    }

    public double getLatitudeDouble() {
        return Double.valueOf(Double.parseDouble(lat));
    }

    /**
     * Picks the radius in three steps: the location's own scope, then the first config entry's
     * value, then 500 if reaching the config throws; e.g. scope "300" gives 300, while a null
     * scope parses to 0 and falls through to the config.
     */
    public int getScopeInteger() {
        Integer result = 0;
        try {
            result = Integer.parseInt(scope);
        } catch (Exception e) {

        }

        try {
            if (result == 0) {
                result = HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().getConfigResult().configlist.get(0).getScopesInt();
            }
        } catch (Exception e) {

            // Reached when the runtime data, config result or list is null, or the list is empty.
            result = 500;
        }

        return result;
    }

    public void addOverlayToMap(BaiduMap baiduMap) {
        LatLng point = new LatLng(getLatitudeDouble(), getLongitudeDouble());
        if (selected) {
            ArrayList<BitmapDescriptor> frames = new ArrayList<>();
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location1));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location2));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location3));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location4));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location5));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location6));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location7));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location8));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location9));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location10));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location11));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location12));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location13));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location14));
            frames.add(BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location15));

            // Fifteen frames cycle as one animated marker; unlike the static branch it carries no
            // title.
            MarkerOptions options = new MarkerOptions().position(point).icons(frames).zIndex(0).period(5);
            markerOverlay = baiduMap.addOverlay(options);

            LatLng mLatLng = new LatLng(getLatitudeDouble(), getLongitudeDouble());
            // Alpha 0x59 gives the selected circle a denser fill than the 0x19 used for unselected
            // areas; both share the same stroke and radius.
            CircleOptions circleOptions = new CircleOptions().fillColor(0x5934abfc).center(mLatLng)
                    .stroke(new Stroke(2, 0xe634abfc)).radius(getScopeInteger());
            circleOverlay = baiduMap.addOverlay(circleOptions);

            // Stays true until the timer callback clears it after two seconds, or until the
            // overlays are removed before then.
            HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().setSelectedLocAnimating(true);

            // Cancelling the earlier timer and then replacing cancelAnimTimer in stopMarkerAnim
            // restarts the two-second countdown, and any callback already posted by the old timer
            // fails the identity check.
            if (cancelAnimTimer != null) {
                cancelAnimTimer.cancel();
            }

            stopMarkerAnim(point, baiduMap);
        } else {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location);
            MarkerOptions options = new MarkerOptions().position(point).title(address_name).icon(icon);
            markerOverlay = baiduMap.addOverlay(options);

            LatLng mLatLng = new LatLng(getLatitudeDouble(), getLongitudeDouble());
            CircleOptions circleOptions = new CircleOptions().fillColor(0x1934abfc).center(mLatLng)
                    .stroke(new Stroke(2, 0xe634abfc)).radius(getScopeInteger());
            circleOverlay = baiduMap.addOverlay(circleOptions);
        }

        hasAddToMap = true;
    }

    /**
     * 动画两秒后结束
     */
    private void stopMarkerAnim(final LatLng point, final BaiduMap baiduMap) {
        // A Timer fires on its own background thread, so the overlay swap is posted to the main
        // looper.
        final Timer timer = new Timer();
        cancelAnimTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs once, so cancelling here ends the timer's thread.
                timer.cancel();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Either removeOverlayFromMap nulled the field or a later addOverlayToMap
                        // installed a newer timer; in both cases this queued callback must not
                        // redraw.
                        if (cancelAnimTimer != timer) {
                            return;
                        }
                        // Removes the animated marker and circle and clears cancelAnimTimer, which
                        // is why hasAddToMap is set back right after.
                        removeOverlayFromMap();
                        hasAddToMap = true;
                        HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().setSelectedLocAnimating(false);
                        MarkerOptions options;
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.attendance_map_ic_location);
                        options = new MarkerOptions().position(point).title(address_name).icon(icon);
                        markerOverlay = baiduMap.addOverlay(options);

                        // selected is read now rather than captured, so a change during the two
                        // seconds shows in the new circle, while the marker is static either way.
                        int bgColor = selected ? 0x5934abfc : 0x1934abfc;
                        LatLng mLatLng = new LatLng(getLatitudeDouble(), getLongitudeDouble());
                        CircleOptions circleOptions = new CircleOptions().fillColor(bgColor).center(mLatLng)
                                .stroke(new Stroke(2, 0xe634abfc)).radius(getScopeInteger());
                        circleOverlay = baiduMap.addOverlay(circleOptions);
                    }
                });
            }
        }, 2000);
    }

    /**
     * Clears the animating flag only when a timer was pending; the overlay references are kept
     * after remove().
     */
    public void removeOverlayFromMap() {
        hasAddToMap = false;

        if (cancelAnimTimer != null) {
            cancelAnimTimer.cancel();
            cancelAnimTimer = null;
            HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().setSelectedLocAnimating(false);
        }

        if (markerOverlay != null) {
            markerOverlay.remove();
        }

        if (circleOverlay != null) {
            circleOverlay.remove();
        }
    }

    @Override
    public int compareTo(@NonNull AttendanceLocation another) {
        int leftChange = distance - getScopeInteger();
        int rightChange = another.distance - another.getScopeInteger();
        if (leftChange <= 0 && rightChange <= 0) {
            return distance - another.distance;
        } else {
            return leftChange - rightChange;
        }
    }
}
