/*
 * Runs the message tab: a header bar with a title and two buttons, a search box, and a child
 * container at R.id.fl_message_layout that switches between a message list and a search screen.
 * onCreateView reads the current user ID, binds widgets in setForm and only then attaches
 * listeners in setListener, because the listeners use the fields setForm fills. Tapping the search
 * area or typing shows the search history, and submitting a keyword stores it and shows the
 * results. Cancel, or any activity result other than request 101, puts the list back. The alert
 * web view is reloaded on resume and each time the fragment is shown again.
 */
package com.dordator.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.MessageSearchHistory;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.CaptureActivity;
import com.dordator.android.activity.MainActivity;
import com.dordator.android.activity.MeActivity;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.MessageSearchHistoryDao;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.AlertWebview;

public class FragmentFirst extends BaseFragment {
    private String TAG = "FragmentFirst";
    /**
     * These are passed as caseNo to FragmentMessageSearch.newInstance. A tap on the search area
     * and typing use CASE_SEARCH_HISTORY with no keyword; a submitted keyword uses
     * CASE_SEARCH_RESULT with that keyword.
     */
    public static final int CASE_SEARCH_HISTORY = 1;
    public static final int CASE_SEARCH_RESULT = 2;
    /**
     * 当前用户
     */
    private int userID;
    private View view;
    private Button head_bt_left;
    private Button head_bt_right;
    private TextView tv_cancel;
    private ImageView iv_delete;
    private EditText et_input;
    private TextView tv_title;
    private RelativeLayout head_layout;
    private LinearLayout ll_search_hint;
    private RelativeLayout rl_search_edit;
    /**
     * The list fragment is built once and reused across swaps, so coming back from search restores
     * the same instance; onActivityResult and onHiddenChanged also call into it.
     */
    private FragmentMessageList fMessageList;
    private FrameLayout fl_edit_search;
    private AlertWebview alert_webview;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root's layout_ attributes are not
        // resolved against the container.
        view = inflater.inflate(R.layout.fragment_message_reminder, null);
        // The user ID is read once per view creation; saveSearchKeyWord stores history under this
        // value.
        userID = LoginInfo.getCurrentUserID(getActivity());
        setForm();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the alert page is closed and loaded again each time the
        // fragment comes back to the foreground.
        loadAlertWebView();
    }

    /**
     * 重新加载弹窗网页
     */
    private void loadAlertWebView() {
        DesktopDao desktopDao = new DesktopDao(getActivity());
        boolean isEmpty = desktopDao.queryDeskFirst();
        // The page is reloaded only when queryDeskFirst returns false, and only if the layout
        // supplied an alert_webview.
        if (!isEmpty) {
            if (alert_webview != null) {
                // close runs before loadUrl, so the page is torn down and then loaded fresh.
                alert_webview.close();
                alert_webview.loadUrl();
            }
        }
    }

    private void setForm() {
        head_bt_right = (Button) view.findViewById(R.id.head_bt_right);
        // Both header buttons are shown and the back area is hidden. Their click handlers are
        // attached later in setListener.
        head_bt_right.setVisibility(View.VISIBLE);
        head_bt_left = (Button) view.findViewById(R.id.head_bt_left);
        head_bt_left.setVisibility(View.VISIBLE);
        tv_title = (TextView) view.findViewById(R.id.head_tv_title);
        LinearLayout head_bt_back = (LinearLayout)view.findViewById(R.id.head_bt_back);
        head_bt_back.setVisibility(View.GONE);
        tv_title.setText(getString(R.string.first_title));
        et_input = (EditText) view.findViewById(R.id.search_et_input);
        tv_cancel = (TextView) view.findViewById(R.id.search_cancel);
        iv_delete = (ImageView) view.findViewById(R.id.search_delete_input);
        head_layout = (RelativeLayout) view.findViewById(R.id.head_bar);
        ll_search_hint = (LinearLayout) view.findViewById(R.id.ll_search_hint);
        rl_search_edit = (RelativeLayout) view.findViewById(R.id.rl_search_edit);
        fl_edit_search = (FrameLayout) view.findViewById(R.id.fl_edit_search);
        // The list goes into the container at once, which also sets the header, hint and edit bar
        // for list mode. This call must come after head_layout, ll_search_hint and rl_search_edit
        // are bound above.
        loadMessageXListViewForm();

        alert_webview = (AlertWebview) view.findViewById(R.id.alert_webview);
    }

    /**
     * 设置title上未处理的消息数量
     * <p>
     * Method: updateTitle
     *
     * @param unProcessItemNum 未处理的条数
     */
    public void updateTitle(int unProcessItemNum) {

        // The count shown is capped: 150 gives the title plus "(99+)", 0 gives the bare title, and
        // 7 gives the title plus "(7)".
        if (unProcessItemNum > 99) {
            tv_title.setText(getActivity().getString(R.string.first_title) + "(" + "99+" + ")");
        } else if (unProcessItemNum == 0) {
            tv_title.setText(getActivity().getString(R.string.first_title));
        } else {
            tv_title.setText(getActivity().getString(R.string.first_title) + "(" + unProcessItemNum + ")");
        }
    }


    public void setListener() {
        head_bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Request code 0 is not 101, so any result from the scan screen makes
                // onActivityResult reload the message list.
                startActivityForResult(intent, 0);
            }
        });
        head_bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When GlobalPamas.COMPANY is "1", the right button opens MeActivity. Otherwise it
                // calls open() only if the host is a MainActivity, and does nothing on any other
                // host.
                if (GlobalPamas.COMPANY.equals("1")) {
                    Intent intent = new Intent(getActivity(), MeActivity.class);
                    FragmentFirst.this.startActivity(intent);
                } else {
                    if (getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) FragmentFirst.this.getActivity();
                        mainActivity.open();
                    }
                }
            }
        });
        fl_edit_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput(et_input);
                loadMessageSearchForm(CASE_SEARCH_HISTORY, null);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher with count 0, so it does not switch to
                // history; it only hides the delete icon. Then the keyboard closes and the list
                // returns.
                et_input.setText("");
                hideInput(v);
                loadMessageXListViewForm();
            }
        });
        et_input.addTextChangedListener(textWatcher);
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // Both the keyboard's search action and IME_NULL, which is sent for the Enter key,
                // count as a submit.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                }
                if (actionId == EditorInfo.IME_NULL) {
                    handled = true;
                }
                if (handled) {
                    String keyWord = et_input.getText().toString().trim();
                    // A blank keyword returns false, so the event stays unhandled and the screen
                    // does not change.
                    if (keyWord.trim().equals("")) {
                        return false;
                    } else {
                        hideInput(textView);
                        // The keyword is stored before the results screen is built.
                        saveSearchKeyWord(keyWord);
                        loadMessageSearchForm(CASE_SEARCH_RESULT, keyWord);
                        return true;
                    }
                }
                return false;
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fires the TextWatcher, which hides the icon again; the current search
                // screen stays as it is.
                et_input.setText("");
            }
        });
    }

    /**
     * If querySearchKeyWordExist finds no record for this user and keyword, a new one starts at
     * count 1; a found record has its count raised by one, e.g. 2 becomes 3. In both cases the
     * time is set to now before saving.
     */
    public void saveSearchKeyWord(String keyWord) {
        MessageSearchHistoryDao dao = new MessageSearchHistoryDao(getActivity());
        MessageSearchHistory msh = dao.querySearchKeyWordExist(userID, keyWord);
        if (msh == null) {
            msh = new MessageSearchHistory();
            msh.count = 1;
            msh.keyword = keyWord;
            msh.userID = userID;
            msh.time = Utils.getCurrentTime();
        } else {
            msh.count += 1;
            msh.time = Utils.getCurrentTime();
        }
        Log.log(TAG, "搜索关键词count=" + msh.count +
                "\nkeyword=" + msh.keyword +
                "\nuserID=" + msh.userID);
        // A new DAO instance is created for the save; the one above is used only for the lookup.
        new MessageSearchHistoryDao(getActivity()).saveMessageSearchHistory(msh);
    }

    /**
     * 添加/切换搜索界面/结果界面
     */
    public void loadMessageSearchForm(int caseNo, String searchKeyWord) {
        // Search mode hides the header and hint and shows the edit bar. Each call replaces the
        // child with a newly built FragmentMessageSearch, so every typed character rebuilds it.
        head_layout.setVisibility(View.GONE);
        ll_search_hint.setVisibility(View.GONE);
        rl_search_edit.setVisibility(View.VISIBLE);
        // Plain commit() throws IllegalStateException if the host has already saved its state,
        // whereas the list swap uses commitAllowingStateLoss.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_message_layout, FragmentMessageSearch.newInstance(caseNo, searchKeyWord))
                .commit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible, the list refreshes only if it is the child currently
        // shown, and the alert page is reloaded as in onResume.
        if (!hidden) {
            //从别的界面跳回消息界面在刷新一下
            if (fMessageList != null && fMessageList.isVisible()) {
                fMessageList.autoRefresh();
            }
            loadAlertWebView();
        }
    }


    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // count is the number of characters just inserted. Any insertion or paste switches to
            // history, while a deletion or a setText("") has count 0 and does not.
            if (count > 0) {
                loadMessageSearchForm(CASE_SEARCH_HISTORY, null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The delete icon is shown exactly while the box holds text.
            if (!et_input.getText().toString().equals("")) {
                iv_delete.setVisibility(View.VISIBLE);

            } else {
                iv_delete.setVisibility(View.GONE);
            }

        }
    };

    public void loadMessageXListViewForm() {
        // The list fragment is built on first use and kept afterwards.
        if (fMessageList == null) {
            fMessageList = new FragmentMessageList();
        }
        head_layout.setVisibility(View.VISIBLE);
        ll_search_hint.setVisibility(View.VISIBLE);
        rl_search_edit.setVisibility(View.GONE);
        // commitAllowingStateLoss lets this run from onActivityResult and from the cancel button
        // even after state has been saved, at the cost of the swap possibly being lost when state
        // is restored.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_message_layout, fMessageList)
                .commitAllowingStateLoss();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: gesture lock request code
        if (requestCode == 101) {
            // On an OK result for request 101, gesturelock_time is set to the current time when
            // gesturelock_iscb reads true (true is the value passed to getSaveBooleanData). Then
            // the list's intentActivity runs.
            if (resultCode == Activity.RESULT_OK) {
                if (getSaveBooleanData("gesturelock_iscb", true)) {
                    saveData("gesturelock_time", Utils.getTimeLong().longValue());
                }
                fMessageList.intentActivity();
            }
        } else {
            // Any other request code, including 0 from the scan button, reloads the list whatever
            // the resultCode. Request 101 with a result other than OK does nothing.
            loadMessageXListViewForm();
        }
    }
}
