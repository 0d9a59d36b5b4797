/*
 * Shows the current user's contact search history or the contacts matching a keyword, chosen by
 * the "case" and "keyword" arguments that newInstance stores and onCreateView reads before
 * initForm runs. In result mode, SearchContactsThread queries ContactDao off the UI thread and
 * keeps only contacts whose department passes the permission manager. It then posts them to
 * mMainHandler, which builds a fresh result adapter and toggles the not-found panel. Tapping a
 * history entry bumps its time and count, saves the time, copies the keyword into the EditText
 * from setKeyWord, and reruns the same search.
 */
package com.dordator.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.ContactHistory;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.ContactsDetailsActivity;
import com.dordator.android.adapter.ContactsHistoryAdapter;
import com.dordator.android.adapter.ContactsResultAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.ContactHistoryDao;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentContactSearch extends BaseFragment {
    public final static String TAG = "FragmentContactSearch";
    private TextView searchHint;           //搜索提示语句,可能是搜搜历史,也可能是搜搜结果
    /**
     * Message code that SearchContactsThread sends and handleMessage checks; a message with any
     * other code only dismisses the wait dialog.
     */
    private final int CHILDREN_BACK = 1;   //搜索完成的消息
    private String keyword;
    private View view;
    private List<Contact> contactResult;   //按部门权限过滤后的搜索结果
    private ContactsResultAdapter resultAdapter;
    private ContactsHistoryAdapter mAdapter;
    /**
     * 1 shows history and 2 searches for keyword; any other value sets neither list nor the hint
     * text.
     */
    private int CASE;
    private ListView listView;
    private ListView resultListview;
    private List<ContactHistory> history;
    private EditText editText;
    private ContactHistoryDao mHistoryDao;
    private LinearLayout ll_notfind_contacts;
    /**
     * Used when no arguments were set, so such a fragment opens in history mode with an empty
     * keyword.
     */
    private int defaultNum = 1;

    /**
     * The Bundle keys here must match the ones read in onCreateView.
     */
    public static FragmentContactSearch newInstance(int mCase, String keyword) {
        FragmentContactSearch fragment = new FragmentContactSearch();
        Bundle b = new Bundle();
        b.putInt("case", mCase);
        b.putString("keyword", keyword);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact_common, null);
        ll_notfind_contacts = (LinearLayout) view.findViewById(R.id.ll_notfind_contacts);
        Bundle b = getArguments();
        // With no arguments, case falls back to defaultNum (history) and the keyword to an empty
        // string.
        CASE = b != null ? b.getInt("case") : defaultNum;
        keyword = b != null ? b.getString("keyword") : "";
        mHistoryDao = new ContactHistoryDao(getActivity());
        searchHint = (TextView) view.findViewById(R.id.tv_contact_hirstory_result);
        initForm();
        return view;
    }

    public void initForm() {
        listView = (ListView) view.findViewById(R.id.linkman_common_listview);
        resultListview = (ListView) view.findViewById(R.id.linkman_search_result_listview);
        // Stores this result list in the shared static field, replacing whatever was there before.
        GlobalPamas.Lv_search = resultListview;
        searchHint.setVisibility(View.VISIBLE);
        switch (CASE) {
            case 1: {
                resultListview.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                mAdapter = new ContactsHistoryAdapter(getActivity());
                searchHint.setText(R.string.contact_history_record);
                // getHistoryDatas also fills the history field, which historyItemClickListener
                // later indexes by the tapped position.
                mAdapter.setHistoryData(getHistoryDatas());
                listView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                listView.setOnItemClickListener(historyItemClickListener);
                break;
            }
            case 2: {

                listView.setVisibility(View.GONE);
                resultListview.setVisibility(View.VISIBLE);
                searchHint.setText(R.string.contact_result_hint);
                // The wait dialog stays up until handleMessage dismisses it after the thread posts
                // back.
                showWaitDialog(getString(R.string.text_seeking));
                new SearchContactsThread(keyword).start();
                resultListview.setOnItemClickListener(resultItemClickListener);
                break;
            }
        }
    }

    /**
     * Without this call editText stays null and a tapped history keyword is not copied into the
     * input box.
     */
    public void setKeyWord(EditText et_input_content) {
        this.editText = et_input_content;
    }

    public List<ContactHistory> getHistoryDatas() {
        int userID = LoginInfo.getCurrentUserID(getActivity());
        Log.log(TAG, "getHistoryDatas()\u4e2duserID==" + userID);
        history = mHistoryDao.getCantactSearchHistor(userID);
        return history;
    }

    /**
     * Runs the query and permission filter on a background thread; it keeps its own keyword, so
     * later changes to the fragment's keyword don't affect a search already started.
     */
    class SearchContactsThread extends Thread {
        String keyword;

        public SearchContactsThread(String mKeyword) {
            keyword = mKeyword;
        }

        @Override
        public void run() {
            List<Contact> found = new ArrayList<Contact>();
            List<Contact> allResult = new ArrayList<Contact>();
            ContactDao contactDao = new ContactDao(getActivity());

            // The empty list created above is discarded and replaced by the DAO result.
            allResult = contactDao.getContactSearchResultPerson(keyword);

            //按部门权限过滤联系人
            for (Contact mContact : allResult) {
                // Each match is checked by its department, e.g. 5 matches with 2 in hidden
                // departments leave 3 in found.
                boolean canShow = HuaXiaMOAApplication.applicationContext.getDeptPermissionManager().canShowDeptPerson(mContact.dept_id);
                if (canShow) {
                    found.add(mContact);
                }
            }
            Log.log(TAG, "SearchContactsThread\u4e2d\u67e5\u8be2\u7684\u503c\u4e3a" + found.size());
            // mMainHandler is created with the fragment, so handleMessage
            // runs on that thread's looper.
            mMainHandler.sendMessage(mMainHandler.obtainMessage(CHILDREN_BACK, found));
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == CHILDREN_BACK) {
                // In this code only SearchContactsThread sends CHILDREN_BACK, always with a
                // List<Contact> as obj, so the unchecked cast holds.
                contactResult = (List<Contact>) msg.obj;
                // A new adapter is built for every result, so each search replaces the list rather
                // than appending to it.
                resultAdapter = new ContactsResultAdapter(getActivity(), contactResult, 2, resultListview);
                Log.log(TAG, "handleMessage \u4e2d\u5f97\u5230\u7684\u4e3a" + contactResult.size());
                // An empty result shows the not-found panel and hides the list; any hit does the
                // reverse.
                if (contactResult.size() > 0) {
                    ll_notfind_contacts.setVisibility(View.GONE);
                    resultListview.setVisibility(View.VISIBLE);
                } else {
                    ll_notfind_contacts.setVisibility(View.VISIBLE);
                    resultListview.setVisibility(View.GONE);
                }

                resultListview.setAdapter(resultAdapter);
                resultAdapter.notifyDataSetChanged();
                resultAdapter.init();
            }
            // Runs for every message, so the dialog closes even for codes other than
            // CHILDREN_BACK.
            dismissDialog();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending image downloads tagged with this fragment's TAG.
        ImageDownloadLogic.cancelRequest(TAG);
    }

    //搜索结果点击监听
    public OnItemClickListener resultItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> listViewimg, View view, int position, long id) {
            // In "pass_addressbook" mode a tap on a result does nothing.
            if (GlobalPamas.addressBook.equals("pass_addressbook")) {//是通讯录,不能查看个人详情
            } else {//是联系人

                // position indexes the adapter's list, i.e. the permission-filtered results.
                Contact mContact = resultAdapter.getPersonsList().get(position);

                // Only levels within level_Min..level_Max inclusive open details, e.g. with 1..5 a
                // contact at level 6 or 0 is ignored.
                if (mContact.job_level > GlobalPamas.level_Max || mContact.job_level < GlobalPamas.level_Min) {
                    //无级别不能查看

                } else {
                    Intent intent = new Intent(getActivity(), ContactsDetailsActivity.class);
                    // The Contact travels as the extra "asd"; putExtra only accepts it because
                    // Contact is Serializable or Parcelable.
                    intent.putExtra("asd", mContact);
                    startActivity(intent);
                }
            }
        }
    };

    //历史记录点击监听
    public OnItemClickListener historyItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> listViewimg, View view,
                                int position, long id) {
            try {
                // getCurrentFocus can return null when nothing has focus; the catch keeps that
                // failure from stopping the search below.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘 
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                                getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Switches the screen from the history list to the result list before the search
            // starts.
            listView.setVisibility(View.GONE);
            resultListview.setVisibility(View.VISIBLE);
            searchHint.setText(R.string.contact_result_hint);
            showWaitDialog(getString(R.string.text_seeking));
            ll_notfind_contacts.setVisibility(View.GONE);
            resultListview.setVisibility(View.VISIBLE);
            // This call re-reads history from the DAO and replaces the history field, so the
            // history.get(position) calls below index the reloaded list.
            Log.log(TAG, "\u5386\u53f2\u8bb0\u5f55item,kryword=" + getHistoryDatas().get(position).keyword);
            resultListview.setOnItemClickListener(resultItemClickListener);

            // Time and count change only in memory; the DAO call below writes back the time alone.
            history.get(position).time = Utils.getCurrentTime();
            history.get(position).count++;
            int userID = LoginInfo.getCurrentUserID(getActivity());
            keyword = history.get(position).keyword;
            // The tapped keyword also goes into the shared GlobalPamas.key.
            GlobalPamas.key = keyword;
            if (editText != null) {
                editText.setText(keyword);
            }

            mHistoryDao.updateContactHistoryTime(history.get(position).time, userID, keyword);

            // Both branches start the same search, and handleMessage replaces resultAdapter with a
            // new one when it arrives.
            if (resultAdapter == null) {
                resultAdapter = new ContactsResultAdapter(getActivity(), 2);
                new SearchContactsThread(keyword).start();
            } else {
                new SearchContactsThread(keyword).start();
            }
        }
    };

}
