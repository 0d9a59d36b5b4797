/*
 * Binds to CommunicationService, registers a group-chat callback, then asks the service to create
 * the chat group of the schedule named by the "schedule_id" extra and opens ChatActivity for it.
 * Control runs from onCreate to onServiceConnected to startOpenChat, which starts an
 * UpdateChatTimeOutThread. That thread calls createChatGroup and waits up to 15 seconds for a
 * result that mCallback hands it through notifyReuslt. The thread reports success, failure or
 * timeout to handler, which shows a toast where needed and closes the activity. onDestroy
 * unregisters the callback and unbinds.
 */
package com.mirero.ecloud.schedule.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IGroupChatCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.ScheduleDAO;

import java.util.Vector;

/**
 * 打开群聊中间页
 */
public class CreatGroupDialog extends BaseActivity {
    public static final String TAG = "CreatGroupDialog";

    /**
     * Read from the launching Intent in onCreate and used by startOpenChat to load the schedule
     * and its member ids.
     */
    private String scheduleId;

    /**
     * Loaded by startOpenChat. Its chat id is both the group id sent to the service and the id
     * matched in onGroupCreated, so it must be set before any creation result arrives.
     */
    private ScheduleModel scheduleModel;

    /**
     * Created in startOpenChat. mCallback passes results to it, so the callback relies on it
     * already existing.
     */
    private UpdateChatTimeOutThread chatTimeOutThread;

    private ScheduleDAO scheduleDAO;

    /**
     * Null until onServiceConnected runs, which is why onDestroy checks it: the activity can be
     * destroyed before the binding completes.
     */
    private ICommunicationService iCommunicationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creat_group_dialog);
        Intent intent = new Intent(CreatGroupDialog.this, CommunicationService.class);
        // Binding is asynchronous. onServiceConnected runs later on the main thread, after
        // onCreate returns, so scheduleId from the next line is already set when startOpenChat
        // reads it.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        scheduleId = getIntent().getStringExtra("schedule_id");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (iCommunicationService != null) {
                // Unregisters before unbinding so the service stops calling mCallback for this
                // activity.
                iCommunicationService.unregisterGroupChat(mCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        unbindService(mServiceConnection);

    }

    /**
     * 创建群组，并等待结果后跳转到聊天窗口
     */
    private void startOpenChat() {
        scheduleDAO = ScheduleDAO.getInstance();
        scheduleModel = scheduleDAO.queryScheduleByID(scheduleId, userid);
        int[] memberid = scheduleDAO.getMemberid(scheduleId);
        // The schedule's chat id doubles as the id of the group to create, and its title as the
        // group subject.
        chatTimeOutThread = new UpdateChatTimeOutThread(scheduleModel.getChatid(), scheduleModel.getTitle(), memberid);
        // The remote call and the 15-second wait run on this thread, so neither blocks the main
        // thread.
        chatTimeOutThread.start();
    }

    private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {
        public void onGroupMemberEdit(int result, String groupId) throws RemoteException {

        }

        public void onGroupCreated(int result, String groupId) throws RemoteException {
            // Result codes 0 and 10 both count as success here. Any other code is passed on as
            // result 1, which becomes the failure message.
            if (result == 0 || result == 10) {
                // A success for another group id passes nothing to the thread, so it keeps waiting
                // for its own result or the timeout.
                if (groupId.equals(scheduleModel.getChatid())) {
                    Intent intent = new Intent(CreatGroupDialog.this, ChatActivity.class);
                    intent.putExtra("subject", scheduleModel.getTitle());
                    intent.putExtra("chatid", scheduleModel.getChatid());
                    intent.putExtra("chattype", 1);
                    startActivity(intent);
                    ChatDAO.getInstance().updateChatSubject(scheduleModel.getTitle(), 0,
                            scheduleModel.getChatid(), userid);
                    // Result 0 makes run() post message 0, which only finishes this activity and
                    // leaves ChatActivity on top.
                    chatTimeOutThread.notifyReuslt(0);
                }
            } else {
                chatTimeOutThread.notifyReuslt(1);
            }
        }

    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            try {
                iCommunicationService.unregisterGroupChat(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            iCommunicationService = ICommunicationService.Stub
                    .asInterface(service);
            try {
                // The callback is registered before the group is requested, so a creation result
                // cannot arrive before a listener exists.
                iCommunicationService.registerGroupChat(mCallback);
                // 打开群聊
                startOpenChat();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    };

    private class UpdateChatTimeOutThread extends Thread {
        private String groupid;

        private String subject;

        private int[] memberid;

        /**
         * Queue of results guarded by its own monitor. notifyReuslt adds to it, and run() takes at
         * most one entry.
         */
        private Vector<Integer> notifier = new Vector<Integer>();

        public UpdateChatTimeOutThread(String groupid, String subject, int[] memberid) {
            this.groupid = groupid;
            this.subject = subject;
            this.memberid = memberid;
        }

        public void run() {
            try {
                // A failing remote call is only logged. The thread still waits, and if no result
                // arrives it reports a timeout.
                iCommunicationService.createChatGroup(groupid, subject, memberid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Results are queued in notifier, so a result delivered before wait() begins is not
            // lost; it is read without waiting. An empty queue after 15000 ms means timeout
            // (message 2). Otherwise result 0 maps to message 0 and anything else to message 1.
            synchronized (notifier) {
                try {
                    if (notifier.isEmpty()) {
                        notifier.wait(15000L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (notifier.isEmpty()) {
                    handler.sendEmptyMessage(2);
                } else {
                    int result = notifier.remove(0);
                    if (result == 0) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }

        /**
         * Called from mCallback. Because it adds and notifies under the same lock as run(), the
         * result is either seen by run()'s isEmpty check or wakes its wait.
         */
        public void notifyReuslt(int result) {
            synchronized (notifier) {
                notifier.add(result);
                notifier.notify();
            }
        }
    }

    /**
     * Created as an activity field on the main thread, so handleMessage runs there and may show
     * toasts and call finish.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                Toast.makeText(CreatGroupDialog.this, "网络超时!", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 1:
                Toast.makeText(CreatGroupDialog.this, "创建群组失败!", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 0:
                finish();
                break;
            default:
                break;
            }

        };
    };

    @Override
    protected String getTAG() {
        return TAG;
    }
}
