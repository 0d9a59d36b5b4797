/*
 * Shows a sliding list of departments and hands the tapped department back to the host activity.
 * The list is a top group from DeptDao followed by that group's departments. onAttach casts the
 * host to OnFragmentPassValuesListener. onCreateView runs initview, initData, setAdapter and
 * setListener in that order, because each step uses fields that the step before it set. The scroll
 * position is kept in a static field of GlobalPamas, so the list reopens at the row where it was
 * left. Both the back button and an item tap close the host when it is an AddressBookActivity or a
 * MainActivity.
 */
package com.dordator.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.R;
import com.dordator.android.activity.AddressBookActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.adapter.ContactsSldingAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.DeptDao;
import com.dordator.android.interfac.OnFragmentPassValuesListener;
import com.dordator.android.utility.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi", "ValidFragment"})
public class FragmentSlidingContact extends Fragment {

    private DeptDao mDeptDao;
    private TextView tv_title;
    private LinearLayout tv_back;
    // Set only by the one-argument constructor and read only in the log line of initData; a
    // fragment rebuilt through the no-argument constructor has 0 here.
    private int dept_id;
    public final String TAG = "FragmentSlidingContact";
    private ListView listView;
    private OnFragmentPassValuesListener listener;
    private List<Dept> list;
    private ContactsSldingAdapter adapter;
    private List<Dept> allDepts;
    View view;
    // Department ids in list order, so arrs[i] is the id of list.get(i); initData builds it for
    // lookups with getPosition.
    private int[] arrs;

    public FragmentSlidingContact() {

    }

    public FragmentSlidingContact(int i) {
        dept_id = i;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host does not implement OnFragmentPassValuesListener;
        // item taps need this listener to pass the department on.
        listener = (OnFragmentPassValuesListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sliding_contact, null);
        mDeptDao = new DeptDao(getActivity());
        initview();
        initData();
        setAdapter();
        setListener();
        return view;
    }

    private void setAdapter() {
        adapter = new ContactsSldingAdapter(list, getActivity());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Restores the first visible row that the scroll listener saved when scrolling last
        // stopped.
        listView.setSelection(GlobalPamas.scroll_right_position);
        Log.log(TAG, "记录滚动的位置" + GlobalPamas.scroll_right_position);
    }

    private void initData() {
        // With no group, list stays empty, the adapter shows no rows and arrs has length 0.
        Dept deptGroup = mDeptDao.getHXDept(0);
        list = new ArrayList<>();
        if (deptGroup != null) {
            allDepts = mDeptDao.getAllDepts(deptGroup.id);
            // The group goes first, so position 0 is the group itself and its departments follow;
            // a group with three departments gives a list of four.
            list.add(deptGroup);
            list.addAll(allDepts);
        }
        arrs = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Dept dept = list.get(i);
            arrs[i] = dept.id;
            Log.log(TAG, arrs[i] + "&&&" + dept_id);
        }
    }

    private void setListener() {
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() instanceof AddressBookActivity) {
                    AddressBookActivity activity = (AddressBookActivity) getActivity();
                    activity.close();
                } else if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.close();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resets every visible row to white before the tapped row is highlighted;
                // getChildCount counts only the children on screen, so rows scrolled away are not
                // touched.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View cView = parent.getChildAt(i);
                    cView.setBackgroundResource(R.color.white);
                }
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_status);
                ll.setBackgroundResource(R.color.gainsboro);
                // The list has no header view, so position is also the index into list used below.
                GlobalPamas.click_position = position;
                if (getActivity() instanceof AddressBookActivity) {
                    AddressBookActivity activity = (AddressBookActivity) getActivity();
                    activity.close();
                } else if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.close();
                }
                Dept dept = list.get(position);
                // Resets GlobalPamas.scroll_position to 0; scroll_right_position, which this
                // fragment restores, keeps its value.
                GlobalPamas.scroll_position = 0;
                listener.onPassValues(dept);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saves only when scrolling comes to rest, so setAdapter can restore that row the
                // next time the view is created.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    GlobalPamas.scroll_right_position = listView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    //获取集合中点击item在list的index

    public int getPosition(int value, int[] arrys) {
        // Returns the index of the first match. It also returns 0 when value is absent, which looks
        // the same as a match at index 0. Example: value=7 and {3,7,7} give 1, while value=9 gives 0.
        int position = 0;
        for (int i = 0; i < arrys.length; i++) {
            if (arrys[i] == (value)) {
                position = i;
                break;
            }
        }
        return position;
    }


    // Climbs the department tree through getUserDept, one recursive call per level, and returns
    // the id of the first department whose parent_id is 380. Example: dept 12 has parent 5 and
    // dept 5 has parent 380, so getParentP(12) calls getParentP(5), which returns 5.
    public int getParentP(int dept_id) {
        int topDeptId = 0;
        Dept deptInfo = mDeptDao.getUserDept(dept_id);
        int parent = deptInfo.parent_id;
        if (parent == 380) {
            topDeptId = deptInfo.id;
        } else {
            topDeptId = getParentP(parent);
        }
        return topDeptId;
    }

    private void initview() {
        listView = (ListView) view.findViewById(R.id.linkman_slding_listview);
        tv_title = (TextView) view.findViewById(R.id.head_tv_title);         // 标题
        tv_back = (LinearLayout) view.findViewById(R.id.head_bt_back);
        tv_title.setText(getString(R.string.slidingContact_title));
        tv_title.setVisibility(View.VISIBLE);
        // The back button is shown here; setListener sets its click handler.
        tv_back.setVisibility(View.VISIBLE);
    }
}
