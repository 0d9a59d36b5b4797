package com.mirero.ecloud.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
import com.mirero.ecloud.communication.protocol.outgoing.Out0047;
import com.mirero.ecloud.communication.protocol.outgoing.Out0051;
import com.mirero.ecloud.communication.protocol.outgoing.Out0057;
import com.mirero.ecloud.communication.protocol.outgoing.Out0061;
import com.mirero.ecloud.communication.protocol.outgoing.Out0069;
import com.mirero.ecloud.communication.protocol.outgoing.Out0073;
import com.mirero.ecloud.communication.protocol.outgoing.Out0081;
import com.mirero.ecloud.communication.protocol.outgoing.Out0083;
import com.mirero.ecloud.communication.protocol.outgoing.Out0089;
import com.mirero.ecloud.communication.protocol.outgoing.Out0097;
import com.mirero.ecloud.communication.protocol.outgoing.Out0102;
import com.mirero.ecloud.communication.protocol.outgoing.Out0109;
import com.mirero.ecloud.communication.protocol.outgoing.Out0113;
import com.mirero.ecloud.communication.protocol.outgoing.Out0177;
import com.mirero.ecloud.communication.protocol.outgoing.Out0186;
import com.mirero.ecloud.communication.protocol.outgoing.Out0193;
import com.mirero.ecloud.communication.protocol.outgoing.Out0208;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.model.DeptTree;
import com.mirero.ecloud.service.aidl.ChatSysModel;
import com.mirero.ecloud.service.aidl.IChatMessageCallback;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.store.BroadcastDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.utils.DBLog;
import com.mirero.ecloud.utils.EmoticonRegexp;
import com.mirero.ecloud.utils.Utils;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service that sends messages, receipts and group or schedule requests through the messenger,
 * updates special-org visibility, shows notifications and forwards callbacks to the
 * registered listeners.
 */
@SuppressLint("UseSparseArrays")
public class CommunicationService extends Service {
    private ECloudApp app;
    public SharedPreferences mPrefs;
    private NotificationManager mNotiManager;
    public RemoteCallbackList<IConversationCallback> conversationCallback = new RemoteCallbackList<>();
    public RemoteCallbackList<IChatMessageCallback> chatMessageCallback = new RemoteCallbackList<>();
    private long notificationTime = 0L;
    public int userid;
    private LinkedHashMap<Long, Out0061> out0061Queue; // private消息队列
    private Out0061 out0061;
    public String currentChatId;
    private int companyid;
    public LinkedHashMap<Long, Out0069> out0069Queue;
    public ECloudMessenger messenger;
    private Bitmap largeIcon;
    private Vector<OutgoingMessage> contactUpdateQueue ; //组织架构和用户同步队列
    private int lclutimestamp = 0;
    private int lcldtimestamp = 0;
    private int lcldutimestamp = 0;
    private OrganizationDAO orgDao;
    /**
     *  发送文件消息并要求回执
     * @param retrytime
     * @param chatid 为groupid或receiver, 或public receiver
     * @param msgid
     * @param msgtype
     * @param content
     * @param userid
     * @param chattype 0 为单聊, 7 为服务号, 其他为群聊
     * @param filename
     * @param downurl
     * @param filesize
     * @param mesfrom
     * @param flag
     * @param messageFrom 服务号消息的接收者
     */
    public void sendFileMessageWithReceipt(int retrytime, String chatid, long msgid, int msgtype, String content, int userid, int chattype, String filename, String downurl, int filesize, int mesfrom, int flag, int messageFrom) {
        String showcontent = content;
        // Chat type 7 sends to a service account. chatid must be numeric for Long.valueOf,
        // messageFrom becomes the receiver, and currentChatId is left unchanged.
        if (chattype == 7) {
            // this.userid is the logged-in user; the userid parameter is passed separately and
            // also goes to listeners.
            out0061 = new Out0061(this.userid, msgid, msgtype, content, userid, 0, retrytime, mesfrom, flag, Long.valueOf(chatid));
            out0061.setReceiver(messageFrom);
        } else {
            currentChatId = chatid;
            out0061 = new Out0061(this.userid, msgid, msgtype, content, userid, chattype, retrytime, mesfrom, flag, 0);
            if (chattype != 0) {
                out0061.setGroupID(currentChatId);
                // Group chats show the sender name before the content, as "name:content".
                showcontent = app.getLoginInfo().getUsername() + ":" + content;
            } else {
                // One-to-one chats need a numeric chatid; parseInt throws otherwise.
                out0061.setReceiver(Integer.parseInt(chatid));
            }
        }
        out0061.setFilename(filename);
        out0061.setUrl(downurl);
        out0061.setFilesize(filesize);
        // The message is queued under msgid before the messenger check, so it stays queued even
        // when nothing is sent. A repeated msgid replaces the earlier entry.
        out0061Queue.put(msgid, out0061);
        if (messenger == null) {
            return;
        }
        messenger.send(out0061);
        // Every beginBroadcast must be matched by finishBroadcast. A RemoteException from one
        // listener is caught so the others are still notified.
        final int count = conversationCallback.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                conversationCallback.getBroadcastItem(i).onChatArrived(chatid, showcontent, userid, msgtype, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        conversationCallback.finishBroadcast();
    }
    /**
     * 发送消息收取回执
     * @param userid
     * @param msgid
     * @param messageFrom
     * @param fromSource
     */
    public void sendReceipt(int userid, long msgid, int messageFrom, int fromSource) {
        Out0073 out = new Out0073(this.userid, userid, msgid, messageFrom, fromSource);
        if (messenger == null) {
            return;
        }
        messenger.send(out);
    }
    /**
     * 消息同步回执
     * @param fromid
     * @param msgids
     */
    public void sendSyncRead(int fromid, List<ChatSysModel> msgids) {
        Out0186 out = new Out0186(fromid, msgids);
        if (messenger == null) {
            return;
        }
        messenger.send(out);
    }
    /**
     * 更新群组推送标志
     * @param version
     * @param groupId
     * @param flag
     */
    public void groupPushFlag(int version, String groupId, int flag) {
        Out0113 out = new Out0113(version, groupId, flag);
        if (messenger == null) {
            return;
        }
        messenger.send(out);
    }
    public void createChatGroup(String chatid, String groupname, int[] membersid) throws RemoteException {
        for (int i = 0; i < membersid.length; i++) {
            System.out.println("1000添加人员测试=>chatid:" + chatid + " groupname:" + groupname + " membersid:" + membersid[i]);
        }
        // Server time is estimated as the server's clock, taken as seconds and scaled to ms, plus
        // the ms elapsed on the monotonic clock since that value was captured, so changing the
        // device clock does not shift it. Example: server 1,000,000 s, elapsedRealtime now 5,500
        // ms against 2,000 ms at capture, gives 1,000,003,500 ms, sent as 1,000,003 s.
        long currentserverTime = ECloudApp.i().getServerCurrentTime() * 1000l + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        // Truncates to whole seconds and casts to int, which is only valid while the value stays
        // below 2^31 - 1 seconds.
        int timestamp = (int) (currentserverTime / 1000);
        Out0047 out = new Out0047(userid, chatid, groupname, timestamp, membersid);
        messenger.send(out);
    }
    /**
     * 群组修改组名
     * @param groupid
     * @param groupname
     */
    public void updateChatGroup(String groupid, String groupname) {
        long currentserverTime = ECloudApp.i().getServerCurrentTime() * 1000l + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        int timestamp = (int) (currentserverTime / 1000);
        Out0051 out = new Out0051(userid, groupid, groupname, timestamp);
        messenger.send(out);
    }
    /**
     * 群组添加人员和删除人员
     * @param groupid
     * @param type
     * @param membersid
     */
    public void editChatGroupMember(String groupid, int type, int[] membersid) throws RemoteException {
        long currentserverTime = ECloudApp.i().getServerCurrentTime() * 1000l + (SystemClock.elapsedRealtime() - ECloudApp.i().getElapsedRealtime());
        int timestamp = (int) (currentserverTime / 1000);
        Out0057 out = new Out0057(userid, groupid, type, timestamp, membersid);
        messenger.send(out);
    }
    /**
     * 退出群组
     * @param groupid
     */
    public void quitGroup(String groupid) {
        Out0089 out = new Out0089(userid, groupid);
        messenger.send(out);
    }
    public void publishSchedule(int userid, String title, String pcontent, String stime, String etime, int delay, int on, int isremind, int scope, int[] userids) {
        Out0102 out = new Out0102(userid, title, pcontent, stime, etime, delay, on, isremind, scope, userids);
        messenger.send(out);
    }
    public void deleteSchedule(int userid, String title, String pcontent) {
        Out0109 out = new Out0109(userid, title, pcontent);
        messenger.send(out);
    }
    public void sendPlatformMsg(String reply, int puserid) {
        String eventType = "upMessage";
        Out0097 out = new Out0097(1, app.getLoginInfo().getUsercode(), puserid, reply, eventType);
        messenger.send(out);
    }
    public void sendBroadcastMessage(int userid, int version, int messagetype, int sendtype, long sendtime, String otherids) {
        BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
        List<String> msgList = broadcastDAO.getBroadcastSendQueueList(sendtime, userid);
        // Each queued item is JSON holding "msgid" and the receiver array "arr". It is sent as its
        // own Out0069 keyed by msgid, and a malformed item is logged and skipped without stopping
        // the rest.
        for (String item:msgList) {
            try {
                JSONObject obj = new JSONObject(item);
                long timestamp = obj.getLong("msgid");
                JSONArray receivers = (JSONArray) obj.get("arr");
                Out0069 out = new Out0069(userid, receivers, receivers.length(), timestamp, version, messagetype, sendtype, sendtime, otherids);
                out0069Queue.put(timestamp, out);
                messenger.send(out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    public void sendBroadcastFileMessage(int userid, int version, int messagetype, int sendtype, long sendtime, String otherids, String filename, String downurl, int filesize) {
        BroadcastDAO broadcastDAO = BroadcastDAO.getInstance();
        List<String> msgList = broadcastDAO.getBroadcastSendQueueList(sendtime, userid);
        for (String item:msgList) {
            try {
                JSONObject obj = new JSONObject(item);
                long timestamp = obj.getLong("msgid");
                JSONArray receivers = (JSONArray) obj.get("arr");
                Out0069 out = new Out0069(userid, receivers, receivers.length(), timestamp, version, messagetype, sendtype, sendtime, otherids);
                // Same as the plain broadcast, with the file size, name and URL attached to every
                // Out0069.
                out.setFileValue(filesize, filename, downurl);
                out0069Queue.put(timestamp, out);
                messenger.send(out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 更新特殊组织的隐藏设置
     * @param objectType 0：user, 1:department
     */
    private void updateSpecialOrg(int objectType,int objectID,int hideType) {
        OrganizationDAO dao = OrganizationDAO.getInstance();
        // objectType 0 updates a user's hide type and online membership, 1 updates a department's
        // show flag, and any other value does nothing.
        if (objectType == 0) {
            dao.updateDeptUserHideType(objectID, hideType);
            int[] deptids = orgDao.getUserDeptNoHide(objectID);
            // hideType 0 removes the user from the special list. Any other value only updates
            // users already in it and never adds new ones.
            if(hideType == 0) {
                if (app.getSpecialUserList().containsKey(objectID)) {
                    app.getSpecialUserList().remove(Integer.valueOf(objectID));
                }
            }else {
                if (app.getSpecialUserList().containsKey(objectID)) {
                    app.getSpecialUserList().put(objectID,hideType);
                }
            }
            // Hidden users are taken out of the online sets of their departments. Otherwise they
            // are added back only when their status is 1 or 2.
            if (app.isAllHidden(hideType) || app.isStatusHidden(hideType)) {
                for (int deptid : deptids) {
                    if (app.getDeptTreeMap().containsKey(deptid)) {
                        DeptTree item = (DeptTree) app.getDeptTreeMap().get(deptid);
                        item.getOnlineuser().remove(objectID);
                    }
                }
            }else{
                int status = app.getUserOnLineType(objectID);
                for (int deptid : deptids) {
                    // 1 在线, 2 忙碌
                    if (status == 1 || status == 2) {
                        if (app.getDeptTreeMap().containsKey(deptid)) {
                            DeptTree item = (DeptTree) app.getDeptTreeMap().get(deptid);
                            item.getOnlineuser().add(objectID);
                        }
                    }
                }
            }
        } else if(objectType == 1){
            dao.updateDeptIsShow(objectID, hideType);
        }
    }
    public void onReceiveOfflineFinish() {
        int time = lcldtimestamp;
    }
    /**
     * setChannelId needs API 26. The channel "dordator.hx" must exist for the notification to show
     * there.
     */
    @RequiresApi(api = 26)
    public void showNotification(PendingIntent pt, String tickerText, String title, String text) {

        int status = app.getUserLogintype(userid);

        int flag = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;

        tickerText = EmoticonRegexp.findNotifictionEmoticon(tickerText.replace("@\"recall msg\"", "[撤回一条消息]"));
        // Robot responses skip HTML escaping; only the "[/wx]，" marker is stripped before emoticon
        // conversion.
        if (text.contains("robotResponse")) {
            if (text.contains("[/wx]，")) {
                text = text.replace("[/wx]，", "");
            }
            text = EmoticonRegexp.findNotifictionEmoticon(text);
        }else {
            // "&" is escaped first so the entities added later are not escaped again. "\r\n" is
            // replaced before "\r" and "\n" so that "a\r\nb" becomes "a<br>b" and not
            // "a<br><br>b".
            text = text.replace("&", "&amp;").replace(" ", "&nbsp;").replace("&nbsp;", " ").replace("@\"recall msg\"", "[撤回一条消息]").replace("<", "&lt;").replace(">", "&gt;").replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>");
            text = EmoticonRegexp.findNotifictionEmoticon(text);
        }

        boolean bTimeSame = false;
        // bTimeSame is true only when more than 2000 ms have passed since the last sound or
        // vibration, so these alerts fire at most once every 2 seconds. notificationTime advances
        // only when one of them is actually used.
        if (System.currentTimeMillis() - notificationTime > 2000) {
            bTimeSame = true;
        }
        // Both alert preferences default to on when they are unset.
        boolean bplayByTang = mPrefs.getBoolean("playbytang", true);
        boolean bplayByShake = mPrefs.getBoolean("playbyshake", true);
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int audioMode = audioService.getRingerMode();
        // In the background a full notification is posted. In the foreground only sound and
        // vibration play, through a bare Notification with no content.
        boolean istop = Utils.isRunningForeground(this);
        // 判断为静音模式时，使用默认模式并使用闪灯
        if (!istop) {
            if(largeIcon == null){
                // The large icon is decoded once and reused for later notifications.
                largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notificatioin);
            }
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext())
                .setContentIntent(pt)
                .setTicker(tickerText)
                .setSmallIcon(R.drawable.ic_notificatioin)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(largeIcon)
                .setWhen(System.currentTimeMillis())
                .setChannelId("dordator.hx");
        int defaults = Notification.DEFAULT_LIGHTS;
        // In silent ringer mode, or when the login type is 3, only the lights default is kept: no
        // sound and no vibration.
        if (audioMode != AudioManager.RINGER_MODE_SILENT && status != 3) {
            // 播放声音设置
            if (bplayByTang && (audioMode == AudioManager.RINGER_MODE_NORMAL) && bTimeSame) {
                notificationTime = System.currentTimeMillis();
            } else {
                // Clearing the sound bit leaves lights only, so sound needs the preference on,
                // normal ringer mode and the 2 s gap.
                flag &= ~ Notification.DEFAULT_SOUND;
            }
            // 播放震动设置
            if (bplayByShake && bTimeSame) {
                // Pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 100 ms.
                builder.setVibrate(new long[] { 0, 100, 200, 100 });
                notificationTime = System.currentTimeMillis();
            }

            defaults = flag;
        }
        builder.setDefaults(defaults);

        // Every notification shares the id R.string.app_name, so only one is shown at a time.
        // Cancelling first posts the new one fresh instead of updating it in place.
        mNotiManager.cancel(R.string.app_name);
            builder.setAutoCancel(true);
            builder.setOngoing(true);
            mNotiManager.notify(R.string.app_name, builder.build());
        }else{
            // In the foreground, silent mode or login type 3 suppresses the alert completely.
            if (audioMode == AudioManager.RINGER_MODE_SILENT || status == 3)
                return;
            if (bplayByTang || bplayByShake) {
                Notification mN = new Notification();
                // 播放声音设置
                if (bplayByTang && (audioMode == AudioManager.RINGER_MODE_NORMAL) && bTimeSame) {
                    notificationTime = System.currentTimeMillis();
                } else {
                    flag &= ~ Notification.DEFAULT_SOUND;
                }
                // 播放震动设置
                if (bplayByShake && bTimeSame) {
                    mN.vibrate = new long[] { 0, 100, 200, 100 };
                    notificationTime = System.currentTimeMillis();
                }
                try {
                    mN.defaults = flag;
                    mNotiManager.notify(R.string.app_name, mN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
    public void callChatMessageCallback(int operation, String arg1, int arg2, int arg3, long timestamp, int targetid, String groupName, int flag, int typing) {
        try {
            int len = chatMessageCallback.beginBroadcast();
            for (int i = 0; i < len; i++) {

                // operation selects the callback. Values outside 1 to 7 notify no listener but
                // still begin and finish the broadcast.
                if (operation == 1) {
                    chatMessageCallback.getBroadcastItem(i).onNewMessageArrive();
                } else if (operation == 2) {
                    Log.i("CommunicationService", "chatMessageCallback onMessageSent()开始");
                    chatMessageCallback.getBroadcastItem(i).onMessageSent(flag, typing);
                    Log.i("CommunicationService", "chatMessageCallback onMessageSent()结束");
                } else if (operation == 3) {
                    chatMessageCallback.getBroadcastItem(i).onMessageReceive(typing, arg1);
                } else if (operation == 4) {
                    chatMessageCallback.getBroadcastItem(i).onSendFail();
                    // The failure is written once for each registered listener.
                    DBLog.writeLoseMesage("CommunicationService: callChatMessageCallback 发送失败");
                } else if(operation == 5){
                    chatMessageCallback.getBroadcastItem(i).onGroupUpdate(arg1,groupName);
                }else if(operation == 6){
                    chatMessageCallback.getBroadcastItem(i).onGroupQuit(targetid);
                }else if(operation ==7){
                    chatMessageCallback.getBroadcastItem(i).onMessageReadNotice(arg2,arg3,timestamp);
                }
            }
            chatMessageCallback.finishBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void checkTime() {
        if (messenger != null) {
            Out0083 out0083 = new Out0083();
            messenger.send(out0083);
        } else {
            DBLog.writeLoseMesage("CommunicationService checkTime() messenger == null");
        }
    }

    public void refreshContacts() {
        // Without an organization DAO nothing is reset.
        if(OrganizationDAO.getInstance() == null){
            return;
        }
        // Zeroing the three local timestamps makes the next contact sync start from scratch.
        lcldtimestamp = 0;
        lcldutimestamp = 0;
        lclutimestamp = 0;
        // The hide-department update is requested only when no contact or organization sync is
        // queued.
        if(contactUpdateQueue == null || contactUpdateQueue.size() <= 0) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("hideDeptUpdateTime", 0);
            // commit() writes synchronously, so the stored 0 is in place before the request is
            // made.
            editor.commit();
            requestHideDeptUpdate();
        }
    }
    public void RoamDataEdit(int f, int utime, int[] data) {
        if (messenger != null) {
            Out0177 out = new Out0177(userid, companyid, f, utime, data);
            messenger.send(out);
        }
    }
    public void updateSuperGroup() {
        if (messenger != null) {
            // The super-group collections are cleared before the request so replies fill empty
            // collections. Without a messenger nothing is cleared or sent.
            app.isSuperRequsted = true;
            app.superGroupList.clear();
            app.superGroupSize.clear();
            app.superGroupReceivedSize.clear();
            Out0081 out = new Out0081(ECloudApp.i().getLoginInfo().getUserid(), 0);
            messenger.send(out);
        }
    }
    /**
     * 通知服务器全量更新完成
     * @param type
     * @param companyId
     */
    public void entireUpdateDone(int type,int companyId){
        Out0193 out = new Out0193(type,companyId);
        messenger.send(out);
    }
    /**
     * 修改收藏消息通知服务器
     */
    public void collectionModNotice(String message, int msg_type, int updatetype, int id, int serder ,
            String groupid, long msg_id, int sendtime, int filelen,String fileName,String fileurl,int user,long[] ids){
        ChatFavoriteModel model = new ChatFavoriteModel();
        model.setMessage(message);
        model.setMsg_type(msg_type);
        model.setUpdatetype(updatetype);
        model.setId(id);
        // The update time is in seconds, cast to int.
        model.setUpdatetime((int)(System.currentTimeMillis()/1000));
        model.setSerder(serder);
        // A null or empty groupid marks the favorite as not a group message.
        if(groupid == null || groupid.equals("")){
            model.setIsgroup(0);
        }else{
            model.setIsgroup(1);
        }
        model.setGroupid(groupid);
        model.setMsg_id(msg_id);
        model.setSendtime(sendtime+"");
        // The size is the character count of message, and a null message throws here.
        model.setMsg_size(message.length());
        model.setFilelen(filelen+"");
        model.setFileName(fileName);
        model.setFileurl(fileurl);
        Out0208 out = new Out0208(companyid, ECloudApp.i().getLoginInfo().getUserid() , user , model ,ids);
        // The model and packet are built even when there is no messenger to send them.
        if (messenger == null) {
            return;
        }
        messenger.send(out);
    }

    private void loadDeptMap() {}

}
