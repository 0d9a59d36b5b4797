/*
 * Shows a department address book: the members and child departments of one department, a back
 * control that goes to the parent department, and a clickable breadcrumb trail from the root down
 * to the current department. Most navigation paths (first load, back, breadcrumb tap) empty the
 * shared userChildDepts and userPersons lists, bind a fresh adapter to them, and start a MyThread
 * that queries the DAOs off the UI thread and posts the results to handler. The handler refills
 * those same lists and restores the scroll position. loadToken ties each result to the navigation
 * that started it, so a late result is dropped. The current department id and its parent id are
 * also kept in GlobalPamas, which the back button reads.
 */
package com.dordator.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.ContactsDetailsActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.adapter.FragmentAllAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.utility.BitmapCache;
import com.dordator.android.view.ContactBreadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentAll extends BaseFragment {

    public static final String TAG = "FragmentAll";

    private View view;
    private ListView listView;// 部门通讯录列表
    private DeptDao mDeptDao;
    private ContactDao mContactDao;
    private RelativeLayout rl_sliding, rl_back;
    private ImageView contact_back;
    private TextView contact_currenDepart;
    private FragmentAllAdapter adapter;
    private RelativeLayout rl_default;
    private List<Dept> userChildDepts;// 下级部门List
    private List<Contact> userPersons;// 部门成员List
    /**
     * Department to show, taken from the arguments; 0 means start from the logged-in user's own
     * department.
     */
    private int deptID;
    private boolean isUpDept = false; // 是否是返回上级部门的操作
    private String isDeptName; // 返回上级前所在部门的名字
    /**
     * Number of person rows at the top of the list. The adapter lists persons first and
     * departments after them, so a row position at or above this value is a department.
     */
    private int oldPosition;
    /**
     * Bumped by each MyThread constructor and by the synchronous department-click load. The
     * handler ignores any result whose token no longer matches.
     */
    private int loadToken; // 最近一次加载的标识

    /**
     * 面包屑逻辑的控件
     */
    private HorizontalScrollView scrollview_bread;
    private LinearLayout layout_bread;

    /* 实例化当前fragment */
    public static FragmentAll newInstance(int dept_ID) {
        Bundle args = new Bundle();
        FragmentAll fragment = new FragmentAll();
        args.putInt("deptID", dept_ID);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_all, null);
        Bundle bundle = getArguments();
        if (null != bundle) {
            deptID = bundle.getInt("deptID");
        }
        mDeptDao = new DeptDao(getActivity());
        mContactDao = new ContactDao(getActivity());
        // Must run before setData, initData, setListener and initBread, because all of them use
        // the view fields it assigns.
        initviews();

        if (deptID != 0) {
            setData(deptID);
        } else {
            initData();
        }
        setListener();
        // Runs with the raw argument; initBread resolves 0 to the user's department by itself.
        initBread(deptID);
        return view;
    }


    //********************************************************************************************************************************
    //**************************************************面包屑逻辑begin***************************************************************
    //********************************************************************************************************************************

    //初始化面包屑
    private void initBread(int id) {
        // Walks parent_id from the start department up to a department whose parent is 0,
        // collecting them leaf-first, then adds crumbs root-first so the current department ends
        // up rightmost. For the chain 12→5→root, list is [12, 5]; crumbs are added for 5 and then
        // 12, and only 12 (i == 0) is flagged as current. If any department in the chain is
        // missing, the method returns before any crumb is added.
        ContactBreadItem bread;
        ArrayList<Dept> list = new ArrayList<Dept>();
        if (id == 0) {
            String user_id = LoginInfo.getCurrentUserID(getActivity()) + "";
            id = mContactDao.getUserDept(user_id);
        }
        Dept dept = mDeptDao.getUserDept(id);
        if (dept == null) {
            return;
        }
        list.add(dept);
        int parent_id = dept.parent_id;
        while (parent_id != 0) {
            dept = mDeptDao.getUserDept(parent_id);
            if (dept == null) {
                return;
            }
            list.add(dept);
            parent_id = dept.parent_id;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            final Dept informaion = list.get(i);
            bread = new ContactBreadItem(getActivity());
            bread.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap shows an empty list at once through a fresh adapter, rebuilds the
                    // header and trail for the tapped department, then loads its contents in the
                    // background.
                    userChildDepts = new ArrayList<Dept>();
                    userPersons = new ArrayList<Contact>();
                    adapter = new FragmentAllAdapter(getActivity(), userChildDepts, userPersons, listView);
                    listView.setAdapter(adapter);

                    resetBread(informaion.id);
                    new MyThread(informaion.id).start();

                }
            });
            bread.setDeptName(informaion.descript, i == 0);
            layout_bread.addView(bread);
        }
        // Scrolls to the right end after a short delay, once the new crumbs have been added, so
        // the current department is in view.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollview_bread.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    // 重新设置面包屑
    private void resetBread(int deptId) {
        GlobalPamas.deptID = deptId;
        isUpDept = false;
        Dept current = mDeptDao.getUserDept(deptId);
        if (current != null) {
            GlobalPamas.deptParentID = current.parent_id;
            contact_currenDepart.setText(current.descript);
            contact_back.setBackgroundResource(current.parent_id == 0 ? R.drawable.bantch : R.drawable.previous_screen);
            // Back stays enabled only while the current department has a parent.
            rl_back.setEnabled(current.parent_id != 0);
        }
        ContactBreadItem bread;
        layout_bread.removeAllViews();
        ArrayList<Dept> list = new ArrayList<Dept>();
        Dept dept;
        // The loop ends at id 0, so passing 0 leaves the trail empty.
        while (deptId != 0) {
            dept = mDeptDao.getUserDept(deptId);
            if (dept == null) {
                return;
            }
            list.add(dept);// 底部为数组小的，也就是部委的部门id为末端id
            deptId = dept.parent_id;
        }

        for (int i = list.size() - 1; i >= 0; i--) {
            final Dept informaion = list.get(i);
            bread = new ContactBreadItem(getActivity());
            bread.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    userChildDepts = new ArrayList<Dept>();
                    userPersons = new ArrayList<Contact>();

                    adapter = new FragmentAllAdapter(getActivity(), userChildDepts, userPersons, listView);
                    listView.setAdapter(adapter);

                    resetBread(informaion.id);
                    new MyThread(informaion.id).start();

                }
            });
        /* 设置当前部门的TextView状态 */
            bread.setDeptName(informaion.descript, i == 0);
            layout_bread.addView(bread);
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollview_bread.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    //********************************************************************************************************************************
    //**************************************************面包屑逻辑end***************************************************************
    //********************************************************************************************************************************


    /**
     * 通过跳转的方式初始化：显示部门名称、层级关系以及人员和部门信息
     */
    public void setData(int dept_id) {
        //让部门的返回键生效
        contact_back.setVisibility(View.VISIBLE);
        Dept dept = mDeptDao.getUserDept(dept_id);
        GlobalPamas.deptParentID = dept.parent_id;
        contact_currenDepart.setText(dept.descript);
        GlobalPamas.deptID = dept_id;
        // A root department (parent 0) gets the other icon, and both the header and the back row
        // are disabled.
        if (dept.parent_id == 0) {//如果是部委的部门,让其返回键failse
            contact_back.setBackgroundResource(R.drawable.bantch);
            contact_currenDepart.setEnabled(false);
            rl_back.setEnabled(false);
        } else {
            contact_back.setBackgroundResource(R.drawable.previous_screen);
        }
        // The lists are bound to the adapter before the thread starts, so the handler fills
        // exactly the lists this adapter shows.
        userChildDepts = new ArrayList<Dept>();
        userPersons = new ArrayList<Contact>();
        adapter = new FragmentAllAdapter(getActivity(), userChildDepts, userPersons, listView);
        listView.setAdapter(adapter);
        new MyThread(dept_id).start();
    }

    /* 初始化数据 */
    public void initData() {
        //让部门的返回键生效
        contact_back.setVisibility(View.VISIBLE);
        // The user id is turned into a string for the contact lookup. If the user's department is
        // not found, back is disabled and no adapter or load is started.
        String user_id = LoginInfo.getCurrentUserID(getActivity()) + "";
        int dept_id = mContactDao.getUserDept(user_id);
        Dept dept = mDeptDao.getUserDept(dept_id);
        if (dept == null) {
            rl_back.setEnabled(false);
            return;
        }
        GlobalPamas.deptParentID = dept.parent_id;
        GlobalPamas.deptID = dept_id;
        contact_currenDepart.setText(dept.descript);
        if (dept.parent_id == 0) {//如果是部委的部门,让其返回键failse
            contact_back.setBackgroundResource(R.drawable.bantch);
            contact_currenDepart.setEnabled(false);
            rl_back.setEnabled(false);
        } else {
            contact_back.setBackgroundResource(R.drawable.previous_screen);
        }
        userChildDepts = new ArrayList<Dept>();
        userPersons = new ArrayList<Contact>();
        adapter = new FragmentAllAdapter(getActivity(), userChildDepts, userPersons, listView);
        listView.setAdapter(adapter);
        new MyThread(dept_id).start();
    }

    /* 设置监听 */
    public void setListener() {
        rl_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rl_default.setVisibility(View.GONE);
                GlobalPamas.scroll_position = 0;
                // Back clicks within 200 ms of the last accepted one are ignored; a preMillis of 0
                // means no click has been accepted yet.
                if ((preMillis == 0 || SystemClock.elapsedRealtime() - preMillis >= 200)
                        ) {
                    // 是否是上级部门标识设置为true
                    isUpDept = true;
                    // 当前部门的名字
                    isDeptName = contact_currenDepart.getText().toString();
                    // The parent id comes from GlobalPamas, which every navigation path keeps up
                    // to date.
                    int parent_id = GlobalPamas.deptParentID;
                    Dept dept = mDeptDao.getUserDept(parent_id);// 点击上一层时
                    contact_currenDepart.setText(dept.descript + "");
                    GlobalPamas.deptID = parent_id;
                    GlobalPamas.deptParentID = dept.parent_id;
                    if (dept.parent_id == 0) {// 如果是最上层就不能继续点击了
                        contact_back.setBackgroundResource(R.drawable.bantch);
                        rl_back.setEnabled(false);
                    } else {
                        contact_back.setBackgroundResource(R.drawable.previous_screen);
                    }
                    userChildDepts = new ArrayList<Dept>();
                    userPersons = new ArrayList<Contact>();
                    adapter = new FragmentAllAdapter(getActivity(), userChildDepts, userPersons, listView);
                    listView.setAdapter(adapter);
                    new MyThread(parent_id).start();
                    preMainRes = view.getId();
                    preMillis = SystemClock.elapsedRealtime();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The scroll position is saved only outside the "pass_addressbook" mode, and only
                // once scrolling stops; the handler restores it on loads that are not upward
                // moves.
                if (!GlobalPamas.addressBook.equals("pass_addressbook")) {// 不是从AddressbookActivity过来的
                    if (scrollState == SCROLL_STATE_IDLE) {
                        GlobalPamas.scroll_position = listView.getFirstVisiblePosition();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // listView点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dept dept;
                List<Contact> contacts = new ArrayList<Contact>();
                // With 3 persons and 2 departments, positions 0–2 are contacts and 3–4 are
                // departments, so 3 or more selects a department.
                if (position >= oldPosition) {
                    contact_back.setBackgroundResource(R.drawable.previous_screen);
                    // This branch loads on the UI thread instead of through MyThread. Bumping
                    // loadToken makes any background result still in flight be dropped, so it
                    // cannot overwrite this list.
                    dept = (Dept) adapter.getItem(position);
                    if (HuaXiaMOAApplication.applicationContext.getDeptPermissionManager().canShowDeptPerson(dept.id)) {
                        contacts = mContactDao.getUserDeptAllPerson(dept.id);
                    }
                    ArrayList<Dept> all_childDepts = mDeptDao.getUserDeptAllChildDept(dept.id);
                    all_childDepts = (ArrayList<Dept>) HuaXiaMOAApplication.applicationContext.getDeptPermissionManager().filterDeptList(all_childDepts);
                    contact_currenDepart.setText(dept.descript);
                    GlobalPamas.deptID = dept.id;
                    GlobalPamas.deptParentID = dept.parent_id;
                    loadToken++;
                    adapter = new FragmentAllAdapter(getActivity(), all_childDepts, contacts, listView);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    adapter.init();
                    if (contacts.size() + all_childDepts.size() < 1) {
                        rl_default.setVisibility(View.VISIBLE);
                    } else {
                        rl_default.setVisibility(View.GONE);
                    }
                    // Keeps the person/department boundary in step with the adapter just bound.
                    oldPosition = contacts.size();
                    resetBread(dept.id);
                } else {// 下级部门人员列表
                    // In "pass_addressbook" mode, tapping a contact does nothing.
                    if (GlobalPamas.addressBook.equals("pass_addressbook")) {
                        return;
                    } else {
                        Contact contact = (Contact) adapter.getItem(position);
                        // Details open only for contacts whose job_level is within level_Min to
                        // level_Max, both ends included.
                        if (contact.job_level <= GlobalPamas.level_Max && contact.job_level >= GlobalPamas.level_Min) {
                            adapter.notifyDataSetChanged();
                            Intent intent = new Intent(getActivity(), ContactsDetailsActivity.class);
                            intent.putExtra("asd", contact);
                            startActivity(intent);
                        } else {
                            return;
                        }
                    }
                }
                // Reached only by the department branch, since the contact branch returns early in
                // the other cases or only opens details. Entering any non-root department
                // re-enables back.
                if (GlobalPamas.deptParentID != 0) {
                    rl_back.setEnabled(true);
                }
            }
        });
        rl_sliding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls open() on the host when it is one of these two activity types; any other
                // host is ignored.
                if (getActivity() instanceof AddressBookActivity) {
                    AddressBookActivity activity = (AddressBookActivity) getActivity();
                    activity.open();
                } else if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.open();
                }
            }
        });
    }

    void initviews() {
        rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
        contact_back = (ImageView) view.findViewById(R.id.linkman_back);// 通讯录返回键
        listView = (ListView) view.findViewById(R.id.linkman_listview_all_common);
        contact_currenDepart = (TextView) view.findViewById(R.id.contact_currendepart);
        rl_sliding = (RelativeLayout) view.findViewById(R.id.rl_sliding);
        rl_default = (RelativeLayout) view.findViewById(R.id.rl_default);

        // Publishes this list view through GlobalPamas for use outside this fragment.
        GlobalPamas.Lv_all = listView;

        /*面包屑控件*/
        scrollview_bread = (HorizontalScrollView) view.findViewById(R.id.scrollview_bread);
        layout_bread = (LinearLayout) view.findViewById(R.id.layout_bread);
    }

    /* 用消息机制处理UI变更 */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // 忽略已被后续跳转取代的加载结果
                    if (msg.arg1 != loadToken) {
                        return;
                    }
                    Map<String, ArrayList<?>> map = (Map<String, ArrayList<?>>) msg.obj;
                    // 1.更新当前群组的人员
                    userPersons.clear();
                    userPersons.addAll((ArrayList<Contact>) (map.get("person")));
                    // 2.更新当前群组的部门
                    userChildDepts.clear();
                    userChildDepts.addAll((ArrayList<Dept>) (map.get("dept")));
                    // 3.通知UI变更
                    adapter.notifyDataSetChanged();
                    // 4.判断是否加载默认页面
                    if (userPersons.size() + userChildDepts.size() < 1) {
                        rl_default.setVisibility(View.VISIBLE);
                    } else {
                        rl_default.setVisibility(View.GONE);
                    }
                    //5.执行完上面的步骤后，判断如果是点击上层部门时转的人员数量
                    oldPosition = userPersons.size();
                    int mOldPosition = oldPosition;
                    // After going up, this finds the first child whose name equals the department
                    // just left and selects its row at person count plus index. With 4 persons and
                    // a match at index 2, row 6 is selected.
                    if (isUpDept) {// 执行往上跳的操作
                        for (int i = 0; i < userChildDepts.size(); i++) {
                            Dept dept = userChildDepts.get(i);
                            if (dept.descript.equals(isDeptName)) {// 返回前所在的部门
                                // listView的位置
                                int position = mOldPosition + i;
                                GlobalPamas.scroll_position = position;
                                if (GlobalPamas.addressBook.equals("pass_addressbook")) {
                                    adapter.init();
                                }
                                listView.setSelection(position);
                                break;
                            }
                        }
                    } else {// 直接设置listview的默认位置
                        // isUpDept is false here, so the ternaries give 0 in "pass_addressbook"
                        // mode and the saved scroll position otherwise.
                        if (GlobalPamas.addressBook.equals("pass_addressbook")) {
                            adapter.init();
                            listView.setSelection(isUpDept ? mOldPosition : 0);// 初始化位置
                        } else {
                            listView.setSelection(isUpDept ? mOldPosition : GlobalPamas.scroll_position);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Cleared after each handled message; a dropped message returns earlier and leaves the
            // flag for the newer load.
            isUpDept = false;
        }
    };

    @Override
    public void onDestroy() {
        // Releases the shared bitmap cache and cancels image downloads tagged with this fragment's
        // TAG.
        super.onDestroy();
        BitmapCache mImageCache = BitmapCache.getInstance();
        if (mImageCache != null) {
            mImageCache.release();
        }
        ImageDownloadLogic.cancelRequest(TAG);
    }

    /**
     * Queries members (only when the permission manager allows showing them, otherwise an empty
     * list) and the permission-filtered child departments of ID, then sends both to handler as
     * message 100.
     */
    class MyThread extends Thread {

        private int ID;
        private int token;

        public MyThread(int id) {
            ID = id;
            // The token is taken when the thread is constructed, on the caller's thread, so any
            // later construction or department click makes this result stale.
            token = ++loadToken;
        }

        public synchronized void run() {
            super.run();
            Map<String, ArrayList<?>> map = new HashMap<String, ArrayList<?>>();
            ArrayList<Contact> persons = new ArrayList<Contact>();
            // 1.查询当前群组的成员
            if (HuaXiaMOAApplication.applicationContext.getDeptPermissionManager().canShowDeptPerson(ID)) {// 可以显示当前部门的成员
                persons = mContactDao.getUserDeptAllPerson(ID);
            }
            // 2.查询当前群组的部门
            ArrayList<Dept> depts = mDeptDao.getUserDeptAllChildDept(ID);
            // 2.1查询完成之后，过滤出当前群组可以显示的部门，并显示
            depts = (ArrayList<Dept>) HuaXiaMOAApplication.applicationContext.getDeptPermissionManager().filterDeptList(depts);
            // 3.获取消息
            Message message = handler.obtainMessage();
            // 4.保存查询出来的数据
            map.put("person", persons);
            map.put("dept", depts);
            // 5.发送消息
            message.what = 100;
            // Carries the token so the handler can tell whether this is still the latest load.
            message.arg1 = token;
            message.obj = map;
            handler.sendMessage(message);
        }
    }

    private int preMainRes = R.id.rl_back;
    private long preMillis = 0;
}
