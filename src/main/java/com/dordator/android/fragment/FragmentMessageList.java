/*
 * Shows the current user's messages in a pull-to-refresh sliding list: a to-do entry, pinned
 * unread modules, an optional anniversary banner, then the other unread modules. A refresh sends
 * message and mail requests, while the anniversary request is sent from init. Each outcome is
 * recorded in loadMessage, loadMail and loadAnniversary, and only when all three are non-zero and
 * the fragment is visible does a geneDatasThread read the database off the main thread. That
 * thread posts a code to hander, whose callback rebuilds topMessageItems and mMessageItems, pushes
 * the unread total to the parent and updates slideAdapter. Swipe delete and pin actions change the
 * database and then take the same thread-then-handler path, and a tap opens either the gesture
 * lock screen or the target activity.
 */
package com.dordator.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.Logic.AnniversaryLogic;
import com.dordator.android.Logic.GetMailInfoLogic;
import com.dordator.android.Logic.ImageDownloadLogic;
import com.dordator.android.Logic.MessagesLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragment;
import com.dordator.android.activity.GestureLockActivity;
import com.dordator.android.activity.HtmlViewActivity;
import com.dordator.android.activity.OAorMailListActivity;
import com.dordator.android.activity.ToDoToReadActivity;
import com.dordator.android.adapter.SlideAdapter;
import com.dordator.android.app.GlobalPamas;
import com.dordator.android.app.HuaXiaMOAApplication;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.model.AnniversaryEntity;
import com.dordator.android.model.GestureLockEntity;
import com.dordator.android.model.MessageReminder;
import com.dordator.android.model.response.MailInfoResult;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.MessageUtil;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.SlidingListView;
import com.dordator.android.view.SlidingViewItem;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息或邮件
 *
 */
public class FragmentMessageList extends BaseFragment implements
        SlidingListView.IXListViewListener, AdapterView.OnItemClickListener {
    public static final String TAG = "FragmentMessageList";
    private SlidingListView mListView;// 消息Item
    private Context mcontext;// 当前上下文
    private List<MessageReminder> mMessageItems = new ArrayList<MessageReminder>();// 未读列表
    /**
     * After recombinDatas this list always starts with the to-do entry, so the first data row is
     * always the to-do item.
     */
    private List<MessageReminder> topMessageItems = new ArrayList<MessageReminder>();// 置顶列表
    private Message todo;// 待办消息
    private List<UnreadMessage> unreadMSGTops;// 置顶消息
    private List<UnreadMessage> unreadMSGs;// 未读消息
    private int userID;// userID
    private MessageOperateDao msgDao;// 最新
    private UnreadMessageOperateDao unreadMSGDao;
    private GetMailInfoLogic mailLogic;// 邮件请求
    private MessagesLogic msgLogic;// 消息请求
    /**
     * Last status reported by onSlide; any non-zero value makes onItemClick close the open row
     * instead of opening an item.
     */
    private int slide_status;

    private SlideAdapter slideAdapter;

    /**
     * Order matters here: the DAOs and userID must be set before geneDatasThread starts, because
     * geneItems reads them on that thread.
     */
    private void init(View contentView) {
        this.unreadMSGDao = new UnreadMessageOperateDao(getActivity());
        this.msgDao = new MessageOperateDao(getActivity());
        userID = LoginInfo.getCurrentUserID(getActivity());
        mListView = (SlidingListView) contentView
                .findViewById(R.id.msgrm_SlidingListView);
        // Shows the last saved message push time as the list's refresh time; the key is suffixed
        // with userID so each account keeps its own time.
        mListView.setRefreshTime(Utils
                .convertDateString(getSaveStringData("msg_push_time" + userID,
                        "")));
        mListView.setPullLoadEnable(false);
        mListView.setEnableSliding(true);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        // Type 2 is TYPE_INIT_DATAS, the only handler branch that creates slideAdapter and
        // attaches its listeners; the other branches only call notifyDataChange on it.
        new geneDatasThread(2, "").start();
        // 开启自动刷新
        mListView.autoRefresh();
        getAnniversary();
    }


    /**
     * 自动点击刷新
     */
    public void autoRefresh() {
        mListView.autoRefresh();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.fragment_message_xlist, null);
        // mcontext is read later by recombinDatas to load string resources for the to-do row.
        mcontext = getActivity();
        init(contentView);
        return contentView;
    }

    private int[] module_on = null;

    /**
     * Reloads module_on from saved settings: a stored value of -1 turns the lock off, otherwise
     * the JSON under module_list_lock is parsed with Gson. If that setting is an empty string,
     * module_on keeps its previous value.
     */
    private void getGesturelock() {
        String s = getSaveStringData("gesturelock", "-1");
        if (s.equals("-1")) {
            //不显示手势密码
            module_on = null;
        } else {
            String module_list = getSaveStringData("module_list_lock", "");
            if (!module_list.equals("")) {
                GestureLockEntity gestureLockEntity = new Gson().fromJson(module_list, GestureLockEntity.class);
                module_on = gestureLockEntity.module_list;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Lock settings are reread on every resume, so a change takes effect before the next tap;
        // then the list refreshes.
        getGesturelock();
        mListView.autoRefresh();
    }

    /**
     * 生成数据项
     */
    private void geneItems() {
        // Runs on a geneDatasThread, so it only touches the database and fills fields; the lists
        // the adapter shows are built later in the handler callback by recombinDatas.
        try {
            // One-time cleanup guarded by the fix_redmine_1099 flag: among unread messages for
            // module 122 it keeps the first one returned and deletes the rest, so three rows leave
            // only index 0. The flag is saved even when nothing was deleted, but an exception
            // skips saving it, so the cleanup runs again next time.
            if (!getSaveBooleanData("fix_redmine_1099", false)) {
                //保存只有一条redmine数据
                List<UnreadMessage> redmineUnread = this.unreadMSGDao.queryAllUnreadMessage(122, userID, 0);
                if (redmineUnread != null) {
                    if (redmineUnread.size() > 1) {
                        for (int i = 0; i < redmineUnread.size(); i++) {
                            if (i != 0) {
                                UnreadMessage unread = redmineUnread.get(i);
                                this.unreadMSGDao.deleteUnreadMessage(unread);
                            }
                        }
                    }
                }
                saveData("fix_redmine_1099", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //默认置顶
        autoOnTop();
        // autoOnTop runs first, so its orderInTop updates are already stored when the three
        // queries below read the database.
        this.todo = this.msgDao.getToDoMessage(userID);
        this.unreadMSGTops = this.unreadMSGDao.getUnreadMessageNone(userID,
                true);
        this.unreadMSGs = this.unreadMSGDao.getUnreadMessageNone(userID, false);
    }

    /**
     * 自动置顶
     */
    private void autoOnTop() {
        // Pins company mail (module 1) and module 122 once each. Both flags are read once before
        // the loop, so every matching message in this pass gets orderInTop = 1. A flag is saved
        // only when a matching message exists, so a module with no message yet is pinned on a
        // later call.
        List<UnreadMessage> unreadMSGs = this.unreadMSGDao.getUnreadMessageNone(userID, false);

        boolean isOnTop = getSaveBooleanData("message_auto_ontop_1", false);
        boolean isOnTop_REDMINE = getSaveBooleanData("message_auto_ontop_122", false);
        //两者都已置顶过，不再执行置顶动作
        if (isOnTop && isOnTop_REDMINE) {
            return;
        }
        for (int j = 0; j < unreadMSGs.size(); j++) {
            UnreadMessage unread = unreadMSGs.get(j);
            if (unread.bizModuleID == 1) {//公司邮箱
                if (!isOnTop) {
                    unread.orderInTop = 1;
                    this.unreadMSGDao.updateUnreadMessage(unread);
                    saveData("message_auto_ontop_1", true);
                }
            }
            if (unread.bizModuleID == 122) {//redmine
                if (!isOnTop_REDMINE) {
                    unread.orderInTop = 1;
                    this.unreadMSGDao.updateUnreadMessage(unread);
                    saveData("message_auto_ontop_122", true);
                }
            }

        }
    }

    /**
     * 重组数据
     */
    public void recombinDatas() {
        // Rebuilds both display lists and unreadTotal from the fields filled by the last geneItems
        // pass. It clears and refills the same list objects that were passed to slideAdapter.
        unreadTotal = 0;
        topMessageItems.clear();
        mMessageItems.clear();

        // The to-do unread count is added to unreadTotal whether or not a to-do message exists.
        int unreadMsg = msgDao.getUnreadToDoCount(this.userID);
        unreadTotal += unreadMsg;
        if (this.todo == null) {
            MessageReminder meg = new MessageReminder();
            meg.content = mcontext.getString(R.string.ToDo_msgNull);
            meg.title = mcontext.getString(R.string.ToDo_msgNull);
            meg.moduleName = mcontext.getString(R.string.ToDoToRead_title);
            meg.orderInTop = 1;
            meg.todoType = 1;
            meg.updateTime = "";
            meg.sendTime = "";
            meg.count = 0;
            topMessageItems.add(meg);
        } else {
            MessageReminder meg = new MessageReminder();
            meg.bizModuleID = todo.biz_module_id;
            meg.content = todo.content;
            meg.gotoURL = todo.goto_url;
            meg.moduleIcon = todo.moduleIcon;
            meg.moduleName = mcontext.getString(R.string.ToDoToRead_title);
            meg.orderInTop = 1;
            meg.title = todo.title;
            meg.updateTime = todo.msg_time;
            meg.sendTime = todo.msg_time;
            meg.typeID = todo.typeID;
            meg.count = unreadMsg;
            meg.toUserID = todo.receiver_person_id;
            meg.todoType = todo.todo_type;
            topMessageItems.add(meg);
        }

        // Pinned rows: each UnreadMessage is copied field by field into a MessageReminder and then
        // sorted.
        List<MessageReminder> mlist = new ArrayList<MessageReminder>();
        for (int i = 0; i < this.unreadMSGTops.size(); i++) {
            MessageReminder meg = new MessageReminder();
            UnreadMessage unread = new UnreadMessage(getActivity());
            unread = unreadMSGTops.get(i);
            Log.log(TAG, "置顶区模块名=" + unread.getModuleName());
            meg.bizModuleID = unread.bizModuleID;
            meg.content = unread.content;
            meg.count = unread.count;
            meg.gotoURL = unread.gotoURL;
            meg.moduleIcon = unread.moduleIcon;
            meg.moduleName = unread.getModuleName();
            meg.orderInTop = unread.orderInTop;
            meg.title = unread.title;
            meg.updateTime = unread.updateTime;
            meg.sendTime = unread.sendTime;
            meg.typeID = unread.typeID;
            meg.toUserID = unread.toUserID;
            meg.todoType = unread.todoType;
            mlist.add(meg);
            // Messages of type 101 add at most 1 to unreadTotal however large their count; other
            // types add their full count. Example: to-do count 2, a type 101 row with count 5 and
            // a type 1 row with count 3 give 2 + 1 + 3 = 6.
            if (unread.typeID == 101) {
                unreadTotal += (unread.count > 0 ? 1 : 0);
            } else {
                unreadTotal += unread.count;
            }
        }
        //按照更新时间降序排序
        Comparator<MessageReminder> byTime =
                new Comparator<MessageReminder>() {
                    @Override
                    public int compare(MessageReminder o1, MessageReminder o2) {
                        // Negating a case-insensitive string comparison sorts by updateTime text
                        // in descending order. This is a text order, not a parsed date, and every
                        // sorted row needs a non-null updateTime.
                        return -o1.updateTime.compareToIgnoreCase(o2.updateTime);
                    }
                };
        Collections.sort(mlist, byTime);
        // The sorted pinned rows follow the to-do row, which is not sorted and stays first.
        topMessageItems.addAll(mlist);
        //周年信息
        if (anniversaryEntity != null) {
            if (anniversaryEntity.msg.equals("ok")) {
                MessageReminder meg = new MessageReminder();
                meg.gotoURL = anniversaryEntity.anniversaryurl2;
                meg.moduleIcon = anniversaryEntity.anniversaryurl1;
                meg.todoType = 9;
                topMessageItems.add(meg);
            }
        }
        mlist.clear();
        List<MessageReminder> mlists = new ArrayList<MessageReminder>();
        // Unpinned rows are built and counted the same way and sorted with the same comparator
        // into mMessageItems.
        for (int i = 0; i < this.unreadMSGs.size(); i++) {
            MessageReminder meg = new MessageReminder();
            UnreadMessage unread = new UnreadMessage(getActivity());
            unread = unreadMSGs.get(i);
            meg.bizModuleID = unread.bizModuleID;
            meg.content = unread.content;
            meg.count = unread.count;
            meg.gotoURL = unread.gotoURL;
            meg.moduleIcon = unread.moduleIcon;
            meg.moduleName = unread.getModuleName();
            meg.orderInTop = unread.orderInTop;
            meg.title = unread.title;
            meg.updateTime = unread.updateTime;
            meg.sendTime = unread.sendTime;
            meg.typeID = unread.typeID;
            meg.toUserID = unread.toUserID;
            meg.todoType = unread.todoType;
            mlists.add(meg);
            if (unread.typeID == 101) {
                unreadTotal += (unread.count > 0 ? 1 : 0);
            } else {
                unreadTotal += unread.count;
            }
        }
        //按照更新时间降序排序
        Collections.sort(mlists, byTime);
        mMessageItems.addAll(mlists);
        mlists.clear();
    }

    /**
     * 更新首页总数量
     */
    private void updateTitle() {
        // unreadTotal is pushed only when the parent is FragmentFirst; under any other parent the
        // count is not shown.
        if (getParentFragment() instanceof FragmentFirst) {
            ((FragmentFirst) getParentFragment()).updateTitle(unreadTotal);
        }
    }

    private void onLoad(String msg_push_time, boolean refreshsuccess) {
        // When the fragment is hidden nothing happens, so neither the header state nor the stop
        // timer runs.
        if (!isVisible()) return;
        if (refreshsuccess) {
            mListView.refreshSuccess();
        } else {
            //更新失败时，获取本地最新消息时间
            msg_push_time = Utils.convertDateString(getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME));
            mListView.refreshFailed();
        }
        mListView.setRefreshTime(msg_push_time);
        // FinishRefresh closes the header about a second later, so the success or failure state
        // stays visible in the meantime.
        new FinishRefresh().execute();
    }

    /**
     * @Description: 下拉刷新
     */
    @Override
    public synchronized void onRefresh() {
        Log.log("FragmentMessageList", "消息列表,回调刷新");
        // Only the message and mail flags are reset. loadAnniversary keeps the value set by
        // getAnniversary, so while that request is pending, refreshMessageResult waits for it as
        // well.
        loadMail = 0;
        loadMessage = 0;
        getMessages();
        getMailInfo();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onScrollListener(int scrollState) {

    }

    @Override
    public void onScrollListenerBottom() {

    }

    /**
     * Sleeps on a background thread, then calls stopRefresh in onPostExecute, which AsyncTask runs
     * on the main thread.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mListView.stopRefresh();
        }

    }

    /**
     * 刷新线程
     *
     */
    public class geneDatasThread extends Thread {
        private String time;
        private int type;

        /**
         * type is one of the TYPE_ codes and becomes the handler's msg.what; time is sent along
         * only for TYPE_REFRESH_UP.
         */
        public geneDatasThread(int type, String time) {
            this.type = type;
            this.time = time;
        }

        @Override
        public void run() {
            // The database work happens here, off the main thread; list and view changes are left
            // to the handler.
            geneItems();
            if (type == TYPE_REFRESH_UP) {
                // TYPE_REFRESH_UP carries time in obj because that handler branch calls
                // msg.obj.toString() and converts it for the header. The other types need no
                // payload.
                android.os.Message msg_obj = new android.os.Message();
                msg_obj.what = TYPE_REFRESH_UP;
                msg_obj.obj = time;
                hander.sendMessage(msg_obj);
            } else {
                hander.sendEmptyMessage(type);
            }
        }
    }

    /**
     * Handler codes; 2001 and 2002 come from the message save path in getMessages.
     */
    private static final int TYPE_REFRESH_UP = 1;
    private static final int TYPE_INIT_DATAS = 2;
    private static final int TYPE_DELETE = 4;
    private static final int TYPE_TOPSET = 5;
    private static final int TYPE_REFRESH_ERR = 6;
    /**
     * Request code used when GestureLockActivity is started. It is started through the parent
     * fragment, so the result goes to the parent.
     */
    public final int INTENT_LOCK_REQUESTCODE = 101;
    private int loadMessage = 0;// 0未加载、1加载成功、-1加载失败
    private int loadMail = 0;// 0未加载、1加载成功、-1加载失败
    private int loadAnniversary = 0;// 0未加载、1加载成功、-1加载失败


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // While a row is slid open or sliding, a tap only closes the open row and opens nothing.
        if (slide_status != 0) {
            if (mLastSlideViewWithStatusOn != null) {
                mLastSlideViewWithStatusOn.shrink();
            }
            return;
        }
        // Position 0 is the list header, so data rows start at 1.
        if (position == 0) {
            return;
        }
        Intent intent = new Intent();
        // Maps the list position to the two sections: with 3 top rows, positions 1 to 3 give top
        // indexes 0 to 2, and position 4 gives mMessageItems index 0.
        if (position <= topMessageItems.size()) {
            // The tapped row is kept in megReminder because intentActivity takes no arguments and
            // reads it from there.
            megReminder = topMessageItems.get(position - 1);
        } else {
            megReminder = mMessageItems.get(position - topMessageItems.size() - 1);
        }

        boolean needsLock = false;
        // The lock applies only when module IDs are configured and Utils.isTimeExceedM returns
        // false for the saved gesturelock_time with 10. An entry of -1 matches any to-do row;
        // other entries match bizModuleID.
        if (module_on != null && !Utils.isTimeExceedM(new BaseFragment().getSaveLongData("gesturelock_time", -1L), 10)) {
            for (int i : module_on) {
                if ((-1 == i && megReminder.todoType != 0) || megReminder.bizModuleID == i) {
                    //如果需要手势解锁的模块
                    needsLock = true;
                    break;
                }
            }
        }
        if (needsLock) {
            //带手势密码
            //跳入手势页，待解锁后，再进入相应页面
            intent.setClass(getActivity(), GestureLockActivity.class);
            intent.putExtra("gesturelock_sort", 104);
            getParentFragment().startActivityForResult(intent, INTENT_LOCK_REQUESTCODE);
        } else {
            intentActivity();
        }
    }

    public void intentActivity() {
        Intent intent = new Intent();
        if (megReminder.todoType != 0) {
            //todo_type!=0说明是孔雀待办
            boolean is_dev = Constants.isMoni;
            // When Constants.isMoni is set, the desktop check is skipped and the to-do screen
            // always opens.
            if (is_dev) {
                intent.setClass(getActivity(), ToDoToReadActivity.class);
                getParentFragment().startActivityForResult(intent, 1);
            } else {
                //先查询孔雀是否已经在手机桌面端
                boolean isPeacock = new DesktopDao(getActivity()).queryDeskPeacock();

                // If DesktopDao reports the entry as present on the desktop, a confirm dialog is
                // shown instead of opening the to-do screen.
                if (isPeacock) {
                    //已经存在桌面
                    showConfirmDialog("", getActivity().getString(R.string.text_to_peacock));
                } else {
                    intent.setClass(getActivity(), ToDoToReadActivity.class);
                    getParentFragment().startActivityForResult(intent, 1);
                }
            }

        } else {
            switch (megReminder.typeID) {
                case 1:
                    intent.setClass(getActivity(), HtmlViewActivity.class);
                    intent.putExtra("moduleName", megReminder.moduleName);
                    intent.putExtra("bizModuleID", megReminder.bizModuleID);
                    intent.putExtra("gotoURL", megReminder.gotoURL);
                    intent.putExtra("todo_intent_flag", 4);
                    getParentFragment().startActivityForResult(intent, 2);
                    break;
                case 101:
                    intent.setClass(getActivity(), HtmlViewActivity.class);
                    intent.putExtra("moduleName", megReminder.moduleName);
                    intent.putExtra("bizModuleID", megReminder.bizModuleID);
                    intent.putExtra("typeID", megReminder.typeID);
                    intent.putExtra("todoType", megReminder.todoType);
                    intent.putExtra("toUserID", megReminder.toUserID);
                    intent.putExtra("gotoURL", megReminder.gotoURL);
                    intent.putExtra("todo_intent_flag", 4);
                    getParentFragment().startActivityForResult(intent, 2);
                    break;
                default:
                    // Any other type opens the list screen for that module and user.
                    intent.setClass(getActivity(), OAorMailListActivity.class);
                    intent.putExtra("typeID", megReminder.typeID);
                    intent.putExtra("bizModuleID", megReminder.bizModuleID);
                    intent.putExtra("moduleName", megReminder.moduleName);
                    intent.putExtra("toUserID", megReminder.toUserID);
                    getParentFragment().startActivityForResult(intent, 1);
                    break;
            }
        }
    }

    /**
     * 获取 message消息
     */
    public void getMessages() {
        // The success callback passes the result to MessageUtil.saveMessage together with hander
        // and the codes 2001 and 2002. loadMessage and the saved push time are therefore set in
        // the handler, not here.
        msgLogic = new MessagesLogic() {
            @Override
            public void updateUIBySucess(MessagesResult Result) {
                Log.log(TAG, "消息列表, 刷新成功" + Result.time);
                MessageUtil.saveMessage(getActivity(), Result, hander, 2001, 2002);

            }

            @Override
            public void updateUIByError(RequestBaseResult Result) {
                // On error 2002 is posted, so loadMessage becomes -1 and the refresh can still
                // finish.
                hander.sendEmptyMessage(2002);
                dealErrorMsg("", Result, false);
            }
        };
        // Requests messages since this user's last saved push time, or since
        // GlobalPamas.MESSAGE_TIME when no time is saved.
        String lastTime = getSaveStringData("msg_push_time" + userID, GlobalPamas.MESSAGE_TIME);
        msgLogic.byDate(lastTime);
    }


    /**
     * 获取 mail消息
     */
    public void getMailInfo() {
        // Mail results are not shown by this code; only the outcome is recorded in loadMail before
        // checking whether the refresh can finish.
        mailLogic = new GetMailInfoLogic() {
            @Override
            public void updateUIBySucess(MailInfoResult Result) {
                loadMail = 1;
                refreshMessageResult(null);
            }

            @Override
            public void updateUIByError(RequestBaseResult Result) {
                loadMail = -1;
                refreshMessageResult(null);
            }

        };
        mailLogic.get(getActivity(), userID);
    }

    /**
     * 获取公司周年信息
     */

    private AnniversaryEntity anniversaryEntity = null;

    /**
     * Sets loadAnniversary to 1 or -1 and always ends in refreshMessageResult, so a refresh
     * waiting on it can go ahead. During rush hour no request is made and the load is marked
     * failed at once.
     */
    public void getAnniversary() {
        //繁忙时段，不进行广告推送信息
        if (HuaXiaMOAApplication.applicationContext.getAppConfigRuntimeData().inRushHour()) {
            loadAnniversary = -1;
            refreshMessageResult(null);
            return;
        }
        new AnniversaryLogic() {

            @Override
            public void updateUIByError(RequestBaseResult Result) {
                loadAnniversary = -1;
                refreshMessageResult(null);
            }

            @Override
            public void updateUIBySucess(String Result) {
                try {
                    // anniversaryEntity is kept for recombinDatas, which adds the banner row when
                    // msg is ok. A response that fails to parse or has no msg throws, and the
                    // catch marks the load failed.
                    anniversaryEntity = new Gson()
                            .fromJson(Result, AnniversaryEntity.class);

                    if (anniversaryEntity.msg.equals("ok")) {
                        // The image file name is the MD5 of the image URL under Constants.AD_PHOT,
                        // so the same URL always maps to the same file.
                        String s = Utils.encryptByMD5(anniversaryEntity.anniversaryurl1);
                        //图片下载
                        int sucess = ImageUtils.downloadURLImage(Constants.AD_PHOT + s, anniversaryEntity.anniversaryurl1, true);
                        switch (sucess) {
                            case 0://失败
                                loadAnniversary = -1;
                                break;
                            case 1://成功
                                loadAnniversary = 1;
                                break;
                            case 2://已经下载过

                                loadAnniversary = 1;
                                break;
                            default:
                                break;
                        }
                        loadAnniversary = 1;
                    } else {
                        loadAnniversary = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadAnniversary = -1;
                }
                refreshMessageResult(null);

            }

        }.getAnniversary();
    }

    /**
     * 刷新页面
     *
     */
    private void refreshMessageResult(String lastTime) {
        // A null time becomes the current time from Utils.getCurrentTime2, because the
        // TYPE_REFRESH_UP handler branch needs a non-null value.
        if (lastTime == null) {
            lastTime = Utils.getCurrentTime2();
        }
        // Nothing is rebuilt until the message, mail and anniversary outcomes are all known and
        // the fragment is visible, so the callback that finishes last starts the rebuild. Example:
        // message 1 and anniversary 1, then mail fails with -1, and a TYPE_REFRESH_UP thread
        // starts.
        if (isVisible() && loadMessage != 0 && loadMail != 0 && loadAnniversary != 0) {
            new geneDatasThread(getRefreshType(), lastTime).start();
        }
    }

    /**
     * 获取当前消息类型
     *
     * @return
     */
    private int getRefreshType() {
        // The refresh is shown as failed only when both message and mail fail. One success is
        // enough for TYPE_REFRESH_UP, and the anniversary outcome plays no part.
        if (loadMessage == -1 && loadMail == -1) {
            return (TYPE_REFRESH_ERR);
        }
        return (TYPE_REFRESH_UP);
    }

    /**
     * Row last reported as slid open (status 2). It is closed when another row slides or when a
     * tap arrives while sliding.
     */
    private SlidingViewItem mLastSlideViewWithStatusOn;

    @Override
    public void onStop() {
        super.onStop();
        Log.log(TAG, "View隐藏");
        msgLogic.cancelRequestNewMessage();
        mailLogic.cancelRequestMail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels image downloads registered under the tag FragmentMessageList, which is the same
        // text as TAG.
        ImageDownloadLogic.cancelRequest("FragmentMessageList");
    }

    /**
     * 刷新数据
     */
    public Handler hander = new Handler(new Handler.Callback() {

        // Handler(Callback) binds to the looper of the thread that constructs the fragment, so
        // list and adapter changes happen there and not on geneDatasThread.
        @Override
        public boolean handleMessage(android.os.Message msg) {
            Log.log(TAG, "消息列表,线程执行完毕，回传刷新界面");
            Log.log(TAG, "消息列表,回传消息值" + msg.what + "==" + msg.obj);
            switch (msg.what) {
                // Every rebuild branch calls recombinDatas, then updateTitle, then updates the
                // adapter; only TYPE_REFRESH_UP and TYPE_REFRESH_ERR also close the pull header.
                case TYPE_REFRESH_UP: //刷新
                    recombinDatas();
                    updateTitle();
                    // slideAdapter is assigned only in the TYPE_INIT_DATAS branch, so this branch
                    // relies on that one having run first.
                    slideAdapter.notifyDataChange(
                            topMessageItems, mMessageItems
                    );
                    onLoad(Utils.convertDateString(msg.obj.toString()), true);
                    break;
                case TYPE_INIT_DATAS://初始化
                    recombinDatas();
                    updateTitle();
                    // The adapter receives the two list objects themselves, which recombinDatas
                    // clears and refills before each notifyDataChange.
                    slideAdapter = new SlideAdapter(
                            getActivity(),
                            topMessageItems, mMessageItems
                    );
                    mListView.setAdapter(slideAdapter);
                    slideAdapter.setOnItemDeleteListener(new onDeleteListen());
                    slideAdapter.setOnItemSetTopListener(new onSetTopListen());
                    slideAdapter.setOnSlideListener(new onSlideListener());
                    break;
                case TYPE_TOPSET: //置顶
                case TYPE_DELETE:
                    recombinDatas();
                    updateTitle();
                    slideAdapter.notifyDataChange(
                            topMessageItems, mMessageItems
                    );
                    break;
                case TYPE_REFRESH_ERR: //刷新
                    recombinDatas();
                    updateTitle();
                    slideAdapter.notifyDataChange(
                            topMessageItems, mMessageItems
                    );
                    onLoad("", false);
                    break;
                case 2001: //保存消息成功
                    loadMessage = 1;
                    // msg.obj is the new push time. Saving it makes the next getMessages call
                    // start from it, and it is passed on as the refresh time shown in the header.
                    saveData("msg_push_time" + userID, msg.obj.toString());
                    Log.log(TAG, "保存消息成功==" + msg.obj.toString());

                    refreshMessageResult(msg.obj.toString());
                    break;
                case 2002: //保存消息失败
                    loadMessage = -1;
                    refreshMessageResult(null);
                    break;
            }
            return true;
        }
    });

    private class onDeleteListen implements SlideAdapter.OnDeleteListener {

        @Override
        public void onDelete(View v, int position, MessageReminder meg) {
            // Positions here have no header offset: a position below the top section size indexes
            // topMessageItems, and the rest index mMessageItems.
            MessageReminder reminder = null;
            if (position < topMessageItems.size()) {
                reminder = topMessageItems.get(position);
            } else {
                reminder = mMessageItems.get(position - topMessageItems.size());
            }
            try {
                unreadMSGDao.deleteUnreadMessage(reminder.bizModuleID,
                        reminder.toUserID, reminder.todoType);
                msgDao.deleteMessage(reminder.bizModuleID, reminder.toUserID);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            new geneDatasThread(TYPE_DELETE, "").start();
        }

    }

    public class onSetTopListen implements SlideAdapter.OnSetTopListener {
        @Override
        public void onTop(View v, int position, MessageReminder meg) {
            MessageReminder reminder = null;
            if (position < topMessageItems.size()) {
                reminder = topMessageItems.get(position);
            } else {
                reminder = mMessageItems.get(position - topMessageItems.size());
            }
            UnreadMessage unread = null;
            try {
                unread = unreadMSGDao.queryUnreadMessage(reminder.bizModuleID,
                        reminder.toUserID, reminder.todoType);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // updateTime is reset to the current time, which is the key both sections are sorted
            // by. If no row matches, a toast is shown, and the list is still rebuilt.
            if (unread != null) {
                unread.orderInTop = 1;// 置顶
                unread.updateTime = Utils.getCurrentTime();
                unreadMSGDao.updateUnreadMessage(unread);
            } else {
                Toast.makeText(getActivity(), getString(R.string.text_Stick_failed), Toast.LENGTH_SHORT).show();
            }
            new geneDatasThread(TYPE_TOPSET, "").start();
        }

        @Override
        public void onUnTop(View v, int position, MessageReminder meg) {
            MessageReminder reminder = null;
            if (position < topMessageItems.size()) {
                reminder = topMessageItems.get(position);
            } else {
                reminder = mMessageItems.get(position - topMessageItems.size());
            }
            UnreadMessage unread = null;
            try {
                unread = unreadMSGDao.queryUnreadMessage(reminder.bizModuleID,
                        reminder.toUserID, reminder.todoType);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Unpinning works like onTop, but sets orderInTop to 0.
            if (unread != null) {
                unread.orderInTop = 0;// 取消置顶
                unread.updateTime = Utils.getCurrentTime();
                unreadMSGDao.updateUnreadMessage(unread);
            } else {
                Toast.makeText(getActivity(), getString(R.string.text_unStick_failed), Toast.LENGTH_SHORT).show();
            }
            new geneDatasThread(TYPE_TOPSET, "").start();
        }
    }

    private class onSlideListener implements SlidingViewItem.OnSlideListener {

        @Override
        public void onSlide(View view, int status) {
            // Only one row stays open, because sliding a different row closes the previous one.
            // Every status is stored in slide_status, and status 2 also records the view as the
            // open row.
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }
            slide_status = status;
            // 2: 滑开状态
            if (status == 2) {
                mLastSlideViewWithStatusOn = (SlidingViewItem) view;
            }
        }

    }


    /**
     * Row chosen by the last tap; intentActivity reads it.
     */
    public MessageReminder megReminder = new MessageReminder();
    /**
     * Sum of unread counts computed by recombinDatas and passed to the parent through updateTitle.
     */
    private int unreadTotal = 0;
}
