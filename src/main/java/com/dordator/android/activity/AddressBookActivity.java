/*
 * Runs an address-book picker whose mode comes from the int extra "pass_addressbook": it returns a
 * result, starts a meeting, or hands the chosen people to IMManager. The selection lives in the
 * shared GlobalPamas lists (ids, names, userNames), which the fragments also read.
 * changeAddContact, removeDeleteContact and the click listeners built in initAddContact keep those
 * lists and the horizontal strip of chosen avatars in step, and the commit button shows the
 * strip's child count. Shaking the phone swaps in a fresh FragmentThird through handler, and
 * finish resets the shared state before the page closes.
 */
package com.dordator.android.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.fragment.FragmentSlidingContact;
import com.dordator.android.fragment.FragmentThird;
import com.dordator.android.interfac.OnFragmentPassValuesListener;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
import com.mirero.ecloud.manager.IMManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class AddressBookActivity extends BaseFragmentActivity implements OnClickListener, OnFragmentPassValuesListener {
    public final String TAG = "AddressBookActivity";
    private SensorManager sensorManager;// 声明一个SensorManager
    /**
     * The what code of the Message that onSensorChanged sends to handler once a shake passes every
     * check.
     */
    private static final int SENSOR_SHAKE = 10;// 摇晃消息
    /**
     * Last accepted accelerometer x and y; both start at 0, so the first reading is measured
     * against 0.
     */
    private float lastX;
    private float lastY;
    private long lastUpdateTime;// 上一次检测时间
    /**
     * Readings that arrive less than this many milliseconds after the last accepted one are
     * dropped, so each delta spans at least 50 ms.
     */
    private static final int UPTATE_INTERVAL_TIME = 50;// 检测间隔(毫秒)
    private FragmentThird fragmentThird;
    private FragmentSlidingContact slidingContact;
    private DrawerLayout ab_dl_work;
    private RelativeLayout rl_work_left;
    private LinearLayout ll_contact, ll_add_contact, ll_item_contact;
    private HorizontalScrollView sv_contact;

    private TextView tv_commit, tv_choose;
    private int userID;
    /**
     * Set once in init from the intent. 1001, 1004 and 1005 are the handled modes; the mode
     * decides both which fragment is built and what tv_commit does.
     */
    private int passType;
    ArrayList<Integer> userIds = new ArrayList<Integer>();//获取IM传过来的人数
    int medumValue = 16;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressbook);
        isNeedLogin = false;//无须登陆
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Order matters: init builds fragmentThird and sets GlobalPamas.userDeptID, and initView
        // uses both. setListener needs tv_commit, which initView finds.
        init();
        initView();
        setListener();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listening only between onResume and onPause keeps shake detection off while the screen
        // is not in front.
        if (sensorManager != null) {// 注册监听器
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {// 取消监听器
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    private void init() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // changeId is reset here because the shake check skips its work when changeId is 1.
        GlobalPamas.changeId = 0;
        userID = LoginInfo.getCurrentUserID(this);
        ContactDao contactDao = new ContactDao(this);
        // The current user's own row gives the home department; if that row is missing, userDeptID
        // keeps whatever value it already had.
        Contact contact = contactDao.queryUserIdData(userID);
        if (contact != null) {
            GlobalPamas.userDeptID = contact.dept_id;
        }
        // An intent without the extra gives 0, which falls to the default branch and builds no
        // fragment.
        passType = getIntent().getIntExtra("pass_addressbook", 0);

        GlobalPamas.addressBook = "";
        GlobalPamas.addressBook = "pass_addressbook";
        switch (passType) {
            case 1001://员工
                GlobalPamas.oa = "oa";
                fragmentThird = new FragmentThird("oa");
                break;
            case 1004://会议选择人员
                // Meeting mode turns on selection and locks the logged-in user in listNoCheck so
                // that user cannot be picked again.
                GlobalPamas.AB_IS_SLT_USER = true;
                GlobalPamas.listNoCheck = new ArrayList<Integer>();
                GlobalPamas.listNoCheck.add(Constants.loginInfo.userID);

                fragmentThird = new FragmentThird("zoom");
                break;
            case 1005://IM选择人员
                GlobalPamas.AB_IS_SLT_USER = true;
                GlobalPamas.listNoCheck = new ArrayList<Integer>();
                GlobalPamas.transmit = "im";
                // For IM mode, ids already in the chat arrive under "userids". They are locked in
                // listNoCheck, and setIM later sends them again together with the new picks. With
                // none, only the current user is locked.
                userIds = getIntent().getIntegerArrayListExtra("userids");//获取IM传过来的人数
                if (userIds != null && userIds.size() > 0) {
                    Log.log(TAG, "已选人数" + userIds.size() + "," + userIds.toString());
                    GlobalPamas.listNoCheck.addAll(userIds);
                } else {
                    userIds = new ArrayList<Integer>();
                    GlobalPamas.listNoCheck.add(Constants.loginInfo.userID);//设置不能点击的多选框的人的信息
                }
                fragmentThird = new FragmentThird("im");
                break;

            default:
                break;
        }
    }

    private void initView() {
        ab_dl_work = (DrawerLayout) findViewById(R.id.ab_dl_work);
        //获取DeptId
        slidingContact = new FragmentSlidingContact(GlobalPamas.userDeptID);
        tv_choose = (TextView) findViewById(R.id.tv_choose);
        ll_add_contact = (LinearLayout) findViewById(R.id.ll_add_contact);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        // The count starts at 0; initAddContact then raises it once for each restored selection it
        // adds to the strip.
        tv_commit.setText(getApplicationContext().getString(R.string.text_ok) + "(0)");
        sv_contact = (HorizontalScrollView) findViewById(R.id.sv_contact);
        rl_work_left = (RelativeLayout) findViewById(R.id.ab_work_left);

        ll_contact = (LinearLayout) findViewById(R.id.ab_ll_contact);
        ll_contact.setVisibility(View.VISIBLE);
        initAddContact();
        // Two fragments are placed: the main list in ab_fl_addressbook and the department drawer
        // in ab_work_right.
        getSupportFragmentManager().beginTransaction().replace(R.id.ab_fl_addressbook, fragmentThird).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.ab_work_right, slidingContact).commit();
    }

    private void setListener() {
        tv_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1001 returns result code 555 with an empty intent and closes. Modes 1004
                // and 1005 pass to setMeeting and setIM, which do nothing while nothing is picked.
                switch (passType) {
                    case 1001://员工
                        setResult(555, new Intent());
                        finish();
                        break;
                    case 1004://会议选择人员
                        setMeeting();
                        break;
                    case 1005://IM选择人员
                        setIM();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void setIM() {
        // With no new picks, IMManager is not called and the page stays open.
        if (GlobalPamas.ids.size() < 1) {
            return;
        }
        // userIds already holds the ids passed in by IM, so the array sent covers existing members
        // plus new picks.
        userIds.addAll(GlobalPamas.ids);
        String[] imIds = new String[userIds.size()];//得到IMids的数组
        ContactDao contactDao = new ContactDao(getApplicationContext());
        Contact contact = new Contact();
        // IM needs zx_id, not the address-book id, so each chosen id is looked up. The arrays
        // share order with userIds: an id whose contact row is gone (an address-book update
        // deleted it) has no zx_id, so it is dropped from both.
        for (int i = 0; i < userIds.size(); i++) {
            contact = contactDao.queryUserIdData(userIds.get(i));
            if (contact == null) {
                // Example: userIds is [5, 7, 9] and there is no row for 7. At i = 1, 7 is removed
                // and i steps back, and imIds shrinks from 3 slots to 2. Then 9, now at index 1,
                // fills imIds[1]. Trimming the tail is enough because slots past i have not been
                // written yet.
                userIds.remove(i--);
                imIds = Arrays.copyOf(imIds, imIds.length - 1);
                continue;
            }
            imIds[i] = contact.zx_id + "";
            Log.log(TAG, "添加人员ID" + imIds[i]);
        }
        //1:message 转发,0:添加讨论组成员
        if (getIntent().getIntExtra("forward", 0) == 1) {
            //消息转发
            IMManager.getInstance().forward(imIds);
        } else {
            //添加讨论组成员
            String chatid = getIntent().getStringExtra("chatid");
            // With a chatid the people are added to that existing chat; without one, a new chat is
            // started with them.
            if (chatid != null) {
                Log.log(TAG, "群组ID" + chatid);
                IMManager.getInstance().launchChatWithChatId(imIds, chatid);
            } else {
                IMManager.getInstance().launchChat(imIds);
            }
        }
        //关闭当前页面
        this.finish();
    }

    private void setMeeting() {
        // userNames holds the login names added by changeAddContact. An empty list returns early
        // and leaves the page open.
        List<String> newList = GlobalPamas.userNames;//获得选择的人员名
        if (newList.size() == 0) {
            return;
        }
        createMeeting(newList, null);
    }

    @Override
    public void onPassValues(Dept linkmanDeptsEntity) {
        // new Handler() binds to the calling thread's looper, so the Dept reaches fragmentThird on
        // that thread 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentThird.onPassValues(linkmanDeptsEntity);
            }
        }, 100);
    }

    /**
     * The right-side drawer holds slidingContact. onKeyDown closes it on back before doing
     * anything else.
     */
    public void open() {
        ab_dl_work.openDrawer(Gravity.RIGHT);
    }

    public void close() {
        ab_dl_work.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Matches on the id text that each strip item stores in tv_add_id; Integer.parseInt throws if
     * that text is not a number.
     */
    public boolean isHave(int id) {
        for (int i = 0; i < ll_add_contact.getChildCount(); i++) {
            View view = ll_add_contact.getChildAt(i);
            TextView textView = (TextView) view.findViewById(R.id.tv_add_id);
            String addId = textView.getText().toString();
            if (Integer.parseInt(addId) == id) {
                return true;
            }
        }
        return false;
    }

    private void initAddContact() {
        // Rebuilds the strip from selections already in GlobalPamas.ids, so choices made before
        // this page opened appear again.
        List<Integer> listIds = GlobalPamas.ids;//获得选择的人员id;
        if (listIds.size() == 0) {
            tv_choose.setVisibility(View.VISIBLE);
        } else {
            tv_choose.setVisibility(View.GONE);
        }
        for (int i = 0; i < listIds.size(); i++) {
            final int id = listIds.get(i);
            try {
                Contact contacts = new ContactDao(this).getContactAttr(id);
                // An id whose contact row is gone is left off the strip; setIM drops it too.
                if (contacts == null) {
                    continue;
                }
                final String name = Utils.jointName(contacts.last_name, contacts.first_name);
                final String photo = contacts.avatar;
                final String loginName = contacts.person_id_mdm;
                final int gender = contacts.gender;
                // The view is inflated with a null parent, so layout params go on the inner
                // ll_item_contact, giving each item a 20 px left margin.
                final View view = getLayoutInflater().inflate(R.layout.sv_item_add_contact, null);
                ll_item_contact = (LinearLayout) view.findViewById(R.id.ll_item_contact);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 20;
                ll_item_contact.setLayoutParams(layoutParams);
                ImageView contactIcon = (ImageView) view.findViewById(R.id.iv_contact_icon);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_add_name);
                TextView tv_id = (TextView) view.findViewById(R.id.tv_add_id);
                tv_name.setText(name);
                tv_id.setText(id + "");
                contactIcon.setTag(photo);
                // Gender 0 and 1 pick their default icons; any other value gets the neutral one.
                if (gender == 0) {
                    contactIcon.setImageResource(R.drawable.default_boy);
                } else if (gender == 1) {
                    contactIcon.setImageResource(R.drawable.default_girl);
                } else {
                    contactIcon.setImageResource(R.drawable.default_no_sex);
                }
                // A photo path that is present and not the literal text "null" is loaded through
                // ImageUtils; otherwise moren is shown instead.
                if (photo != null && !photo.equals("null") && !TextUtils.isEmpty(photo)) {
                    ImageUtils.loadPathIcon(TAG, photo, contactIcon, gender);
                } else {
                    contactIcon.setImageResource(R.drawable.moren);
                }
                ll_add_contact.addView(view);
                // The label counts strip children, not GlobalPamas.ids, so ids skipped for a
                // missing row are not counted.
                tv_commit.setText(getApplicationContext().getString(R.string.text_ok) + "(" + ll_add_contact.getChildCount() + ")");
                // Posted so the scroll runs after layout, when the strip's width already includes
                // the new child.
                sv_contact.post(new Runnable() {
                    @Override
                    public void run() {
                        sv_contact.fullScroll(View.FOCUS_RIGHT);
                    }
                });
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an item starts its fade-out and also unchecks that person in
                        // whichever list is showing.
                        ani(view);
                        if (GlobalPamas.is_search_on == false) {
                            ContactDao contactDao = new ContactDao(AddressBookActivity.this);
                            ArrayList<Contact> alContactsEntities;
                            // The index in the department query is taken as the row position in
                            // Lv_all. The on-screen child is that position minus the first visible
                            // one: row 12 with row 10 first visible is child 2. Off-screen rows
                            // give null, so only map_all changes.
                            alContactsEntities = contactDao.getUserDeptAllPerson(GlobalPamas.deptID);
                            for (int i = 0; i < alContactsEntities.size(); i++) {
                                Contact contact = alContactsEntities.get(i);
                                if (id == contact.id) {
                                    GlobalPamas.map_all.put(i, false);
                                    View v1 = GlobalPamas.Lv_all.getChildAt(i - GlobalPamas.Lv_all.getFirstVisiblePosition());
                                    if (v1 != null) {
                                        ImageView iv = (ImageView) v1.findViewById(R.id.iv_add_contact);
                                        iv.setImageResource(R.drawable.bt_choose_f);
                                    }
                                    break;
                                }
                            }
                        } else {
                            // In search mode the lookup runs on a SerchThread, which passes the
                            // icon change to handler2.
                            new SerchThread(id).start();
                        }

                        // The person leaves all three selection lists at once, before the
                        // animation ends.
                        removeDeleteContact(name, id, loginName);
                    }
                });

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void ani(final View view) {
        // With keyframes 1, 0, 0 the view shrinks and fades to nothing by the midpoint of the 300
        // ms and stays hidden for the rest.
        ObjectAnimator ani = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 0f));
        ani.setDuration(300).start();
        ani.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is removed only when the animation ends, so the count and the empty
                // hint change once the item has vanished. transmitInt is reset on every removal.
                GlobalPamas.transmitInt = 0;
                ll_add_contact.removeView(view);
                tv_commit.setText(getApplicationContext().getString(R.string.text_ok) + "(" + ll_add_contact.getChildCount() + ")");
                if (ll_add_contact.getChildCount() == 0) {
                    tv_choose.setVisibility(View.VISIBLE);
                } else {
                    tv_choose.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

    }

    public void removeDeleteContact(String name, int id, String loginName) {
        List<Integer> listIds = GlobalPamas.ids;//获得选择的人员id;

        List<String> newNee = GlobalPamas.names;//获得选择的人员name;
        List<String> newList = GlobalPamas.userNames;//获得选择的人员loginName;
        if (listIds.contains(id)) {
            // Boxing with new Integer makes remove use its Object overload. remove(int) would
            // treat the id as an index: id 3 in [7, 3, 9, 4] would remove 4.
            listIds.remove(new Integer(id));
        }
        if (newNee.contains(name)) {
            // remove(Object) drops only the first equal entry, so two picked people with the same
            // name lose one entry per call.
            newNee.remove(new String(name));
        }
        if (newList.contains(loginName)) {
            newList.remove(new String(loginName));
        }
        GlobalPamas.ids = listIds;
        GlobalPamas.names = newNee;
        GlobalPamas.userNames = newList;
    }


    /**
     * A tg of "+" adds the person with an animation starting at location, the on-screen position
     * of the tapped row. A tg of "-" removes the person. Any other tg also adds.
     */
    public void changeAddContact(final String name, final int id, final String loginName, final String photo, final int gender,
                                 String tg, int[] location, ListView lvContactAll) {
        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        int screenHeight = dm2.heightPixels;
        int screenY = location[1];
        // Converts screen y into drawer coordinates by subtracting the height above the drawer.
        // For example, a screen of 1920, a drawer of 1800 and a row at 600 give y = 480.
        int y = screenY - (screenHeight - ab_dl_work.getHeight());
        // The target x is the drawer width minus tv_commit's width and a further 90 px. For
        // example, 1080 − 200 − 90 = 790.
        int deleteX = ab_dl_work.getWidth() - tv_commit.getWidth() - 90;
        // A person already in ids is ignored, so the strip gets no duplicate.
        if (tg.equals("+")) {
            List<Integer> listIds = GlobalPamas.ids;
            for (int i = 0; i < listIds.size(); i++) {
                int mid = listIds.get(i);
                if (id == mid) {
                    return;
                }
            }
        }
        // Removal updates the lists at once and fades out every strip item whose id text matches.
        if (tg.equals("-")) {
            removeDeleteContact(name, id, loginName);
            for (int i = 0; i < ll_add_contact.getChildCount(); i++) {
                View view = ll_add_contact.getChildAt(i);
                TextView textView = (TextView) view.findViewById(R.id.tv_add_id);
                if (textView != null) {
                    String addId = textView.getText().toString();
                    if (id == (new Integer(addId))) {
                        ani(view);
                    }
                }
            }
            return;
        }
        // All three lists are appended together, so the new entry sits at the end of each.
        GlobalPamas.names.add(name);
        GlobalPamas.userNames.add(loginName);
        GlobalPamas.ids.add(id);

        // 两个相同的条目：一个做飞入动画，一个加入已选列表
        final List<View> v = new ArrayList<View>();
        // Both copies carry the same id text, so isHave and the "-" branch find the copy that ends
        // up in the strip.
        for (int i = 0; i < 2; i++) {
            View view = getLayoutInflater().inflate(R.layout.sv_item_add_contact, null);
            ll_item_contact = (LinearLayout) view.findViewById(R.id.ll_item_contact);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 20;
            ll_item_contact.setLayoutParams(layoutParams);
            ImageView contactIcon = (ImageView) view.findViewById(R.id.iv_contact_icon);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_add_name);
            TextView tv_id = (TextView) view.findViewById(R.id.tv_add_id);
            tv_name.setText(name);
            tv_id.setText(id + "");
            contactIcon.setTag(photo);
            if (gender == 0) {
                contactIcon.setImageResource(R.drawable.default_boy);
            } else if (gender == 1) {
                contactIcon.setImageResource(R.drawable.default_girl);
            } else {
                contactIcon.setImageResource(R.drawable.default_no_sex);
            }
            if (photo != null && !photo.equals("null") && !TextUtils.isEmpty(photo)) {
                ImageUtils.loadPathIcon(TAG, photo, contactIcon, gender);
            } else {
                contactIcon.setImageResource(R.drawable.moren);
            }
            v.add(view);
        }
        // The flight starts at the tapped row's x and y and ends at deleteX. ll_item_contact here
        // is the inner layout of the second inflated copy, and its height sets the end y together
        // with a 130 px offset from rl_work_left's height.
        TranslateAnimation ta2 = new TranslateAnimation(location[0], deleteX, y, rl_work_left.getHeight() - ll_item_contact.getHeight() - 130);
        ta2.setDuration(300);
        ta2.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the flight ends, the flying copy leaves rl_work_left and its twin joins the
                // strip, so the count changes only after the flight.
                rl_work_left.removeView(v.get(1));
                ll_add_contact.addView(v.get(0));
                tv_commit.setText(getApplicationContext().getString(R.string.text_ok) + "(" + ll_add_contact.getChildCount() + ")");
                if (ll_add_contact.getChildCount() != 0) {
                    tv_choose.setVisibility(View.GONE);
                } else {
                    GlobalPamas.transmitInt = 0;
                    tv_choose.setVisibility(View.VISIBLE);
                }
                sv_contact.post(new Runnable() {
                    @Override
                    public void run() {
                        sv_contact.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            }
        });
        // The animation is attached before the view is added, so it starts when the view is first
        // drawn.
        v.get(1).startAnimation(ta2);
        rl_work_left.addView(v.get(1));
        sv_contact.post(new Runnable() {
            @Override
            public void run() {
                sv_contact.fullScroll(View.FOCUS_RIGHT);
            }
        });
        // Applies the same unchecking as initAddContact to items added during this visit.
        v.get(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v2) {
                ani(v.get(0));
                if (GlobalPamas.is_search_on == false) {
                    ContactDao contactDao = new ContactDao(AddressBookActivity.this);
                    ArrayList<Contact> alContactsEntities;
                    alContactsEntities = contactDao.getUserDeptAllPerson(GlobalPamas.deptID);
                    for (int i = 0; i < alContactsEntities.size(); i++) {
                        Contact contact = alContactsEntities.get(i);
                        if (id == contact.id) {
                            GlobalPamas.map_all.put(i, false);
                            View view = GlobalPamas.Lv_all.getChildAt(i - GlobalPamas.Lv_all.getFirstVisiblePosition());
                            if (view != null) {
                                ImageView iv = (ImageView) view.findViewById(R.id.iv_add_contact);
                                iv.setImageResource(R.drawable.bt_choose_f);
                            }
                            break;
                        }
                    }
                } else {
                    new SerchThread(id).start();
                }
                removeDeleteContact(name, id, loginName);
            }
        });
    }

    private Vibrator vibrator;
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentUpdateTime = System.currentTimeMillis();
            long timeInterval = currentUpdateTime - lastUpdateTime;
            // Keeps lastUpdateTime unchanged for dropped readings, so the next one is compared
            // against the last accepted time.
            if (timeInterval < UPTATE_INTERVAL_TIME) {
                return;
            }
            lastUpdateTime = currentUpdateTime;

            float x = event.values[0];
            float y = event.values[1];

            float deltaX = x - lastX;
            float deltaY = y - lastY;

            lastX = x;
            lastY = y;
            // Example: x jumping from 2 to 20 gives a delta of 18, which is over 15, so it counts
            // as a shake. Each axis is tested on its own.
            if ((Math.abs(deltaX) > 15 || Math.abs(deltaY) > 15)) {
                if (GlobalPamas.is_search_on) {
                    return;
                }
                // Nothing happens while searching, when changeId is 1, when the shown department
                // already equals the user's own, or while the drawer is open.
                if (GlobalPamas.changeId != 1 && GlobalPamas.deptID != GlobalPamas.userDeptID) {
                    if (!ab_dl_work.isDrawerOpen(Gravity.RIGHT)) {
                        GlobalPamas.scroll_position = 0;
                        // Vibrates for 500 ms and zeroes scroll_position before the fragment is
                        // replaced.
                        vibrator.vibrate(500);
                        Message msg = new Message();
                        msg.what = SENSOR_SHAKE;
                        handler.sendMessage(msg);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SENSOR_SHAKE:
                    // Replaces the list fragment with one built without a mode string, unlike the
                    // ones made in init.
                    fragmentThird = new FragmentThird();
                    getSupportFragmentManager().beginTransaction().replace(R.id.ab_fl_addressbook, fragmentThird).commit();
                    break;
            }

            return true;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are handled in this order: close the drawer, else cancel a running search,
        // else clear addressBook and oa and close the page. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ab_dl_work.isDrawerOpen(Gravity.RIGHT)) {
                close();
            } else {
                if (GlobalPamas.is_search_on) {
                    fragmentThird.cancelSearch();
                } else {
                    GlobalPamas.addressBook = "";
                    GlobalPamas.oa = "";
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Runs on every exit path, including the commit modes, so the shared IM and no-check state
        // never outlives the page.
        GlobalPamas.transmit = "";
        GlobalPamas.listNoCheck = null;

        String flag = getIntent().getStringExtra("JS_CONTACT");
        // Only callers that set JS_CONTACT to JS_CONTACT_VALUE get the range and department fields
        // reset: deptID goes back to 0 and deptParentID to -1.
        if (flag != null && flag.equals("JS_CONTACT_VALUE")) {
            GlobalPamas.range = "";
            GlobalPamas.rangeFlag = "";
            GlobalPamas.addressBook = "";
            GlobalPamas.deptID = 0;
            GlobalPamas.deptParentID = -1;
        }
        // Selections are cleared only for the meeting and IM modes; in mode 1001 they stay in
        // GlobalPamas after the page closes.
        if (passType == 1004 || passType == 1005) {
            clearChooseContactData();
        }
        GlobalPamas.is_search_on = false;
        super.finish();
    }

    /**
     * 清除通讯录选择的数据
     */
    private void clearChooseContactData() {
        // Fresh empty lists are used rather than null, because initAddContact, setMeeting and
        // setIM call size() on them.
        GlobalPamas.AB_IS_SLT_USER = false;
        GlobalPamas.addressBook = "";
        GlobalPamas.names = null;
        GlobalPamas.names = new ArrayList<String>();
        GlobalPamas.userNames = null;
        GlobalPamas.userNames = new ArrayList<String>();
        GlobalPamas.ids = null;
        GlobalPamas.ids = new ArrayList<Integer>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels image requests filed under TAG, the same key this class passes to
        // ImageUtils.loadPathIcon.
        ImageDownloadLogic.cancelRequest(TAG);
    }

    /**
     * Runs the search query off the main thread. The icon change goes through handler2 so it runs
     * on that handler's thread.
     */
    class SerchThread extends Thread {
        private int id;

        public SerchThread(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            super.run();
            ContactDao contactDao = new ContactDao(AddressBookActivity.this);
            List<Contact> alContactsEntities;
            alContactsEntities = contactDao.getContactSearchResultPerson(GlobalPamas.key);
            for (int i = 0; i < alContactsEntities.size(); i++) {
                Contact contactsEntity = alContactsEntities.get(i);
                if (id == contactsEntity.id) {
                    GlobalPamas.map_search.put(i, false);
                    // Uses the same position arithmetic as the department case: the child index is
                    // the result position minus the first visible row, and an off-screen row gives
                    // null.
                    View v = GlobalPamas.Lv_search.getChildAt(i - GlobalPamas.Lv_search.getFirstVisiblePosition());
                    if (v != null) {
                        ImageView iv = (ImageView) v.findViewById(R.id.iv_add_contact);
                        Message message = handler2.obtainMessage();
                        message.obj = iv;
                        handler2.sendMessage(message);
                    }
                    break;
                }
            }
        }

    }

    /**
     * Created while the activity is constructed, so its callback runs on the main thread. A null
     * ImageView is skipped.
     */
    Handler handler2 = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            ImageView imageView = (ImageView) msg.obj;
            if (imageView != null) {
                imageView.setImageResource(R.drawable.bt_choose_f);
            }

            return true;
        }
    });
}
