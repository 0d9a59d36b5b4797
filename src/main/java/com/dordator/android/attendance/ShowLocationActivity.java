/*
 * Shows one position on a Baidu map, read from intent extras, with a marker drawn from a custom
 * view that carries a contact's avatar, plus an optional address label. onCreate inflates the
 * layout, wires the bottom back button and sets up the map with zoom 16 and no rotate or overlook
 * gestures. It then reads the extras: the username picks the avatar, the coordinates center the
 * map and place the marker, and the address fills the label. The avatar starts as a gender
 * default, is replaced from a cached file if one exists, and otherwise comes from an asynchronous
 * download that stores the file and redraws the marker.
 */
package com.dordator.android.attendance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.LogoPosition;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.ImageUtils;

import java.io.File;

public class ShowLocationActivity extends BaseFragmentActivity {
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private double longitude;
    private double latitude;

    private Button btn_back_bottom;
    /**
     * The marker icon is a snapshot of this view taken in setMyLocation, so later avatar changes
     * only appear after setMyLocation runs again.
     */
    private AttendanceMyLocationView myLocationView;
    /**
     * Holds the current avatar marker so setMyLocation can remove it before adding a new one,
     * which keeps at most one avatar marker on the map.
     */
    private Overlay myLocOverlay;
    private TextView tv_address;

    /**
     * 传入用户名
     */
    public static final String KEY_USERNAME = "ShowLocationActivity.KEY_USERNAME";
    public static final String KEY_LONGITUDE = "ShowLocationActivity.KEY_LONGITUDE";
    public static final String KEY_LATITUDE = "ShowLocationActivity.KEY_LATITUDE";
    public static final String KEY_ADDRESS = "ShowLocationActivity.KEY_ADDRESS";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        // Must be created before initIntenData, because initUserInfo writes the avatar into it.
        myLocationView=new AttendanceMyLocationView(this);
        initView();

        setHeadTitle("备注位置");
        setHeadBackBtn();
        mMapView =(MapView)findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();

        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
        mBaiduMap.animateMapStatus(msu);
        mMapView.setLogoPosition(LogoPosition.logoPostionRightTop);
        mMapView.showScaleControl(false);

        UiSettings settings = mBaiduMap.getUiSettings();
        settings.setOverlookingGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        // Runs last because it needs both mBaiduMap and tv_address to be initialised.
        initIntenData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView has its own lifecycle, so each activity lifecycle callback is passed on to it.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }


    private void initView() {
        btn_back_bottom = (Button)findViewById(R.id.btn_back_bottom);
        tv_address = (TextView)findViewById(R.id.tv_address);

        btn_back_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initIntenData() {
        String username = getIntent().getStringExtra(KEY_USERNAME);
        initUserInfo(username);

        longitude = getIntent().getDoubleExtra(KEY_LONGITUDE, 0);
        latitude = getIntent().getDoubleExtra(KEY_LATITUDE, 0);
        // A value of exactly 0 in either coordinate counts as absent, matching the default given
        // to getDoubleExtra. In that case the map is only centered on fixed coordinates and no
        // avatar marker is added.
        if (longitude != 0 && latitude != 0) {
            moveMap(longitude, latitude);
            setMyLocation(longitude, latitude);
        } else {
            moveMap(116.404269, 39.91582);//天安门位置
        }
        //位置信息
        String address=getIntent().getStringExtra(KEY_ADDRESS);
        // isEmpty covers both a missing extra (null) and an empty string, and either one hides the
        // label.
        if (TextUtils.isEmpty(address)){
            tv_address.setVisibility(View.INVISIBLE);
        }else {
            tv_address.setVisibility(View.VISIBLE);
            tv_address.setText(address);
        }
    }

    /**
     * 设置头像=======================
     *
     * @param username
     */
    private void initUserInfo(String username) {
        ContactDao contactDao = new ContactDao(this);
        Contact contact = contactDao.queryUserNameData(username);

        // The gender default is set first, so it stays if the contact has no avatar name or the
        // download fails.
        if (contact.gender==0){
            myLocationView.setAvatarResource(R.drawable.default_yuan_boy);
        }else if (contact.gender==1){
            myLocationView.setAvatarResource(R.drawable.default_yuan_girl);
        }else {
            myLocationView.setAvatarResource(R.drawable.default_yuan_no_sex);
        }

        // A blank avatar name skips both the file lookup and the download. Otherwise the name is
        // appended to CACHE_STORE_PATH to form the cache file path.
        if (contact.avatar != null && !contact.avatar.trim().equals("")) {
            File avatarFile = new File(Constants.CACHE_STORE_PATH + contact.avatar);
            if (avatarFile.exists()) {
                Bitmap avatarBitmap = BitmapFactory.decodeFile(Constants.CACHE_STORE_PATH + contact.avatar);
                avatarBitmap = ImageUtils.toRoundCorner(this, avatarBitmap, 100);//转成圆形头像及剪裁
                myLocationView.setAvatarBitmap(avatarBitmap);
            } else {
                File cacheDir = new File(Constants.CACHE_STORE_PATH);
                if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                    // mkdir creates only the last path element, so this works only if the parent
                    // directories already exist.
                    cacheDir.mkdir();
                }
                // The cache file path is passed on so the downloaded image is stored there, and
                // later visits take the file branch above.
                loadUrlIconRoundness(avatarFile.getPath(), contact.avatar);
            }
        }

    }

    private void loadUrlIconRoundness(final String path, final String imageName) {
        BitmapCache cache = BitmapCache.getInstance();
        new ImageDownloadLogic(cache) {
            @Override
            public void UpdateUIBySucess(Bitmap response) {
                if (null != response) {
                    try {
                        // If the copy fails, the error is only logged, and the avatar is still
                        // rounded and shown.
                        ImageUtils.copyImage(response, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    response = ImageUtils.toRoundCorner(ShowLocationActivity.this, response, 100);
                    myLocationView.setAvatarBitmap(response);
                    // The marker must be rebuilt because its icon was captured before the download
                    // finished. The same zero check as in initIntenData decides whether a marker
                    // exists at all.
                    if (longitude != 0 && latitude != 0) {
                        setMyLocation(longitude, latitude);
                    }
                }
            }

            @Override
            public void UpdateUIByError(VolleyError error) {

            }

        }.downloadImage(imageName);
    }

    // 移动地图到某个默认经纬度
    private void moveMap(double longitude, double latitude) {
        // LatLng takes latitude first, while this method takes longitude first, so the arguments
        // are swapped here.
        MapStatusUpdate center = MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude),16);
        mBaiduMap.animateMapStatus(center);
    }

    //添加位置的覆盖物
    private void addOverlay(double longitude, double latitude) {
        LatLng point = new LatLng(latitude,longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    //添加自己头像的覆盖物
    private void setMyLocation(double longitude, double latitude) {
        LatLng point = new LatLng(latitude,longitude);
        // fromView renders myLocationView as it is at this moment, so its avatar must already be
        // set.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(myLocationView);
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        if (myLocOverlay!=null){
            myLocOverlay.remove();
        }
        myLocOverlay = mBaiduMap.addOverlay(option);
    }
}
