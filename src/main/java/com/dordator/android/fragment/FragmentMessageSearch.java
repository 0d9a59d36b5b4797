/*
 * Shows either the saved search history or grouped message search results, chosen by the "case"
 * argument that newInstance stores (1 for history, 2 for results). Results are loaded on an
 * InitResultThread, which queries MessageOperateDao with keyword and userID and groups the rows
 * through MessageUtil. The thread then posts to handler, which on the Looper that built the
 * fragment binds result to mAdapter and expands every group. Tapping a history row saves it with a
 * new time and count, then reruns the same thread with that row's keyword. Because result,
 * isEmptyResult and keyword are written off the main thread and read in handler, mAdapter has to
 * exist before any thread starts.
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
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.MessageSearchHistory;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.adapter.MessageSearchHistoryAdapter;
import com.dordator.android.adapter.MessageSearchResultExpandAdapter;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.MessageSearchHistoryDao;
import com.dordator.android.model.MessageReminder;
import com.dordator.android.model.Search4ShowInfo;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.MessageUtil;
import com.dordator.android.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息搜索页
 */
public class FragmentMessageSearch extends BaseFragment implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {

    public static final String TAG = "FragmentMessageSearch";

    /**
     * Mode used when the fragment has no arguments; 1 selects the history view.
     */
    private int defaultNum = 1;
    private RelativeLayout layout;
    private int userID;
    private List<MessageSearchHistory> history;
    private MessageSearchHistoryAdapter hAdapter;
    private ListView historylistView;
    private String keyword;
    private View view;
    private ExpandableListView resultlistView;
    private LinearLayout noResult;
    /**
     * Replaced on each search by the worker thread; onChildClick indexes into whatever list is
     * held at the time of the tap.
     */
    private ArrayList<Search4ShowInfo> result = new ArrayList<>();
    private boolean isEmptyResult = false;
    private MessageSearchResultExpandAdapter mAdapter;

    /**
     * The values are stored under "case" and "keyword", and onCreateView reads them back. A
     * position other than 1 or 2 matches no case in initForm, so neither view is configured.
     */
    public static FragmentMessageSearch newInstance(int position, String keyword) {
        Log.log(TAG, "s = " + position + "\nkeyword=" + keyword);
        FragmentMessageSearch fragment = new FragmentMessageSearch();
        Bundle args = new Bundle();
        args.putInt("case", position);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message_search, null);
        int formCase = defaultNum;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If arguments exist but hold no "case", getInt returns 0, which matches no branch in
            // initForm.
            formCase = arguments.getInt("case");
        }
        // Without arguments the keyword is an empty string.
        keyword = arguments != null ? arguments.getString("keyword") : "";
        userID = LoginInfo.getCurrentUserID(getActivity());
        resultlistView = (ExpandableListView) view.findViewById(R.id.msg_search_result_listView);
        historylistView = (ListView) view.findViewById(R.id.msg_search_history_listView);
        layout = (RelativeLayout) view.findViewById(R.id.msg_search_history_layout);
        noResult = (LinearLayout) view.findViewById(R.id.msg_search_no_result);

        resultlistView.setOnChildClickListener(this);
        historylistView.setOnItemClickListener(this);
        // Returning true consumes group clicks, so tapping a header never collapses it; expandItem
        // opens all groups after each load.
        resultlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Must run after the findViewById calls, because both branches touch layout and
        // resultlistView.
        initForm(formCase);
        return view;
    }

    public void initForm(int position) {
        switch (position) {
            case 1:
                layout.setVisibility(View.VISIBLE);
                resultlistView.setVisibility(View.GONE);
                getHistoryDatas();
                hAdapter = new MessageSearchHistoryAdapter(getActivity());
                hAdapter.setHistoryData(history);
                historylistView.setAdapter(hAdapter);
                break;
            case 2:
                resultlistView.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
                // The adapter is created before the thread starts because handler calls
                // mAdapter.setResultData as soon as the thread posts.
                mAdapter = new MessageSearchResultExpandAdapter(getActivity());

                showWaitDialog(getString(R.string.text_loading));
                new InitResultThread().start();
                break;
        }
    }

    /**
     * 初始化历史记录数据
     */
    public void getHistoryDatas() {
        MessageSearchHistoryDao dao = new MessageSearchHistoryDao(getActivity());
        // Runs synchronously on the calling thread and loads only the current user's history.
        history = dao.getMessageSearchHistory(userID);
    }

    /**
     * 初始化搜索结果数据
     */
    public void getResultDatas() {
        // Runs on InitResultThread, not the main thread; result and isEmptyResult are read only in
        // handler, after the message is posted.
        Context context = getActivity();
        // getActivity is null once the fragment is detached; returning here leaves result and
        // isEmptyResult as they were, and InitResultThread still posts afterwards.
        if (context == null) {
            return;
        }
        MessageOperateDao dao = new MessageOperateDao(context);
        List<com.dordator.android.DBmodel.Message> list = dao.getMessageSearchResult(keyword,
                userID);
        result = MessageUtil.getMessageSearchResult(context,list);
        // Emptiness comes from the raw query list, not from the grouped result built from it.
        if (list.size() == 0) {
            isEmptyResult = true;
        } else {
            isEmptyResult = false;
        }

    }

    /**
     * Called after setAdapter, so getGroupCount reflects the newly bound data; for example, with 3
     * groups it expands indices 0, 1 and 2.
     */
    private void expandItem() {
        int size = mAdapter.getGroupCount();
        for (int i = 0; i < size; i++) {
            resultlistView.expandGroup(i);
        }

    }

    /**
     * Every search starts a new thread; the message it posts carries what = 1, which the callback
     * does not check.
     */
    public class InitResultThread extends Thread {
        public void run() {
            super.run();
            getResultDatas();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * The no-Looper constructor binds to the Looper of the thread that creates the fragment, which
     * is how the posted message reaches the thread that owns the views.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is dismissed before the view check, so it closes even when the view is
            // already destroyed.
            dismissDialog();
            if (getView() == null) {
                return false;
            }
            if (isEmptyResult) {
                noResult.setVisibility(View.VISIBLE);
            } else {
                noResult.setVisibility(View.GONE);
            }
            mAdapter.setResultData(result, keyword);
            resultlistView.setAdapter(mAdapter);
            expandItem();
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        layout.setVisibility(View.GONE);
        resultlistView.setVisibility(View.VISIBLE);
        showWaitDialog(getString(R.string.text_loading));
        //查询后更新history
        history.get(position).time = Utils.getCurrentTime();
        MessageSearchHistory historyItem = history.get(position);
        historyItem.count++;
        MessageSearchHistoryDao dao = new MessageSearchHistoryDao(getActivity());
        dao.saveMessageSearchHistory(history.get(position));
        // keyword must be replaced before the thread starts, because getResultDatas reads it.
        keyword = history.get(position).keyword;
        // mAdapter is still null when the fragment opened in history mode, so it is created here
        // before the thread.
        if (mAdapter == null) {
            mAdapter = new MessageSearchResultExpandAdapter(getActivity());
            new InitResultThread().start();
        } else {
            new InitResultThread().start();
        }

    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int j, long l) {
        // i is the group index into result and j is the child index into that group's
        // searchResult.
        Search4ShowInfo resultInfo = result
                .get(i);
        MessageReminder remind = resultInfo.searchResult
                .get(j);
        // Entries with gotoMode 99 only show the confirm dialog and return false, so no page is
        // opened.
        if (remind.gotoMode == 99) {
            showConfirmDialog(getString(R.string.ToDoToRead_PC));
            return false;
        }
        Intent intent = new Intent(getActivity(),
                HtmlViewActivity.class);
        intent.putExtra("moduleName", remind.moduleName);
        intent.putExtra("gotoURL", remind.gotoURL);
        // boolean_collect is always true from this screen.
        intent.putExtra("boolean_collect", true);
        intent.putExtra("notificationID", remind.msgID);
        intent.putExtra("isRead", remind.isRead);
        intent.putExtra("bizModuleID", remind.bizModuleID);
        intent.putExtra("todoType", remind.todoType);
        intent.putExtra("toUserID", remind.toUserID);
        intent.putExtra("title", remind.title);
        startActivity(intent);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels image requests that were registered under this fragment's TAG.
        ImageDownloadLogic.cancelRequest(TAG);
    }
}
