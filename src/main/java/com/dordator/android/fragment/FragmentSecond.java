/*
 * Builds a desktop screen from the DesktopDao rows: a module list bound to DeskTopListAdapter, an
 * optional scrolling schedule ticker, a one-time attendance overlay and an AlertWebview.
 * onCreateView sizes the icons, finds the views, binds the adapter and starts a schedule request
 * through DesktopLogic. Its callbacks post to handler, and for a non-empty list handler starts a
 * chain of animated views that cycle through listMeeting, with playNum as the shared cursor.
 * Verify asks DesktopLogic.workPlatform to check the user and, on success, updateUI rereads the
 * desk rows; updateUI also runs in onStop. onResume refreshes the date text, the title and the
 * gesture-lock module list that the adapter consults, and onActivityResult finishes opening the
 * adapter's pending item dTop.
 */
package com.dordator.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.Logic.DesktopLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.adapter.DeskTopListAdapter;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.model.DeskListMeetingEntity;
import com.dordator.android.model.DeskMeetingEntity;
import com.dordator.android.model.GestureLockEntity;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.AlertWebview;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FragmentSecond extends BaseFragment {

    public static final String TAG = "FragmentSecond";
    /**
     * Matched in onActivityResult; when a result comes back with RESULT_OK, the adapter's pending
     * dTop is opened.
     */
    private static final int INTENT_LOCK_REQUESTCODE = 101;

    private ListView desk_listview;
    private DeskTopListAdapter adapter;

    private List<List<Desktop>> desk_list; // 数据源

    private LinearLayout ll_meeting;
    private TextView tv_meeting_null;
    private RelativeLayout rl_meetings;

    /**
     * Passed to DeskTopListAdapter as the icon size in pixels.
     */
    private int ivWidth, ivHeight;// 创建ImageView的width宽和height高

    private Context mcontext;//上下文

    private List<DeskMeetingEntity> listMeeting;//会议集合

    private TextView tv_title;
    private ImageView iv_mengceng;

    private String deskName;
    private AlertWebview alert_webview;

    /**
     * Applied to the title bar only in onResume, so it has to be set before the fragment resumes.
     */
    public void setDeskName(String deskName) {
        this.deskName = deskName;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second, null);
        // The width is a quarter of the screen width in dp, converted to pixels. The height is 0.9
        // of it, plus 0.5, rounded: a width of 270 gives 243 + 0.5 = 243.5, which rounds to 244.
        ivWidth = Utils.dip2px(getActivity(),
                Utils.getScreenWidthDip(getActivity()) / 4); // 屏幕宽度的四分之一作为ImageView的宽
        ivHeight = Math.round(ivWidth * 0.9f + 0.5f);
        mcontext = getActivity();
        listMeeting = new ArrayList<>();

        // initView has to run first, because it finds the views and fills date_meeting, which
        // initMeeting displays.
        initView(view);
        initAdapater();
        initMeeting();

        initAttendanceMengCeng();
        Verify();

        DesktopDao deskDao = new DesktopDao(getActivity());
        // queryDeskFirst decides whether the alert web view loads at creation; loadAlertWebView
        // repeats this check on resume and on show.
        if(deskDao.queryDeskFirst()){
            alert_webview.loadUrl();
        }

        return view;
    }

    /**
     * The overlay appears only when attendance desk items exist and the per-user flag
     * "attendance_meng_ceng_has_show_" + userName is false. Tapping it hides it and saves the flag
     * as true, so each user name sees it once. Any exception, such as one from reading
     * Constants.loginInfo, is printed and leaves the overlay as the layout set it.
     */
    private void initAttendanceMengCeng() {

        DesktopDao deskDao = new DesktopDao(getActivity());
        List<Desktop> listAttendanceDesktpo = deskDao.getAttendanceDesk();
        if (null != listAttendanceDesktpo && listAttendanceDesktpo.size() != 0) {
            try {
                if (getSaveBooleanData("attendance_meng_ceng_has_show_" + Constants.loginInfo.userName, false)) {
                    iv_mengceng.setVisibility(View.GONE);
                } else {
                    iv_mengceng.setVisibility(View.VISIBLE);
                }

                iv_mengceng.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_mengceng.setVisibility(View.GONE);
                        saveData("attendance_meng_ceng_has_show_" + Constants.loginInfo.userName, true);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 适配器
     */
    private void initAdapater() {
        DesktopDao daoDesktpo = new DesktopDao(getActivity());
        desk_list = daoDesktpo.getListDesk();
        // module_on is still null here, because getGesturelock first runs in onResume, which then
        // pushes the value into adapter.module_on.
        adapter = new DeskTopListAdapter(this, desk_list, ivWidth, ivHeight, module_on);
        desk_listview.setAdapter(adapter);
    }

    private void initView(View view) {
        LinearLayout back = (LinearLayout) view.findViewById(R.id.head_bt_back);
        back.setVisibility(View.GONE);

        desk_listview = (ListView) view.findViewById(R.id.desk_lv_module);

        tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        rl_meetings = (RelativeLayout) view.findViewById(R.id.rl_meetings);
        ll_meeting = (LinearLayout) view.findViewById(R.id.ll_meeting);
        tv_meeting_null = (TextView) view.findViewById(R.id.tv_meeting_null);
        iv_mengceng = (ImageView) view.findViewById(R.id.iv_mengceng);
        date_meeting = getStrMeeting();
        alert_webview = (AlertWebview) view.findViewById(R.id.alert_webview);
    }

    /**
     * 初始化更新日程
     */
    private void initMeeting() {
        DesktopDao daoDesktpo = new DesktopDao(getActivity());
        // When schedules are enabled, the date text shows until getMeeting's result replaces it
        // through handler.
        boolean boolMeeting = daoDesktpo.queryDeskSchedule();
        if (boolMeeting) {
            rl_meetings.setVisibility(View.VISIBLE);
            tv_meeting_null.setText(date_meeting);
            tv_meeting_null.setVisibility(View.VISIBLE);
            getMeeting();
        } else {
            rl_meetings.setVisibility(View.GONE);
        }
    }

    /**
     * 加载日程
     */
    private void getMeeting() {
        // Error, null data and an empty list all post what = 0; a non-empty list posts 1. Before
        // posting 1, a header entity whose schedule_name is date_meeting is inserted at index 0,
        // so 2 meetings become 3 entries.
        DesktopLogic deskLogic = new DesktopLogic() {

            @Override
            public void updateUIByError(RequestBaseResult data) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void updateUIBySucess(String json) {
                Gson gson = new Gson();
                DeskListMeetingEntity mMeet = gson.fromJson(json, DeskListMeetingEntity.class);
                listMeeting = mMeet.data;

                if (null != listMeeting) {
                    if (listMeeting.size() > 0) {
                        DeskMeetingEntity mDeskMeet = new DeskMeetingEntity();
                        mDeskMeet.schedule_name = date_meeting;
                        listMeeting.add(0, mDeskMeet);
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        };
        deskLogic.getMeeting();
    }

    /**
     * what = 0 shows the date with the empty-schedule text and clears the ticker. what = 1 clears
     * the ticker, adds the first view and resets playNum to 0; this happens before that view's
     * animation-start callback calls MeetingPlay.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    tv_meeting_null.setText(date_meeting + "," + mcontext.getString(R.string.text_schedule_null));
                    tv_meeting_null.setVisibility(View.VISIBLE);
                    ll_meeting.removeAllViews();
                    ll_meeting.setVisibility(View.GONE);
                    break;
                case 1:
                    ll_meeting.removeAllViews();
                    ll_meeting.setVisibility(View.VISIBLE);
                    addMeetingOne();
                    tv_meeting_null.setVisibility(View.GONE);
                    playNum = 0;
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Index into listMeeting of the entry most recently shown; 0 is the date header.
     */
    private int playNum = 0;

    private void MeetingPlay() {
        // Advances cyclically: with 3 entries the index runs 1, 2, 0, 1 and so on.
        playNum++;
        if (playNum > listMeeting.size() - 1) playNum = 0;
        DeskMeetingEntity deskMeetingEntity = listMeeting.get(playNum);
        addMeeting(deskMeetingEntity);
    }

    /**
     * The first ticker view shows only the date and plays the out animation. Its start callback
     * calls MeetingPlay, which adds the view for the next entry.
     */
    private void addMeetingOne() {
        final Animation anim_out = AnimationUtils.loadAnimation(
                mcontext, R.anim.desktop_meeting_out);
        final View meetingView1 = LayoutInflater.from(mcontext).inflate(R.layout.fragment_desk_meeting, null);
        TextView tv_meeting = (TextView) meetingView1.findViewById(R.id.tv_meeting);
        tv_meeting.setText(date_meeting);
        meetingView1.startAnimation(anim_out);
        anim_out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                MeetingPlay();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                meetingView1.setVisibility(View.GONE);
            }
        });
        ll_meeting.addView(meetingView1);
    }


    /**
     * Each entry view plays the in animation, then at its end plays the out animation and calls
     * MeetingPlay. Every view therefore schedules the next one, so the ticker keeps cycling for as
     * long as the views animate.
     */
    private void addMeeting(final DeskMeetingEntity mDesk) {
        final Animation anim_in = AnimationUtils.loadAnimation(
                mcontext, R.anim.desktop_meeting_in);
        final Animation anim_out = AnimationUtils.loadAnimation(
                mcontext, R.anim.desktop_meeting_out);
        final View meetingView = LayoutInflater.from(mcontext).inflate(R.layout.fragment_desk_meeting, null);
        TextView tv_meeting = (TextView) meetingView.findViewById(R.id.tv_meeting);
        // Index 0 is the header, which shows its name only and gets no click handler.
        if (playNum == 0) {
            tv_meeting.setText(mDesk.schedule_name);
        } else {
            if(mDesk.schedule_place==null){
                // A null place is replaced with "" so the text does not read "null".
                mDesk.schedule_place="";
            }
            String content;
            // is_allday "0" gives "start-end  place  name"; any other value uses the all-day label
            // in place of the times.
            if (mDesk.is_allday.equals("0")) {
                content = mDesk.schedule_start_time + "-" + mDesk.schedule_end_time + "  " + mDesk.schedule_place + "  " + mDesk.schedule_name;
            } else {
                content = mcontext.getString(R.string.text_schedule_allday) + "  " + mDesk.schedule_place + "  " + mDesk.schedule_name;
            }

            tv_meeting.setText(content);

            tv_meeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hxgoto(mDesk.url);
                }
            });
        }

        meetingView.startAnimation(anim_in);
        anim_in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                meetingView.startAnimation(anim_out);
                MeetingPlay();
            }
        });

        anim_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                meetingView.setVisibility(View.GONE);
            }
        });
        ll_meeting.addView(meetingView);
        // Keeps at most 4 child views; adding a fifth removes the oldest at index 0.
        if (ll_meeting.getChildCount() > 4) {
            ll_meeting.removeViews(0, 1);
        }
    }

    private String date_meeting;

    /**
     * Null means no gesture lock is configured; this value is handed to the adapter in onResume.
     */
    private int[] module_on = null;

    private void getGesturelock() {
        // "-1" is the stored default meaning no gesture lock. When a lock exists but
        // "module_list_lock" is empty, module_on keeps its previous value.
        String gesturelock = getSaveStringData("gesturelock", "-1");
        if (!gesturelock.equals("-1")) {
            String moduleList = getSaveStringData("module_list_lock", "");
            if (!moduleList.equals("")) {
                Gson gson = new Gson();
                GestureLockEntity mGesLock = gson.fromJson(moduleList,
                        GestureLockEntity.class);
                module_on = mGesLock.module_list;
            }
        } else {
            module_on = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, it re-verifies the user and reloads the alert web
        // view.
        if (!hidden) {// 是否显示
            Verify();
            loadAlertWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume so the date and the morning or afternoon label stay current.
        date_meeting = getStrMeeting();
        tv_title.setText(deskName);
        tv_title.setVisibility(View.VISIBLE);
        getGesturelock();
        adapter.module_on = module_on;
        adapter.notifyDataSetChanged();

        loadAlertWebView();

    }

    private void loadAlertWebView(){
        DesktopDao deskDao = new DesktopDao(getActivity());
        // Reloads only when queryDeskFirst is true and the view exists, and closes the view before
        // loading it again.
        if(deskDao.queryDeskFirst()&&alert_webview!=null){
            alert_webview.close();
            alert_webview.loadUrl();

        }
    }

    /**
     * 日程转跳
     */
    private void hxgoto(String url) {
        String gotoURL = url;
        gotoURL = gotoURL.replace("hxoagoto://", "");
        gotoURL = gotoURL.replace("http/", "http://");
        gotoURL = gotoURL.replace("https/", "https://");

        Intent intent = new Intent(getActivity(),
                HtmlViewActivity.class);
        intent.putExtra("gotoURL", gotoURL);
        intent.putExtra("source", getString(R.string.meeting_title));
        intent.putExtra("typeID", 101);
        startActivity(intent);
    }

    /**
     * 获取今天日期
     */
    private String getStrMeeting() {
        // Builds "<weekday> yyyy-MM-dd <half-day>": hour 11 takes the morning label and hour 12 or
        // later takes the afternoon label.
        String str = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        String strDate = format.format((calendar.getTime()));
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        String weekName = getWeek(week);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 12) {
            str = weekName + " " + strDate + " " + getString(R.string.text_morning);
        } else {
            str = weekName + " " + strDate + " " + getString(R.string.text_afternoon);
        }

        return str;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday; any other value yields "".
     */
    private String getWeek(int week) {
        String str = "";
        switch (week) {
            case 1:
                str = getString(R.string.text_Sunday);
                break;
            case 2:
                str = getString(R.string.text_Monday);
                break;
            case 3:
                str = getString(R.string.text_Tuesday);
                break;
            case 4:
                str = getString(R.string.text_Wednesday);
                break;
            case 5:
                str = getString(R.string.text_Thursday);
                break;
            case 6:
                str = getString(R.string.text_Friday);
                break;
            case 7:
                str = getString(R.string.text_Saturday);
                break;
        }
        return str;
    }

    /**
     * 校验用户，成功后刷新桌面
     */
    private void Verify() {
        // A successful true result refreshes the list through updateUI, and an error goes to
        // dealErrorMsg. Both do nothing while the fragment is not visible.
        DesktopLogic dLogics = new DesktopLogic() {

            @Override
            public void updateUISucess(boolean boolReturn) {
                if (boolReturn) {
                    if (!isVisible()) return;
                    updateUI();
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult data) {
                if (!isVisible()) return;
                dealErrorMsg("", data, false);
            }
        };

        dLogics.workPlatform(getActivity());
    }

    @Override
    public void onStop() {
        // Rereads the desk rows from the database before the superclass stop handling.
        updateUI();
        super.onStop();
    }

    /**
     * 从数据库读取桌面数据并刷新列表
     */
    private void updateUI() {
        DesktopDao daoDesktpo = new DesktopDao(getActivity());
        List<List<Desktop>> localList = daoDesktpo.getListDesk();
        // The adapter's list is replaced directly; the desk_list field keeps the rows loaded in
        // initAdapater.
        adapter.list = localList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTENT_LOCK_REQUESTCODE:
                if (resultCode == getActivity().RESULT_OK) {
                    // If "gesturelock_iscb" is true (true by default), the unlock time is saved as
                    // "gesturelock_time". A badge count other than "-1" is then cleared and hidden
                    // before the item's page is opened.
                    if (getSaveBooleanData("gesturelock_iscb", true)) {
                        saveData("gesturelock_time", Utils.getTimeLong());
                    }
                    Desktop dTop = adapter.dTop;
                    if (!dTop.num.equals("-1")) {
                        dTop.num = "-1";
                        adapter.hideBadge(dTop);
                    }
                    adapter.intent2Html(dTop);
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels image requests that were registered under this fragment's TAG.
        ImageDownloadLogic.cancelRequest(TAG);
    }
}
