/*
 * Shows the frequent-contacts list read from CommonDao, switching to a not-found layout when the
 * list is empty. Tapping a row converts the stored Common record into a Contact, remembers the
 * tapped position, and opens the details screen for a result. updateList later removes the
 * remembered row from the adapter's list and shows the not-found layout once no rows remain.
 */
package com.dordator.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Common;
import com.dordator.android.DBmodel.Contact;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.ContactsDetailsActivity;
import com.dordator.android.adapter.FragmentCommonAdapter;
import com.dordator.android.dbDao.CommonDao;
import com.dordator.android.dbDao.ContactDao;

import java.util.List;

/**
 * 通讯录中常用联系人界面（显示常用联系人列表）
 */
public class FragmentCommon extends BaseFragment {

    public static final String TAG = "FragmentCommon";

    /**
     * Request code passed with the details screen so its result can be matched to this list.
     */
    public static final int INTENT_REQUESTCODE = 101;
    View view;
    // 常用联系人数据读写对象
    private CommonDao mCommonDao;
    private FragmentCommonAdapter adapter;
    private ListView mListView;
    private List<Common> list;
    /**
     * Position of the row last tapped; updateList removes this row.
     */
    public int dele_id;
    private LinearLayout ll_notfind_contacts;
    private TextView tv_contact_hirstory_result;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_common, null);
        mCommonDao = new CommonDao(getActivity());
        initViews();
        initData();
        setListener();
        return view;
    }

    public void initViews() {
        ll_notfind_contacts = (LinearLayout) view.findViewById(R.id.ll_notfind_contacts);
        tv_contact_hirstory_result = (TextView) view.findViewById(R.id.tv_contact_hirstory_result);
        mListView = (ListView) view.findViewById(R.id.linkman_common_listview);
    }

    /**
     * Hides the history-result text and picks the list or the not-found layout by size. The
     * adapter is bound even when the list is empty.
     */
    public void initData() {
        tv_contact_hirstory_result.setVisibility(View.GONE);
        list = mCommonDao.queryCommon();
        if (list.size() > 0) {
            ll_notfind_contacts.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            ll_notfind_contacts.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        adapter = new FragmentCommonAdapter(getActivity(), list, 1);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ContactsDetailsActivity.class);
                intent.putExtra("asd", da(list.get(position)));
                dele_id = position;
                startActivityForResult(intent, INTENT_REQUESTCODE);
            }
        });
    }

    /**
     * Starts from the Contact that ContactDao holds for the same id, then overwrites its fields
     * with the Common copy, so the frequent-contact values win wherever both exist.
     */
    public Contact da(Common common) {// 转换类型
        Contact contact = new Contact();
        ContactDao mContactDao = new ContactDao(getActivity());
        contact = mContactDao.queryUserIdData(common.id);
        contact.additional_01 = common.additional_01;
        contact.additional_02 = common.additional_02;
        contact.additional_03 = common.additional_03;
        contact.title_id = common.title_id;
        contact.dept_id_mdm = common.dept_id_mdm;
        contact.person_id_mdm = common.person_id_mdm;
        contact.addr = common.addr;
        // Removes every "null" substring from the full name, so "Anull" becomes "A".
        contact.all_name = common.all_name.replace("null", "");
        contact.avatar = common.avatar;
        contact.avatar_big = common.avatar_big;
        contact.birthday = common.birthday;
        contact.delete_time = common.delete_time;
        contact.dept_id = common.dept_id;
        contact.dept_name = common.dept_name;
        contact.email = common.email;
        contact.first_name = common.first_name;
        contact.gender = common.gender;
        contact.id = common.id;
        contact.is_delete = common.is_delete;
        contact.job_level = common.job_level;
        contact.last_name = common.last_name;
        contact.mobile = common.mobile;
        contact.person_code_mdm = common.person_code_mdm;
        contact.sign = common.sign;
        contact.status = common.status;
        contact.tel = common.tel;
        contact.title = common.title;
        contact.unavailable = common.unavailable;
        contact.update_time = common.update_time;
        return contact;
    }

    /**
     * Removes the row at dele_id from the adapter's own list. If rows remain, the adapter is
     * refreshed; otherwise the list is hidden and the not-found layout is shown.
     */
    public void updateList() {//刷新页面
        adapter.personsList.remove(dele_id);
        if (adapter.personsList.size() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            ll_notfind_contacts.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

}
