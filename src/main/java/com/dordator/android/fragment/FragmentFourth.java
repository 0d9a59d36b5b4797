/*
 * Builds the profile tab: it shows the logged-in user's name, login name and avatar, then wires
 * each row of the layout to a screen, a web page or an outside link. onCreateView creates the
 * ContactDao before init, because init looks up the current user's contact through it using
 * Constants.loginInfo.userID. The avatar is read from a file under Constants.CACHE_STORE_PATH.
 * When no avatar name is stored or the file is missing, an image chosen by gender is used instead.
 * Some rows are hidden depending on GlobalPamas.COMPANY. Coming back from the personal info screen
 * with result code 10 finishes the host activity.
 */
package com.dordator.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.CaptureActivity;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.MyAboutActivity;
import com.dordator.android.activity.MyCollectActivity;
import com.dordator.android.activity.MyFeedbackActivity;
import com.dordator.android.activity.MyMessageActivity;
import com.dordator.android.activity.MySetActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.mirero.ecloud.manager.IMManager;

import java.io.File;

public class FragmentFourth extends BaseFragment {

    private ImageView myIcon;
    private TextView myName;
    private TextView loginName;
    private LinearLayout openOA;
    private LinearLayout mPer, mSet, mScan, mAbout, mCollect, mHelp, mFeedback, mZxFile ;
    private LinearLayout mZoom;
    /**
     * 修改密码
     */
    private LinearLayout change_pwd;
    /**
     * Full path of the avatar file; it is set only when the contact has a non-blank avatar name.
     */
    String path;
    View view;
    /**
     * The current user's contact, loaded in init and read again by iconDefault for the gender.
     */
    private Contact entity;
    private ContactDao dao;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fourth, null);
        // The DAO must exist before init, which queries through it.
        dao = new ContactDao(getActivity());
        init();
        return view;
    }

    private void init() {
        TextView head_tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        head_tv_title.setText(getString(R.string.fourth_title));
        LinearLayout head_bt_back = (LinearLayout)view.findViewById(R.id.head_bt_back);
        head_bt_back.setVisibility(View.GONE);
        myIcon = (ImageView) view.findViewById(R.id.my_icon);
        myName = (TextView) view.findViewById(R.id.my_name);
        loginName = (TextView) view.findViewById(R.id.my_loginName);

        // The lookup result is used right away, so init expects a contact to exist for the
        // logged-in user ID.
        entity = dao.queryUserIdData(Constants.loginInfo.userID);
        // The display name comes from Utils.jointName, given the last name first and then the
        // first name.
        String jiontName = Utils.jointName(entity.last_name, entity.first_name);
        myName.setText(jiontName);
        // A blank avatar name or a missing file falls back to the gender image. If the file exists
        // but decodeFile returns null, neither the bitmap nor the default is set, and the
        // ImageView keeps what the layout gave it.
        if (entity.avatar != null && !entity.avatar.trim().equals("")) {
            path = Constants.CACHE_STORE_PATH + entity.avatar;
            File file = new File(path);
            if (file.exists()) {
                Bitmap bmap = BitmapFactory.decodeFile(path);
                if (bmap != null) {
                    myIcon.setImageBitmap(bmap);
                }
            } else {
                iconDefault();
            }
        } else {
            iconDefault();
        }
        loginName.setText(Constants.loginInfo.userName);

        mPer = (LinearLayout) view.findViewById(R.id.bt_my);
        mPer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyMessageActivity.class);
                // Request code 12 is checked in onActivityResult; result code 10 from this screen
                // finishes the host activity.
                startActivityForResult(intent, 12);
            }
        });

        mCollect = (LinearLayout) view.findViewById(R.id.bt_collect);
        mCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyCollectActivity.class);
                startActivity(intent);
            }
        });

        openOA = (LinearLayout) view.findViewById(R.id.bt_mobileoa);
        openOA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // If no activity handles this scheme, startActivity throws
                    // ActivityNotFoundException. The catch turns that into a dialog with cancel
                    // and download buttons.
                    Uri uri = Uri.parse("mobileoacfld://");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    showAlertDialog(false, "", getActivity().getString(R.string.open_mobileoa_error),
                            new String[]{getString(R.string.text_cancel),
                                    getString(R.string.download)},
                            new CustomAlertDialog.DialogButtonClickListener() {

                                @Override
                                public void positiveButtonClick() {

                                }

                                @Override
                                public void neutralButtonClick() {
                                    // Of the three dialog callbacks, only neutralButtonClick does
                                    // anything: it opens the download page with ACTION_VIEW.
                                    Uri uri = Uri.parse("http://download.example");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }

                                @Override
                                public void negativeButtonClick() {

                                }
                            });
                }
            }
        });
        mAbout = (LinearLayout) view.findViewById(R.id.bt_about);
        mAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAboutActivity.class);
                startActivity(intent);
            }
        });
        mHelp = (LinearLayout) view.findViewById(R.id.bt_help);
        mHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
                // A language value of 1 appends "/en" to the help URL; any other value uses the
                // base URL. The module name and the help flag go to HtmlViewActivity as extras.
                if (GlobalPamas.language == 1) {
                    intent.putExtra("gotoURL", GlobalPamas.HELP_URL + "/en");
                } else {
                    intent.putExtra("gotoURL", GlobalPamas.HELP_URL);
                }
                intent.putExtra("moduleName", getString(R.string.text_help));
                intent.putExtra("help", true);
                startActivity(intent);
            }
        });

        mSet = (LinearLayout) view.findViewById(R.id.bt_set);
        mSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MySetActivity.class);
                startActivity(intent);
            }
        });
        mFeedback = (LinearLayout) view.findViewById(R.id.bt_feedback);
        mFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyFeedbackActivity.class);
                startActivity(intent);
            }
        });
        mScan = (LinearLayout) view.findViewById(R.id.bt_scan);
        mScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Request code 0 has no case in onActivityResult, so this fragment ignores the
                // scan result.
                startActivityForResult(intent, 0);
            }
        });
        mZxFile = (LinearLayout) view.findViewById(R.id.bt_zx_file);
        // A COMPANY value of "1" or "2" hides the file row; otherwise a tap launches IMManager's
        // file helper.
        if (GlobalPamas.COMPANY.equals("1") || GlobalPamas.COMPANY.equals("2")) {
            mZxFile.setVisibility(View.GONE);
        } else {
            mZxFile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IMManager.getInstance().launchFileHelper();
                }
            });
        }

        mZoom = (LinearLayout) view.findViewById(R.id.bt_zoom);
        mZoom.setVisibility(View.GONE);
        if (GlobalPamas.COMPANY.equals("2")) {
            mZoom.setVisibility(View.GONE);
        } else {
            mZoom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
                    intent.putExtra("gotoURL", GlobalPamas.MY_MEETING_URL);
                    intent.putExtra("moduleName", getString(R.string.my_zoom));
                    intent.putExtra("typeID", 101);
                    startActivity(intent);
                }
            });
        }

        change_pwd = (LinearLayout) view.findViewById(R.id.bt_change_pwd);
        change_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
                // The login name is appended directly to CHANGE_PWD_URL to form the page address.
                // typeID 101 is passed as well.
                intent.putExtra("gotoURL", GlobalPamas.CHANGE_PWD_URL + Constants.loginInfo.userName);
                intent.putExtra("moduleName", getString(R.string.change_pwd));
                intent.putExtra("typeID", 101);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 12 with result code 10 finishes the host. The catch also covers
        // getActivity() returning null if the fragment has been detached.
        if ((requestCode == 12) && (resultCode == 10)) {
            try {
                getActivity().finish();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 性别头像
     */
    private void iconDefault() {
        // Gender 0 picks default_boy, 1 picks default_girl, and any other value picks
        // default_no_sex.
        if (entity.gender == 0) {
            myIcon.setImageResource(R.drawable.default_boy);
        } else if (entity.gender == 1) {
            myIcon.setImageResource(R.drawable.default_girl);
        } else {
            myIcon.setImageResource(R.drawable.default_no_sex);
        }
    }

}
