/*
 * Lists desktop module groups, one row per inner list, showing the first entry's group name and
 * icon above a grid of that group's modules built by WorkPlatformBaseAdapter. A tap in a grid
 * records the module in dTop. If the module's id is in module_on and the lock check passes, the
 * tap diverts to a gesture-lock screen. Otherwise it clears the module's badge when num is not
 * "-1" and hands the module to intent2Html. intent2Html compares lowest_version with the app
 * version and shows an update dialog when the app is older or the version cannot be parsed;
 * otherwise it launches one of three activities with the module's data as extras.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.Logic.DesktopLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.GestureLockActivity;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.ScheduleHtmlViewActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.attendance.AttendanceMainActivity;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.fragment.FragmentSecond;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.AllGridView;
import com.dordator.android.view.CustomAlertDialog;

import java.util.List;

public class DeskTopListAdapter extends BaseAdapter {
    public static final String TAG = "DeskTopListAdapter";
    private Context mContext;
    private FragmentSecond fSecond;
    public List<List<Desktop>> list;
    private int ivWidth;  // 图片的宽度
    private int ivHeight; // 图片的高度


    /**
     * Last module tapped in any grid. It is replaced on every grid tap before the lock check, so
     * it is set even when the gesture-lock screen opens instead of the module.
     */
    public Desktop dTop;

    /**
     * Without a FragmentSecond, fSecond stays null and module_on is left unset. The lock branch in
     * getView is entered only when module_on is non-null, and it starts its activity through
     * fSecond.
     */
    public DeskTopListAdapter(Context context, List<List<Desktop>> list, int ivWidth, int ivHeight) {
        mContext = context;
        this.list = list;

        this.ivWidth = ivWidth;
        this.ivHeight = ivHeight;

        dTop = new Desktop();
    }

    /**
     * module_on holds module ids that need a gesture check. Each one is compared as a string
     * against Desktop.module_id, so the int 12 matches the id "12".
     */
    public DeskTopListAdapter(FragmentSecond fSecond, List<List<Desktop>> list, int ivWidth, int ivHeight, int[] module_on) {
        this.fSecond = fSecond;
        this.mContext = fSecond.getActivity();
        this.list = list;

        this.ivWidth = ivWidth;
        this.ivHeight = ivHeight;

        dTop = new Desktop();
        this.module_on = module_on;
    }


    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int[] module_on;

    /**
     * The gesture-lock result comes back to fSecond's activity-result handling under this request
     * code.
     */
    public static final int INTENT_LOCK_REQUESTCODE = 101;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A fresh row is inflated on every call, so convertView is never reused and each row gets
        // its own grid listener and adapter.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_desk, null);
        final List<Desktop> desk = list.get(position);
        ImageView iv_desk_groupicon = (ImageView) convertView.findViewById(R.id.iv_desk_groupicon);
        TextView tv_desk_groupname = (TextView) convertView.findViewById(R.id.tv_desk_groupname);
        // The group name and icon come from the first module, so each inner list needs at least
        // one entry or get(0) throws IndexOutOfBoundsException.
        tv_desk_groupname.setText(desk.get(0).getGroup_name());

        String num = desk.get(0).picurl;
        ImageUtils.loadPathIcon("FragmentSecond", "/" + num, iv_desk_groupicon, -1);


        AllGridView desk_gv_module = (AllGridView) convertView.findViewById(R.id.desk_gv_module);
        desk_gv_module.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

                // pos indexes the same list handed to WorkPlatformBaseAdapter below, so grid
                // positions and desk entries line up.
                Desktop desk2 = desk.get(pos);
                dTop = desk2;

                boolean isSet = false; // 是否需要手势密码验证
                if (module_on != null) {
                    // 锁定指定的module_id
                    BaseFragment frag = new BaseFragment();
                    // Reads the long saved under "gesturelock_time", with -1 as the default.
                    // module_on is searched only when Utils.isTimeExceedM(lastTime, 10) returns
                    // false.
                    long lastTime = frag.getSaveLongData("gesturelock_time", -1L);
                    if (!Utils.isTimeExceedM(lastTime, 10)){
                        for (int m : module_on) {
                            if (desk2.module_id.equals("" + m)) {
                                isSet = true;
                                break;
                            }
                        }
                    }

                }
                if (isSet){
                    Intent intent = new Intent(mContext, GestureLockActivity.class);
                    // 跳转手势密码页面
                    intent.putExtra("gesturelock_sort", 104);
                    // Returns without clearing the badge or opening the module.
                    fSecond.startActivityForResult(intent, INTENT_LOCK_REQUESTCODE);
                    return;
                }

                // A num of "-1" marks a module with no badge. The in-memory value is set first, so
                // the database write in hideBadge stores "-1".
                if (!desk2.num.equals("-1")) {

                    desk2.num = "-1";
                    // 关闭红点
                    hideBadge(desk2);
                }

                intent2Html(desk2);
            }
        });
        WorkPlatformBaseAdapter adapter = new WorkPlatformBaseAdapter(mContext, desk, ivWidth, ivHeight);
        desk_gv_module.setAdapter(adapter);

        return convertView;
    }

    /**
     * Writes the module back through DesktopDao, carrying the num the caller has already set to
     * "-1". It then asks the server to clear the badge identified by redid. Both DesktopLogic
     * callbacks are empty, so success or failure changes nothing on screen.
     */
    public void hideBadge(final Desktop desk2) {

        // 关闭数据库红点
        new DesktopDao(mContext).update(desk2);

        // 调用消除消息的接口
        DesktopLogic desktopLogic = new DesktopLogic() {
            @Override
            public void updateUIBySucess(String resMsg) {
            }

            @Override
            public void updateUIByError(RequestBaseResult resMsg) {
            }
        };

        desktopLogic.hideDesktopBadgeView(desk2.redid);

    }

    public void intent2Html(final Desktop desk2) {

        String lowest_version = desk2.lowest_version;

        // A lowest_version of "*" skips the version check. lowest_version must be non-null,
        // because equals is called on it.
        if (!lowest_version.equals("*")) {
            boolean isLowest = false;
            try {
                isLowest = compareLowestVersion(lowest_version);
            } catch (Exception e) {

                // A version that compareLowestVersion cannot parse, such as one with a part that
                // is not a number, gets the same update prompt as a version that is too old.
                e.printStackTrace();

                showAlertDialog(false, null, mContext.getString(R.string.version_too_low),
                        new String[] { mContext.getString(R.string.text_cancel), mContext.getString(R.string.text_update_go) },
                        new CustomAlertDialog.DialogButtonClickListener() {

                            @Override
                            public void negativeButtonClick() {
                            }

                            @Override
                            public void neutralButtonClick() {

                                // The update action is wired to the neutral callback. It opens
                                // GlobalPamas.DOWNLOAD_PAGE_URL with ACTION_VIEW, and the system
                                // picks the app that shows it.
                                Uri uri = Uri.parse(GlobalPamas.DOWNLOAD_PAGE_URL);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                mContext.startActivity(intent);
                            }

                            @Override
                            public void positiveButtonClick() {
                            }
                        });

                return;
            }
            if (isLowest) {

                showAlertDialog(false, null, mContext.getString(R.string.version_too_low),
                        new String[] { mContext.getString(R.string.text_cancel), mContext.getString(R.string.text_update_go) },
                        new CustomAlertDialog.DialogButtonClickListener() {

                            @Override
                            public void negativeButtonClick() {
                            }

                            @Override
                            public void neutralButtonClick() {

                                Uri uri = Uri.parse(GlobalPamas.DOWNLOAD_PAGE_URL);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                mContext.startActivity(intent);
                            }

                            @Override
                            public void positiveButtonClick() {
                            }
                        });

                return;
            }
        }

        // HtmlViewActivity is the default. Parameter "3011" switches to ScheduleHtmlViewActivity
        // with schedule_list set, and "3021" switches to AttendanceMainActivity. Every target
        // receives the same extras below.
        Intent intent = new Intent(mContext, HtmlViewActivity.class);

        if ("3011".equals(desk2.parameter)) {
            intent = new Intent(mContext, ScheduleHtmlViewActivity.class);
            intent.putExtra("schedule_list", true);
        }
        if ("3021".equals(desk2.parameter)) {
            intent = new Intent(mContext, AttendanceMainActivity.class);
        }

        intent.putExtra("historyStackMode", desk2.parameter);

        GlobalPamas.oa_url = "";
        intent.putExtra("gotoURL", desk2.biz_module_url);
        Log.log(TAG, "平台url=" + desk2.biz_module_url);
        intent.putExtra("moduleName", desk2.getName());
        intent.putExtra("title", desk2.description);

        intent.putExtra("bizModuleID", desk2.module_id);
        intent.putExtra("typeID", desk2.type);

        // The whole Desktop is sent as an extra alongside its separate fields, so Desktop must be
        // Serializable or Parcelable for this putExtra overload.
        intent.putExtra("desktop", desk2);
        // setFlags replaces any flags on the intent with FLAG_ACTIVITY_CLEAR_TOP. If the target
        // activity is already in the task, it is brought to the top and the activities above it
        // are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mContext.startActivity(intent);
    }

    /**
     * 判断当前版本是否低于最低版本
     */
    public boolean compareLowestVersion(String lowest_version) throws Exception {

        // Compares part by part over the longer version's length, missing parts counting as 0;
        // e.g. current 2.3.1 against lowest 2.4 returns true at the second part. Parts that are
        // not numbers throw to the caller.
        String lowVersions[] = lowest_version.split("\\.");
        String[] currVersions = com.dordator.android.utility.Utils.getVersionName().split("\\.");
        for (int i = 0; i < Math.max(currVersions.length, lowVersions.length); i++) {
            int lowPart = i < lowVersions.length ? Integer.parseInt(lowVersions[i]) : 0;
            int currPart = i < currVersions.length ? Integer.parseInt(currVersions[i]) : 0;
            if (currPart == lowPart) {
                continue;
            } else if (currPart > lowPart) {
                return false;
            } else if (currPart < lowPart) {
                return true;
            }
        }
        // All parts are equal, so current 2.3 against lowest 2.3.0 returns false.
        return false;
    }

    /**
     * One-button message dialog whose callbacks all do nothing.
     */
    private void showConfirmDialog(String msg) {
        showAlertDialog(false, null, msg, new String[] { mContext.getString(R.string.text_ok) }, new CustomAlertDialog.DialogButtonClickListener() {

            @Override
            public void positiveButtonClick() {
            }

            @Override
            public void neutralButtonClick() {
            }

            @Override
            public void negativeButtonClick() {
            }
        });
    }

    private void showAlertDialog(final boolean isFullScreen, String title, String message, String[] array, CustomAlertDialog.DialogButtonClickListener listener) {
        CustomAlertDialog.Builder builder = createAlertDialog(isFullScreen, title, message, array, listener);
        CustomAlertDialog customAlertDialog = builder.createDialog();
        customAlertDialog.show();
    }

    /**
     * Every dialog built here calls setCancelable(false). isFullScreen is passed through as
     * setIsLoading, and CustomAlertDialog binds the labels in array to listener.
     */
    private CustomAlertDialog.Builder createAlertDialog(boolean isFullScreen, String title, String message, String[] array,
                                                        CustomAlertDialog.DialogButtonClickListener listener) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIsLoading(isFullScreen);
        builder.setCancelable(false);
        builder.addButton(array, listener);
        return builder;
    }
}
