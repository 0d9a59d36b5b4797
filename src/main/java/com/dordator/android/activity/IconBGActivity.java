/*
 * Shows a full-screen view of one contact passed as a serialized Contact in the "icon" extra: its
 * joined name and its large avatar, loaded through ImageDownloadLogic with the small avatar as
 * fallback and a gender-based default image when neither URL is usable or the download fails.
 * Tapping the background closes the screen, and the save button hands the contact to AddContacts
 * once WRITE_CONTACTS is granted, showing the message it returns. Image requests carry TAG so
 * onDestroy can cancel any still pending.
 */
package com.dordator.android.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.utility.AddContacts;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.utility.Utils;

public class IconBGActivity extends BaseActivity {
    public final String TAG = "IconBGActivity";

    private LinearLayout ll_icon_big;//点击背景
    private ImageView icon_bg;//显示大图标
    private TextView icon_name;//用户名
    private Button icon_keep;//保存到通讯录
    private Contact personsEntity;

    private String name;//人名
    private String avatar;//头像路径
    private String reminder;

    ImageDownloadLogic image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_bg);

        personsEntity = (Contact) getIntent().getSerializableExtra("icon");
        init();
        isNeedLogin = false;
    }

    private void init() {
        ll_icon_big = (LinearLayout) findViewById(R.id.ll_icon_big);
        icon_bg = (ImageView) findViewById(R.id.icon_bg);
        icon_name = (TextView) findViewById(R.id.icon_name);
        icon_keep = (Button) findViewById(R.id.icon_keep);

        icon_keep.setOnClickListener(clickListener);
        ll_icon_big.setOnClickListener(clickListener);
        name = Utils.jointName(personsEntity.last_name, personsEntity.first_name);
        avatar = personsEntity.avatar;
        icon_name.setText(name);

        iconDate();
    }

    private void iconDate() {
        // The anonymous subclass puts a downloaded bitmap into icon_bg and sends any failure to
        // the default image; it shares the BitmapCache instance and is tagged with TAG.
        image = new ImageDownloadLogic(TAG, BitmapCache.getInstance()) {
            @Override
            public void UpdateUIBySucess(Bitmap bitmap) {
                super.UpdateUIBySucess(bitmap);
                icon_bg.setImageBitmap(bitmap);
            }

            @Override
            public void UpdateUIByError(VolleyError error) {
                super.UpdateUIByError(error);
                iconDefault();
            }
        };

        //设置网络数据---大图标
        if (personsEntity != null) {
            // A null, empty or whitespace-only URL counts as missing, so the order tried is
            // avatar_big, then avatar, then the default image.
            if (personsEntity.avatar_big != null && !personsEntity.avatar_big.trim().equals("")){
                image.downloadImage(personsEntity.avatar_big);
            } else {
                if (avatar != null && !avatar.trim().equals("")) {
                    image.downloadImage(avatar);
                } else {
                    iconDefault();
                }
            }
        } else {
            iconDefault();
        }
    }

    private void iconDefault() {
        // Gender 0 gets the boy image, 1 the girl image, and any other value the neutral one.
        if (personsEntity.gender == 0) {
            icon_bg.setImageResource(R.drawable.default_boy);
        } else if (personsEntity.gender == 1) {
            icon_bg.setImageResource(R.drawable.default_girl);
        } else {
            icon_bg.setImageResource(R.drawable.default_no_sex);
        }
    }

    //点击事件处理
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //点击图片关闭Activity
            if (v.getId() == R.id.ll_icon_big) {
                finish();
                // Called right after finish() so the exit uses these animations instead of the
                // default transition.
                overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
            }

            //保存到通讯录
            if (v.getId() == R.id.icon_keep) {
                // When the permission is missing, this click only asks for it with request code 1
                // and saves nothing.
                if (ActivityCompat.checkSelfPermission(IconBGActivity.this, Manifest.permission.WRITE_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(IconBGActivity.this,
                            new String[]{Manifest.permission.WRITE_CONTACTS}, 1);
                } else {
                    // queryContacts returns the text that the confirm dialog then shows.
                    reminder = new AddContacts(TAG, getApplicationContext(), personsEntity).queryContacts();
                    showConfirmDialog(null, reminder);
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消未完成的图片请求
        ImageDownloadLogic.cancelRequest(TAG);
    }
}
