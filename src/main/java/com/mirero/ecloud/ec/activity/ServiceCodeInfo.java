/*
 * Shows one service account's image, title and description, and lets the user toggle a per-account
 * shielded flag and clear that account's chat records. All displayed values come from intent
 * extras read in initView. The pid extra also forms the preference key and is passed to the DAO
 * delete. The flag lives in private SharedPreferences named by the packagename string resource,
 * under the key pid followed by "isShielded". Both the initial checkbox image and every click read
 * that same key.
 */
package com.mirero.ecloud.ec.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.store.PlatFormDao;

/**
 * 企业服务号
 *
 */
public class ServiceCodeInfo extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ServiceCodeInfo";

    private PlatFormDao platformDAO;

    private RelativeLayout hideChatView;

    private ImageView hideCheckBoxImage;

    private RelativeLayout viewHistoryChatView;

    private Button clearRecord;

    private SharedPreferences mPrefs;

    private android.widget.ImageView imageView;
    private TextView subjectTextView;
    private TextView descTextView;
    private int pid;
    private String subject;
    private String desc;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_code_info);
        platformDAO = PlatFormDao.getInstance();
        // Preferences are opened before initView because initView reads the stored flag to draw
        // the checkbox.
        mPrefs = this.getSharedPreferences(getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
        initView();
    }

    private void initView() {
        final Intent intent = getIntent();
        // pid falls back to 0 when the extra is missing, which makes the preference key
        // "0isShielded".
        pid = intent.getIntExtra("pid", 0);
        subject = intent.getStringExtra("subject");
        desc = intent.getStringExtra("desc");
        imagePath = intent.getStringExtra("imagePath");

        initHeader();
        setTopTitle(subject);
        hiddenFunctionButton();
        // 顶部图片
        imageView = (ImageView) findViewById(R.id.service_code_item_img);
        // 标题
        subjectTextView = (TextView) findViewById(R.id.service_code_item_text);
        // 介绍
        descTextView = (TextView) findViewById(R.id.service_code_item_introduce);

        hideChatView = (RelativeLayout) findViewById(R.id.chat_hide_view);
        hideCheckBoxImage = (ImageView) findViewById(R.id.hide_status_view);
        viewHistoryChatView = (RelativeLayout) findViewById(R.id.view_history_message);
        clearRecord = (Button) findViewById(R.id.clear_Button);

        // With no image path, one fixed pid gets its own dedicated icon and every other pid gets
        // the default icon. A non-empty path is loaded as a URI.
        if (TextUtils.isEmpty(imagePath)) {
            // The Integer from valueOf is unboxed, so this is a plain numeric comparison with pid.
            if (pid == Integer.valueOf("1387201386")) {
                imageView.setImageResource(R.drawable.csair_hot_icon);// 该服务号使用专用图标
            } else {
                imageView.setImageResource(R.drawable.service_default_ico);
            }
        } else {
            imageView.setImageURI(Uri.parse(imagePath));
        }

        subjectTextView.setText(subject);
        descTextView.setText(desc);

        // For pid 42 the key is "42isShielded". If that key has never been written, the default
        // false leaves the box unchecked.
        if (mPrefs.getBoolean(pid+"isShielded", false)) {
            hideCheckBoxImage.setImageResource(R.drawable.checked_icon);//选中
        } else {
            hideCheckBoxImage.setImageResource(R.drawable.un_checked_icon);//未选中
        }
        hideChatView.setOnClickListener(this);
        viewHistoryChatView.setOnClickListener(this);
        clearRecord.setOnClickListener(this);

    }


    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_hide_view:

                // The click reads the current value and writes its opposite. commit() saves
                // synchronously before the image changes, so the picture always follows the stored
                // value.
                if (mPrefs.getBoolean(pid+"isShielded", false)) {
                    mPrefs.edit().putBoolean(pid+"isShielded", false).commit();
                    hideCheckBoxImage.setImageResource(R.drawable.un_checked_icon);
                } else {
                    mPrefs.edit().putBoolean(pid+"isShielded", true).commit();
                    hideCheckBoxImage.setImageResource(R.drawable.checked_icon);
                }
                break;
            case R.id.clear_Button:
                // Deletes records for the inherited userid and this pid. A toast appears only when
                // the returned count is positive; a result of zero or less shows nothing.
                long result = platformDAO.deleteChatRecord(userid, pid);
                if (result > 0) {
                    Toast.makeText(this, "聊天记录清除成功!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
