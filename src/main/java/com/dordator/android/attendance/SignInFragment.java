/*
 * Drives the sign-in screen from server answers and position fixes. Each new input (locations,
 * config, records or a fix) runs the same refresh chain of updateDistances, autoSelect, refreshMap
 * and updateUI. That chain reads the shared state: the locations list, myLocation, recordResult
 * and selectedLocationId. Nothing loads and no location updates start until checkCanUse gets a
 * positive answer. A sign goes out through postRecord, adds one to a per-user, per-day counter
 * kept through saveData, and then reloads the records so the button label can switch from sign-in
 * to sign-out.
 */
package com.dordator.android.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.dordator.android.Logic.AttendanceLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.model.AttendanceLocation;
import com.dordator.android.model.AttendanceRecord;
import com.dordator.android.model.response.AttendanceConfigResult;
import com.dordator.android.model.response.AttendanceLocationResult;
import com.dordator.android.model.response.AttendanceRecordResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The sign-in tab of AttendanceMainActivity. It first asks whether the user may use attendance
 * (iscanuse); then it loads the config (kept in AttendanceRuntimeData), the locations (cached by
 * AttendanceLocationData) and today's two records (first sign-in, last sign-out), and follows the
 * user's position from the host's LocationManager. The locations are listed nearest first with
 * their distance beyond their scope and drawn on the map with the user's own marker. Signing is
 * posted for the chosen location only while the user is inside its scope and the day's count
 * (config num) is not used up; otherwise AttendanceAlertDialog refuses, says why, and offers a
 * remark.
 */
public class SignInFragment extends BaseFragment {
    private static final String TAG = "SignInFragment";

    /**
     * The remark page in HtmlViewActivity, started by AttendanceListItem and AttendanceAlertDialog.
     */
    private static final int REQUEST_WEB_MARK = 102;
    /**
     * AttendanceMarkActivity, started from a record row.
     */
    private static final int REQUEST_MARK = 103;

    /**
     * A zero minimum time, with the zero minimum distance passed beside it, asks each provider for
     * every update it produces.
     */
    private static final long LOCATION_MIN_TIME = 0;
    /**
     * One zoom level is used for the first map state, for centring on the user and for moving to a
     * picked location.
     */
    private static final int MAP_ZOOM = 16;

    private TextView tv_date;
    private TextView tv_location_tip;
    private AttendanceListItem item_record_first;
    private AttendanceListItem item_record_second;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private AttendanceInScopePopView view_in_scope;
    private Button btn_my_location;
    private Button btn_sign_in;
    private ListView lv_location;
    private LocationSignInListAdapter adapter;

    /**
     * This list is final and is given to the adapter when the view is created, so it is only
     * changed in place (cleared, refilled, sorted). Each change is followed by
     * notifyDataSetChanged in updateUI.
     */
    private final List<AttendanceLocation> locations = new ArrayList<AttendanceLocation>();
    /**
     * This stays false until showLocations first runs. Until then updateUI shows the locating tip
     * even if a fix has arrived.
     */
    private boolean locationsLoaded;
    /**
     * A value of -1 means nothing is chosen. The id outlives a reload: showLocations gets new
     * location objects and marks the one with this id as selected again.
     */
    private int selectedLocationId = -1;
    private AttendanceLocationData locationData;
    /**
     * This stays null until loadRecords first succeeds. While it is null the sign button is
     * disabled and signIn returns at once.
     */
    private AttendanceRecordResult recordResult;

    private LocationManager locationManager;
    /**
     * This stays null until the first fix. Distances, the location list, auto-selection and the
     * sign button all wait for it.
     */
    private Location myLocation;
    private BitmapDescriptor myLocationIcon;
    /**
     * The user's previous marker is kept so refreshMap can remove it before drawing the next one,
     * leaving one marker for the user.
     */
    private Overlay myLocOverlay;
    /**
     * The map centres on the user only at the first fix. Later fixes don't pull the map away from
     * where the user has panned or what they have selected.
     */
    private boolean mapCentred;

    /**
     * The dialog is kept so onDestroyView can dismiss it if it is still showing.
     */
    private AttendanceAlertDialog canNotUseDialog;

    /**
     * This reads the config and the record answers with all of their fields.
     */
    private final Gson gson = new Gson();
    /**
     * Locations are read the way AttendanceLocationData stores them: only the exposed fields.
     */
    private final Gson locationGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_attendance_sign_in, container, false);

        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_location_tip = (TextView) view.findViewById(R.id.tv_location_tip);
        item_record_first = (AttendanceListItem) view.findViewById(R.id.item_record_first);
        item_record_second = (AttendanceListItem) view.findViewById(R.id.item_record_second);
        mMapView = (MapView) view.findViewById(R.id.mapview);
        view_in_scope = (AttendanceInScopePopView) view.findViewById(R.id.view_in_scope);
        btn_my_location = (Button) view.findViewById(R.id.btn_my_location);
        btn_sign_in = (Button) view.findViewById(R.id.btn_sign_in);
        lv_location = (ListView) view.findViewById(R.id.lv_location);

        mBaiduMap = mMapView.getMap();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(MAP_ZOOM));
        // The marker icon is rendered from a view once and reused for every user marker in
        // refreshMap.
        myLocationIcon = BitmapDescriptorFactory.fromView(new AttendanceMyLocationView(getActivity()));

        adapter = new LocationSignInListAdapter(getActivity(), locations);
        lv_location.setAdapter(adapter);
        lv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Picking from the list also moves the map to the location. Auto-selection does
                // not move the map.
                selectLocation(adapter.getItem(position), true);
            }
        });

        // Both slots show as empty until the records arrive. The second argument is the slot: 0
        // for sign-in, 1 for sign-out.
        item_record_first.updateUI(null, 0);
        item_record_second.updateUI(null, 1);
        item_record_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMark(0);
            }
        });
        item_record_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMark(1);
            }
        });

        btn_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        btn_my_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyLocation();
            }
        });

        // locationData has to exist before checkCanUse, because its success path calls
        // loadLocations. updateUI first shows the empty state: the locating tip and a disabled
        // button.
        locationData = new AttendanceLocationData(getActivity());
        updateUI();
        checkCanUse();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the fragment's resume, pause and destroy passed on to it.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Updates are removed before the map is destroyed. Otherwise a late fix would reach
        // onMyLocation and add overlays to a destroyed map.
        stopLocation();
        mMapView.onDestroy();
        if (canNotUseDialog != null && canNotUseDialog.isShowing()) {
            canNotUseDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers that arrive after the fragment is detached are dropped, because loadRecords
        // touches its views.
        if (!isAdded()) {
            return;
        }
        // The remark page reports no result of its own, so the records are read again after it.
        if (requestCode == REQUEST_WEB_MARK) {
            loadRecords();
        } else if (requestCode == REQUEST_MARK && resultCode == Activity.RESULT_OK) {
            loadRecords();
        }
    }

    /* ---------------- loading ---------------- */

    private void checkCanUse() {
        AttendanceLogic logic = new AttendanceLogic() {
            @Override
            public void updateUIBySucess(String result) {
                if (!isAdded()) return;
                // A reply that is missing or can't be parsed leaves 0, which is treated as a
                // refusal.
                int isCanUse = 0;
                try {
                    isCanUse = new JSONObject(result).optInt("iscanuse", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only an exact 1 allows use. Config, locations, records and position tracking all
                // start from here.
                if (isCanUse == 1) {
                    loadConfig();
                    loadLocations();
                    loadRecords();
                    startLocation();
                } else {
                    showCanNotUseDialog();
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                if (!isAdded()) return;
                Log.log(TAG, "iscanuse: " + result);
                dealErrorMsg(getString(R.string.text_tishi), result, true);
            }
        };
        logic.getIsCanUse();
    }

    private void showCanNotUseDialog() {
        canNotUseDialog = new AttendanceAlertDialog.Builder(getActivity()).createCanNotUseDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canNotUseDialog.dismiss();
                // getActivity can be null if the fragment has already been detached. Finishing the
                // host closes the whole attendance screen.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        canNotUseDialog.show();
    }

    private void loadConfig() {
        AttendanceLogic logic = new AttendanceLogic() {
            @Override
            public void updateUIBySucess(String result) {
                AttendanceConfigResult config = gson.fromJson(result, AttendanceConfigResult.class);
                // The config is stored before the isAdded check, so the application-wide runtime
                // data gets it even when this view is gone.
                HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().setConfigResult(config);
                if (!isAdded()) return;
                // The scope of a location without its own comes from the config.
                updateDistances();
                updateUI();
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                // Without a config the defaults of AttendanceConfig and AttendanceLocation apply.
                Log.log(TAG, "getconfig: " + result);
            }
        };
        logic.getConfig();
    }

    /**
     * Shows the cached locations at once and asks only for the changes since the cache's time;
     * without a cache the whole list is asked for and stored.
     */
    private void loadLocations() {
        // If the cache can't be read, cached stays null and the whole list is downloaded again.
        AttendanceLocationResult cached = null;
        try {
            cached = locationData.getLocationDataFromCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A usable cache needs both a list and a time, because the time is sent as the point the
        // changes are counted from.
        if (cached != null && cached.addresslist != null && !TextUtils.isEmpty(cached.time)) {
            showLocations(cached);
            AttendanceLogic logic = new AttendanceLogic() {
                @Override
                public void updateUIBySucess(String result) {
                    AttendanceLocationResult changes = locationGson.fromJson(result, AttendanceLocationResult.class);
                    // An empty change set leaves the cache and the shown list as they are.
                    if (changes == null || changes.addresslist == null || changes.addresslist.size() <= 0) return;
                    try {
                        // The changes are merged into the cache, and the shown list is then read
                        // back from the cache, so it reflects the merge.
                        locationData.updateLocationData(changes);
                        if (isAdded()) {
                            showLocations(locationData.getLocationDataFromCache());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateUIByError(RequestBaseResult result) {
                    // The cached list stays in use.
                    Log.log(TAG, "location?date: " + result);
                }
            };
            logic.getLocationFromTime(cached.time);
        } else {
            AttendanceLogic logic = new AttendanceLogic() {
                @Override
                public void updateUIBySucess(String result) {
                    try {
                        // The list is saved before the isAdded check, so the cache fills even if
                        // the view is already gone.
                        locationData.saveJsonData(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!isAdded()) return;
                    showLocations(locationGson.fromJson(result, AttendanceLocationResult.class));
                }

                @Override
                public void updateUIByError(RequestBaseResult result) {
                    if (!isAdded()) return;
                    dealErrorMsg(getString(R.string.text_tishi), result, false);
                }
            };
            logic.getLocation();
        }
    }

    private void showLocations(AttendanceLocationResult result) {
        // The new objects replace the old ones, so the old markers are taken off the map first.
        // Otherwise they would stay drawn with nothing left to remove them.
        for (AttendanceLocation old : locations) {
            old.removeOverlayFromMap();
        }
        locations.clear();
        if (result != null && result.addresslist != null) {
            // Only the entries returned by getAvailableAddressList are shown.
            locations.addAll(result.getAvailableAddressList());
        }
        for (AttendanceLocation location : locations) {
            // The selection is restored by id because the reloaded objects are new. If the id is
            // no longer present, nothing is selected and autoSelect may choose again.
            location.selected = location.id == selectedLocationId;
        }
        locationsLoaded = true;
        // Distances and sorting come before autoSelect, so that locations.get(0) is the best
        // candidate. refreshMap then draws the new objects that are not on the map yet.
        updateDistances();
        autoSelect();
        refreshMap();
        updateUI();
    }

    private void loadRecords() {
        AttendanceLogic logic = new AttendanceLogic() {
            @Override
            public void updateUIBySucess(String result) {
                if (!isAdded()) return;
                // Each answer replaces the whole record state. showRecords and updateUI read from
                // it.
                recordResult = gson.fromJson(result, AttendanceRecordResult.class);
                showRecords();
                updateUI();
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                if (!isAdded()) return;
                dealErrorMsg(getString(R.string.text_tishi), result, false);
            }
        };
        logic.getRecord();
    }

    private void showRecords() {
        item_record_first.updateUI(recordAt(0), 0);
        item_record_second.updateUI(recordAt(1), 1);

        // The server's time is used for the date. The device clock is used only when servicetime
        // is 0 or negative.
        long time = recordResult.getServicetime() > 0 ? recordResult.getServicetime() : System.currentTimeMillis();
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
        tv_date.setText(date + "  " + recordResult.getDeptOrg());
    }

    /**
     * Today's record in a slot (0 sign-in, 1 sign-out); null for an empty slot (id 0).
     */
    private AttendanceRecord recordAt(int position) {
        // A missing list, or a slot past its end, gives null. For example, a list of one entry
        // gives null for slot 1.
        if (recordResult == null || recordResult.getRecordlist() == null
                || position >= recordResult.getRecordlist().size()) {
            return null;
        }
        AttendanceRecord record = recordResult.getRecordlist().get(position);
        // An entry with id 0 is a placeholder the server sends for an unused slot.
        if (record == null || record.getId() == 0) {
            return null;
        }
        return record;
    }

    /**
     * The next sign is the first sign-in while the first slot holds no time.
     */
    private boolean isFirstSignIn() {
        AttendanceRecord first = recordAt(0);
        // A first record that exists but reports isSignedIn false still makes the next sign a
        // first sign-in.
        return first == null || !first.isSignedIn();
    }

    /* ---------------- position ---------------- */

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void startLocation() {
        // This runs only from checkCanUse's success path after its isAdded check, so getActivity
        // is attached here.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        Location last = null;
        List<String> providers = locationManager.getAllProviders();
        // GPS and network are both subscribed. The last known fix is taken from whichever one is
        // newer. For example, a GPS fix with time 1000 loses to a network fix with time 2000.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // A provider the device doesn't have is skipped instead of being asked for updates.
            if (!providers.contains(provider)) {
                continue;
            }
            try {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, 0, locationListener);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        if (last != null) {
            // The freshest cached fix is shown at once, before the first update arrives.
            onMyLocation(last);
        }
    }

    private void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            // Clearing the field makes a second stopLocation call do nothing.
            locationManager = null;
        }
    }

    private void onMyLocation(Location location) {
        myLocation = location;
        updateDistances();
        autoSelect();
        refreshMap();
        updateUI();
    }

    /**
     * Each location's distance from the user and whether the user is inside its scope; the list
     * is then sorted as AttendanceLocation compares (in scope first, nearest first).
     */
    private void updateDistances() {
        if (myLocation == null) {
            return;
        }
        // One buffer is reused for every location. distanceBetween writes the distance in metres
        // into its first slot.
        float[] results = new float[1];
        for (AttendanceLocation location : locations) {
            Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(),
                    location.getLatitudeDouble(), location.getLongitudeDouble(), results);
            // The distance is rounded to whole metres before the scope check. For example, 149.6
            // becomes 150, which is in scope for a scope of 150.
            location.distance = Math.round(results[0]);
            location.inScope = location.distance <= location.getScopeInteger();
        }
        Collections.sort(locations);
    }

    /**
     * Once the position is known, the nearest location (one in scope first) is chosen until the
     * user picks another.
     */
    private void autoSelect() {
        // A choice is made only when nothing is selected. Once a location is chosen it stays
        // chosen even if another one becomes nearer.
        if (myLocation != null && getSelectedLocation() == null && !locations.isEmpty()) {
            // The map is not moved here, so it stays centred on the user.
            selectLocation(locations.get(0), false);
        }
    }

    private AttendanceLocation getSelectedLocation() {
        for (AttendanceLocation location : locations) {
            if (location.selected) {
                return location;
            }
        }
        return null;
    }

    private void selectLocation(AttendanceLocation location, boolean moveMap) {
        // While the chosen marker still animates, a new choice would leave its overlays behind.
        if (HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().isSelectedLocAnimating()) {
            // A choice made during the animation is dropped without any UI refresh, so the tap has
            // no visible effect.
            return;
        }
        AttendanceLocation old = getSelectedLocation();
        // Picking the location that is already selected only moves the map.
        if (old != location) {
            if (old != null) {
                old.selected = false;
                // Removing and re-adding the overlay redraws the old location in its unselected
                // look. The same is done for the new one below to give it the selected look.
                old.removeOverlayFromMap();
                old.addOverlayToMap(mBaiduMap);
            }
            location.selected = true;
            // The id is remembered so that showLocations can restore this choice after a reload.
            selectedLocationId = location.id;
            location.removeOverlayFromMap();
            location.addOverlayToMap(mBaiduMap);
        }
        if (moveMap) {
            LatLng point = new LatLng(location.getLatitudeDouble(), location.getLongitudeDouble());
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, MAP_ZOOM));
        }
        updateUI();
    }

    /**
     * Draws the locations not yet on the map and moves the user's marker; the map centres on the
     * user at the first position.
     */
    private void refreshMap() {
        for (AttendanceLocation location : locations) {
            // hasAddToMap stops a location from being drawn twice. New objects from a reload start
            // undrawn.
            if (!location.hasAddToMap) {
                location.addOverlayToMap(mBaiduMap);
            }
        }
        if (myLocation == null) {
            return;
        }
        LatLng point = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        if (myLocOverlay != null) {
            myLocOverlay.remove();
        }
        myLocOverlay = mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(myLocationIcon).zIndex(1));
        // The map centres only at the first fix, and mapCentred stays true for the life of the
        // view.
        if (!mapCentred) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, MAP_ZOOM));
            mapCentred = true;
        }
    }

    private void updateUI() {
        AttendanceLocation selected = getSelectedLocation();
        boolean located = myLocation != null;
        // Being in scope needs a fix, a selected location and that location's inScope flag.
        boolean inScope = located && selected != null && selected.inScope;

        view_in_scope.setVisibility(inScope ? View.VISIBLE : View.GONE);
        // The tip is chosen in this order: locating, then no location, then not in scope, then
        // hidden. For example, a loaded empty list with no fix skips the first branch and shows no
        // location.
        if (!locationsLoaded || (!located && !locations.isEmpty())) {
            tv_location_tip.setVisibility(View.VISIBLE);
            tv_location_tip.setText(R.string.signin_locating);
        } else if (locations.isEmpty()) {
            tv_location_tip.setVisibility(View.VISIBLE);
            tv_location_tip.setText(R.string.signin_no_location);
        } else if (!inScope) {
            tv_location_tip.setVisibility(View.VISIBLE);
            tv_location_tip.setText(R.string.signin_not_in_scope);
        } else {
            tv_location_tip.setVisibility(View.GONE);
        }
        // Distances mean nothing before the first position, so the list waits for it.
        lv_location.setVisibility(located && !locations.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter is redrawn after every sort or distance change.
        adapter.notifyDataSetChanged();

        btn_sign_in.setText(isFirstSignIn() ? R.string.signin_sign_in : R.string.signin_sign_out);
        // Scope and the day's count are not checked here. signIn checks them on the tap, so the
        // refusal dialog can explain why.
        btn_sign_in.setEnabled(recordResult != null && located);
    }

    /* ---------------- actions ---------------- */

    private void signIn() {
        if (recordResult == null || myLocation == null) {
            return;
        }
        // Slot 0 is the sign-in and slot 1 is the sign-out.
        int position = isFirstSignIn() ? 0 : 1;
        AttendanceLocation selected = getSelectedLocation();
        // For example, with num 2 and a count of 2 already today, the sign is refused even inside
        // the scope.
        if (selected == null || !selected.inScope || getTodayCount() >= getDailyNum()) {
            AttendanceAlertDialog forbidden = new AttendanceAlertDialog.Builder(getActivity()).createSignInForbiddenDialog(position);
            // Only a scope refusal replaces the dialog's message. A refusal because the count is
            // used up keeps the dialog's own text.
            if (selected == null || !selected.inScope) {
                ((TextView) forbidden.findViewById(R.id.tv_message)).setText(R.string.signin_not_in_scope);
            }
            forbidden.show();
            return;
        }
        postRecord(selected, position == 0);
    }

    private void postRecord(final AttendanceLocation location, boolean isFirst) {
        showWaitDialog();
        // The button is disabled so a second tap can't post twice. The next updateUI enables it
        // again.
        btn_sign_in.setEnabled(false);
        AttendanceLogic logic = new AttendanceLogic() {
            @Override
            public void updateUIBySucess(String result) {
                if (!isAdded()) return;
                dismissDialog();
                // When record_time is missing or the reply can't be parsed, the device's current
                // time is shown instead.
                String recordTime = "";
                try {
                    recordTime = new JSONObject(result).optString("record_time", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(recordTime)) {
                    recordTime = Utils.getCurrentTime();
                }
                // The count is kept on the device and raised only on success. For example, with a
                // count of 3 and num 10, three are left; max keeps the number left from going
                // below 0.
                int count = getTodayCount() + 1;
                saveData(todayCountKey(), count);
                int left = Math.max(0, getDailyNum() - count);

                new AttendanceAlertDialog.Builder(getActivity()).createSignInSuccessDialog(
                        timeOfDay(recordTime), location.address_name, "" + count, "" + left).show();
                // The records are reloaded so the new time fills its slot and the button label can
                // switch.
                loadRecords();
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                if (!isAdded()) return;
                dismissDialog();
                updateUI();
                dealErrorMsg(getString(R.string.text_tishi), result, false);
            }
        };
        // The device's current time is sent as the time of the sign.
        logic.postRecord(getActivity(), location.id, isFirst, Utils.getCurrentTime());
    }

    /**
     * The remark screen for a slot: the slot's record is edited when it has one, otherwise a new
     * remark is added.
     */
    private void openMark(int position) {
        Intent intent = new Intent(getActivity(), AttendanceMarkActivity.class);
        AttendanceRecord record = recordAt(position);
        if (record != null) {
            // A slot with no record sends only its position, so the mark screen adds a new remark
            // instead of editing one.
            intent.putExtra(AttendanceMarkActivity.KEY_RECORD, record);
        }
        intent.putExtra(AttendanceMarkActivity.KEY_POSITION, position);
        // Started from the activity: AttendanceMainActivity hands its results to this fragment.
        getActivity().startActivityForResult(intent, REQUEST_MARK);
    }

    private void showMyLocation() {
        // Without a fix there is nothing to show, so only the locating message appears.
        if (myLocation == null) {
            Toast.makeText(getActivity(), R.string.signin_locating, Toast.LENGTH_SHORT).show();
            return;
        }
        AttendanceLocation selected = getSelectedLocation();
        Intent intent = new Intent(getActivity(), ShowLocationActivity.class);
        intent.putExtra(ShowLocationActivity.KEY_USERNAME, Constants.loginInfo.userName);
        intent.putExtra(ShowLocationActivity.KEY_LONGITUDE, myLocation.getLongitude());
        intent.putExtra(ShowLocationActivity.KEY_LATITUDE, myLocation.getLatitude());
        // The address is sent only while the user is inside the selected location's scope.
        if (selected != null && selected.inScope) {
            intent.putExtra(ShowLocationActivity.KEY_ADDRESS, selected.address_name);
        }
        startActivity(intent);
    }

    /* ---------------- day count ---------------- */

    /**
     * How many signs the config allows a day (num, 10 without a config).
     */
    private int getDailyNum() {
        AttendanceConfigResult config = HuaXiaMOAApplication.applicationContext.getAttendanceRuntimeData().getConfigResult();
        if (config != null && config.configlist != null && config.configlist.size() > 0) {
            // Only the first config entry is used.
            return config.configlist.get(0).getNumInt();
        }
        return 10;
    }

    private String todayCountKey() {
        // Locale.US keeps the digits of the key the same on every device. The key changes at the
        // device's midnight and differs per user, so each user's count starts at 0 each day.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return "attendance_sign_in_count_" + Constants.loginInfo.userName + "_" + day;
    }

    private int getTodayCount() {
        // A day with no saved count starts at 0.
        return getSaveIntData(todayCountKey(), 0);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" gives "HH:mm:ss"; other text is kept.
     */
    private static String timeOfDay(String time) {
        // The text is trimmed first, so a leading space isn't taken as the separator. For example,
        // "D 08:30:00" gives "08:30:00", while "08:30:00" with no space is kept whole.
        String t = time.trim();
        int space = t.indexOf(' ');
        return space >= 0 ? t.substring(space + 1).trim() : t;
    }
}
