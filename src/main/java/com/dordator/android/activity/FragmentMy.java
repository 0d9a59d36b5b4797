/*
 * Shows the logged-in user's "My" page: name, login name and avatar come from the ContactDao row
 * for Constants.loginInfo.userID, plus links to the profile screen and the help page. The avatar
 * is decoded from a cached file when one exists, otherwise a gender-based default is used. The
 * profile screen is opened for a result; if it returns 10, the hosting activity is finished.
 */
package com.dordator.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;

import java.io.File;

/**
 * “我的”界面
 */
public class FragmentMy extends BaseFragment {


    View view;
    private ContactDao dao;
    private ImageView myIcon;
    private TextView myName;
    private TextView loginName;

    String path;
    private LinearLayout mPer;
    private LinearLayout mHelp;
    private Contact entity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; init then fills the views through this field.
        view = inflater.inflate(R.layout.fragment_my, null);
        dao = new ContactDao(getActivity());
        init();
        return view;
    }

    private void init() {
        ((TextView) view.findViewById(R.id.head_tv_title)).setText(getString(R.string.fourth_title));
        ((LinearLayout) view.findViewById(R.id.head_bt_back)).setVisibility(View.GONE);
        myIcon = (ImageView) view.findViewById(R.id.my_icon);
        myName = (TextView) view.findViewById(R.id.my_name);
        loginName = (TextView) view.findViewById(R.id.my_loginName);

        entity = dao.queryUserIdData(Constants.loginInfo.userID);
        String name = Utils.jointName(entity.last_name, entity.first_name);
        myName.setText(name);

        // A blank avatar name gives the default icon. Otherwise the file is looked up under
        // CACHE_STORE_PATH, and if it exists but cannot be decoded, the icon keeps the layout's
        // image rather than the default.
        if (entity.avatar == null || entity.avatar.trim().equals("")) {
            iconDefault();
        } else {
            path = Constants.CACHE_STORE_PATH + entity.avatar;
            File file = new File(path);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    myIcon.setImageBitmap(bitmap);
                }
            } else {
                iconDefault();
            }
        }
        loginName.setText(Constants.loginInfo.userName);

        mPer = (LinearLayout) view.findViewById(R.id.bt_my);
        mPer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyMessageActivity.class);
                // Request code 12 is the one onActivityResult checks.
                startActivityForResult(intent, 12);
            }
        });


        mHelp = (LinearLayout) view.findViewById(R.id.bt_help);
        mHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HtmlViewActivity.class);

                // Language 1 opens the help URL with "/en" appended; any other value opens the
                // base URL. The "help" extra is always true here.
                if (GlobalPamas.language == 1) {
                    i.putExtra("gotoURL", GlobalPamas.HELP_URL + "/en");
                } else {
                    i.putExtra("gotoURL", GlobalPamas.HELP_URL);
                }
                i.putExtra("moduleName", FragmentMy.this.getString(R.string.text_help));
                i.putExtra("help", true);
                startActivity(i);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 10 from request 12 finishes the host activity. Any throwable, such as a null
        // activity once the fragment is detached, is only printed.
        if (requestCode == 12 && resultCode == 10) {
            try {
                getActivity().finish();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    private void iconDefault() {
        // Gender 0 and 1 get their own defaults; any other value uses the no-sex image.
        if (entity.gender == 0) {
            myIcon.setImageResource(R.drawable.default_boy);
        } else if (entity.gender == 1) {
            myIcon.setImageResource(R.drawable.default_girl);
        } else {
            myIcon.setImageResource(R.drawable.default_no_sex);
        }
    }


}
