/*
 * Exposes CommunicationService to client processes through the ICommunicationService AIDL
 * interface by extending its generated Stub. Almost every method hands its arguments straight to
 * the one CommunicationService given to the constructor. Register and unregister methods add or
 * drop a client callback in one of the service's public callback fields. The remaining calls
 * (login, messaging, groups, schedules, roaming data, broadcasts) invoke the service method of the
 * same or a close name. No state is kept here beyond that service reference, and calls from other
 * processes arrive on binder threads rather than the service's main thread.
 */
package com.mirero.ecloud.service;

import android.os.RemoteException;

import com.mirero.ecloud.service.aidl.ChatSysModel;
import com.mirero.ecloud.service.aidl.IBroadcastMessageCallback;
import com.mirero.ecloud.service.aidl.IChatMessageCallback;
import com.mirero.ecloud.service.aidl.IChatYhbyMessageCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IContactUpdateCallback;
import com.mirero.ecloud.service.aidl.IContactViewCallback;
import com.mirero.ecloud.service.aidl.IConversationCallback;
import com.mirero.ecloud.service.aidl.IEditUserCallback;
import com.mirero.ecloud.service.aidl.IGroupChatCallback;
import com.mirero.ecloud.service.aidl.ILoginCallback;
import com.mirero.ecloud.service.aidl.IPlatformMessageCallback;
import com.mirero.ecloud.service.aidl.IPublicshSheduleCallback;
import com.mirero.ecloud.service.aidl.IQuitGroupCallback;
import com.mirero.ecloud.service.aidl.IRoamDataEditCallback;
import com.mirero.ecloud.service.aidl.IScheduleDeleteCallback;
import com.mirero.ecloud.service.aidl.IScheduleNoticeCallback;
import com.mirero.ecloud.service.aidl.IUpdateChatCallback;
import com.mirero.ecloud.service.aidl.IUserStatusCallback;
import com.mirero.ecloud.service.aidl.IYhwyChatMessageCallback;

import java.util.List;

public class CommunicationBinder extends ICommunicationService.Stub {
    /**
     * The single service every call delegates to; it is set in the constructor and never
     * reassigned in this class, and its callback fields are what the register and unregister
     * methods change.
     */
    private CommunicationService communicationService;

    public CommunicationBinder(CommunicationService communicationService) {
        this.communicationService = communicationService;
    }

    /**
     * Paired with unregisterLoginCallback below. Each register method in this class has such a
     * pair acting on the same service field, so a client must unregister through the matching
     * method.
     */
    public void registerLoginCallback(ILoginCallback loginCallback) throws RemoteException{
        communicationService.loginCallbacks.register(loginCallback);
    }

    public void unregisterLoginCallback(ILoginCallback loginCallback) throws RemoteException{
        communicationService.loginCallbacks.unregister(loginCallback);
    }

    /**
     * Returns whatever CommunicationService.login returns, so the boolean reaches the calling
     * process unchanged through the binder.
     */
    public boolean login(String userName, String password) throws RemoteException{
        return communicationService.login(userName, password);
    }

    public void registerContactUpdate(IContactUpdateCallback contactUpdate) throws RemoteException{
        communicationService.contactUpdateCallback.register(contactUpdate);
    }

    public void unregisterContactUpdate(IContactUpdateCallback contactUpdate) throws RemoteException{
        communicationService.contactUpdateCallback.unregister(contactUpdate);
    }

    /**
     * Void, so anything refreshContacts produces can reach the client only through one of the
     * registered callbacks, not through this call.
     */
    public void refreshContacts() throws RemoteException{
        communicationService.refreshContacts();
    }

    public boolean checkContactUpdate() throws RemoteException{
        return false;
    }

    public void updateContact() throws RemoteException{
    }

    /**
     * All ten arguments, including the deptIds array, pass through in the same order with no
     * checks here.
     */
    public void publishSchedule(int scheduleId, String tittle, String content, String startTime, String endTime,
                                int votetype, int userType, int scheduleType, int flag, int[] deptIds)
					throws RemoteException{
    	communicationService.publishSchedule(scheduleId, tittle, content,startTime, endTime, votetype, userType, scheduleType, flag, deptIds);
    }

    public void registerUserSetting(IEditUserCallback editUserInfo) throws RemoteException{
        communicationService.editUserInfoCallback.register(editUserInfo);
    }

    public void unregisterUserSetting(IEditUserCallback editUserInfo) throws RemoteException{
        communicationService.editUserInfoCallback.unregister(editUserInfo);
    }

    /**
     * Neither type nor value is checked in this class; any validation happens in the service.
     */
    public void editUserInfo(int type, String value) throws RemoteException {
        communicationService.editUserInfo(type, value);
    }

    public void registerConversation(IConversationCallback conversation) throws RemoteException{
        communicationService.conversationCallback.register(conversation);
    }

    public void unregisterConversation(IConversationCallback conversation) throws RemoteException{
        communicationService.conversationCallback.unregister(conversation);
    }

    public void registerContactView(IContactViewCallback contactView) throws RemoteException{
        communicationService.contactInfoCallback.register(contactView);
    }

    public void unregisterContactView(IContactViewCallback contactView) throws RemoteException{
        communicationService.contactInfoCallback.unregister(contactView);
    }

    /**
     * Void like most calls here; the requested contact data can only come back through a
     * registered callback.
     */
    public void getContactInfo(int type, int contactId) throws RemoteException{
        communicationService.getContactInfo(type, contactId);
    }

    /**
     * The int array is passed as received from the binder, so an empty or null array goes to the
     * service unchanged.
     */
    public void pullStatus(int type,int[] contactId) throws RemoteException{
        communicationService.pullStatus(type, contactId);
    }

    public void registerChatMessage(IChatMessageCallback chatMessage)  throws  RemoteException{
        communicationService.chatMessageCallback.register(chatMessage);
    }

    public void unregisterChatMessage(IChatMessageCallback chatMessage)  throws  RemoteException{
        communicationService.chatMessageCallback.unregister(chatMessage);
    }

    /**
     * Forwards chatId and type without checks; any state this sets is held by the service, not by
     * this binder.
     */
    public void setChatId(String chatId, int type)  throws  RemoteException{
        communicationService.setChatId(chatId, type);
    }

    public void registerUserStatus(IUserStatusCallback userStatus)  throws  RemoteException{
        communicationService.userStatusCallback.register(userStatus);
    }

    public void unregisterUserStatus(IUserStatusCallback userStatus)  throws  RemoteException{
        communicationService.userStatusCallback.unregister(userStatus);
    }

    public void registerQuitGroup(IQuitGroupCallback quitGroup) throws  RemoteException{
        communicationService.quitGroupCallback.register(quitGroup);
    }

    public void unregisterQuitGroup(IQuitGroupCallback quitGroup) throws  RemoteException{
        communicationService.quitGroupCallback.unregister(quitGroup);
    }

    /**
     * Calls exitApp and then reports true. The true reaches the client only if exitApp returns
     * normally, because an exception from it leaves the method before the return.
     */
    public boolean clientExit()  throws  RemoteException{
    	
    	communicationService.exitApp();
    	
    	return true;
    }

    /**
     * Differs from sendMessage below only by the trailing cmd and cmdParam, which go to the
     * service's receipt variant; all other arguments keep the same order.
     */
    public void sendMessageWithReceipt(int chatType, String toId, long localId, int msgType, String body, int usrtype,
                                       int status, int canSeq, int canSeq2, int cmd, long cmdParam)  throws  RemoteException{
        communicationService.sendMessageWithReceipt(chatType, toId, localId, msgType, body, usrtype,
                status, canSeq, canSeq2, cmd, cmdParam);
    }

    public void sendMessage(int chatType, String toId, long localId, int msgType, String body, int usrtype,
                            int status, int canSeq, int canSeq2)  throws RemoteException{
        communicationService.sendMessage(chatType, toId, localId, msgType, body, usrtype,
                status, canSeq, canSeq2);
    }

    public void sendSyncRead(int chatType, int type, int userid, int clockid, String toId) throws  RemoteException{
    }

    /**
     * Same as sendFileMessage below plus a trailing cmd. Compared with the text sends, the file
     * sends take path, fileId, fileLen and fileType and drop the first canSeq.
     */
    public void sendFileMessageWithReceipt(int chatType, String toId, long localId, int msgType, String body, int usrtype,
                                           int status, String path, String fileId, int fileLen, int fileType, int canSeq2, int cmd)  throws  RemoteException{
        communicationService.sendFileMessageWithReceipt(chatType, toId, localId, msgType, body, usrtype,
                status, path, fileId, fileLen, fileType, canSeq2, cmd);
    }

    public void sendFileMessage(int chatType, String toId, long localId, int msgType, String body, int usrtype,
                                int status, String path, String fileId, int fileLen, int fileType, int canSeq2)  throws  RemoteException{
        communicationService.sendFileMessage(chatType, toId, localId, msgType, body, usrtype,
                status, path, fileId, fileLen, fileType, canSeq2);
    }

    /**
     * Forwards chatType, cli_msg_id, canSeq and cmd in order; the long message id is passed
     * through without conversion.
     */
    public void sendReceipt(int chatType, long cli_msg_id, int canSeq, int cmd)  throws  RemoteException{
        communicationService.sendReceipt(chatType, cli_msg_id, canSeq, cmd);
    }

    /**
     * The interface name is sendSyncReadModel, but it calls the service's sendSyncRead with
     * cmdType and the whole list as unmarshalled from the binder.
     */
    public void sendSyncReadModel(int cmdType, List<ChatSysModel> listChatSys) throws RemoteException {

        communicationService.sendSyncRead(cmdType, listChatSys);
    }

    /**
     * The uids array is forwarded as received; an empty array reaches the service unchanged.
     */
    public void createChatGroup(String groupTitle, String GroupDetail, int[] uids)  throws  RemoteException{
        communicationService.createChatGroup(groupTitle, GroupDetail, uids);
    }

    /**
     * type is passed through unchecked together with the uid array; how it selects the edit is
     * decided in the service.
     */
    public void editChatGroupMember(String groupId,int type,int[] uids)  throws  RemoteException{
        communicationService.editChatGroupMember(groupId, type, uids);
    }

    public void registerGroupChat(IGroupChatCallback groupChat)  throws  RemoteException{
        communicationService.groupChatCallback.register(groupChat);
    }

    public void unregisterGroupChat(IGroupChatCallback groupChat)  throws  RemoteException{
        communicationService.groupChatCallback.unregister(groupChat);
    }

    /**
     * Void, so the group details can only reach the client through a registered callback such as
     * the group chat one.
     */
    public void getChatGroupInfo(String groupid)  throws  RemoteException{
        communicationService.getChatGroupInfo(groupid);
    }

    public void updateChatGroup(String groupId, String groupTitle)  throws  RemoteException{
        communicationService.updateChatGroup(groupId, groupTitle);
    }

    /**
     * Forwards groupId unchecked; this class does nothing with the quit-group callbacks beyond
     * registering them.
     */
    public void quitGroup(String groupId)throws RemoteException{
        communicationService.quitGroup(groupId);
    }

    public void registerUpdateChat(IUpdateChatCallback updateChat)  throws  RemoteException{
        communicationService.updateChatCallback.register(updateChat);
    }

    public void unregisterUpdateChat(IUpdateChatCallback updateChat)  throws  RemoteException{
        communicationService.updateChatCallback.unregister(updateChat);
    }

    public void registerPublishSchedule(IPublicshSheduleCallback PublicshShedule)  throws  RemoteException{
        communicationService.publishScheduleCallback.register(PublicshShedule);
    }

    public void unregisterPublishSchedule(IPublicshSheduleCallback PublicshShedule)  throws  RemoteException{
        communicationService.publishScheduleCallback.unregister(PublicshShedule);
    }

    public void registerPlatformMessage(IPlatformMessageCallback platformMessage) throws RemoteException{
        communicationService.platformMessageCallback.register(platformMessage);
    }

    public  void unregisterPlatformMessage(IPlatformMessageCallback  platformMessage) throws  RemoteException{
        communicationService.platformMessageCallback.unregister(platformMessage);
    }

    /**
     * Maps to the service's sendPlatformMsg and keeps the argument order: res first, then
     * platformId.
     */
    public void sendPlatformRes(String res,int platformId) throws RemoteException{
        communicationService.sendPlatformMsg(res, platformId);
    }

    public void registerScheduleNotice(IScheduleNoticeCallback notify) throws RemoteException{
        communicationService.scheduleNoticeCallback.register(notify);
    }

    public void unregisterScheduleNotice(IScheduleNoticeCallback notice) throws RemoteException{
        communicationService.scheduleNoticeCallback.unregister(notice);
    }

    public  void registerScheduleDelete(IScheduleDeleteCallback delete) throws  RemoteException{
        communicationService.scheduledeleteCallback.register(delete);
    }

    public  void unregisterScheduleDelete(IScheduleDeleteCallback delete) throws  RemoteException{
        communicationService.scheduledeleteCallback.unregister(delete);
    }

    /**
     * scheduleId, creator and extra are forwarded in order with no checks in this class.
     */
    public  void deleteSchedule(int scheduleId, String creator, String extra) throws  RemoteException{
        communicationService.deleteSchedule(scheduleId, creator, extra);
    }

    public void registerYhbyMessage(IChatYhbyMessageCallback yhbyMessageCallback) throws  RemoteException{
        communicationService.yhbyMessageCallback.register(yhbyMessageCallback);
    }

    public void unregisterYhbyMessage(IChatYhbyMessageCallback yhbyMessageCallback) throws  RemoteException{
        communicationService.yhbyMessageCallback.unregister(yhbyMessageCallback);
    }

    public void registerBroadcastMeesage(IBroadcastMessageCallback broadcastMessageCallback) throws RemoteException{
        communicationService.broadcastMessageCallback.register(broadcastMessageCallback);
    }

    public void unregisterBroadcastMeeage(IBroadcastMessageCallback broadcastMessageCallback) throws RemoteException{
        communicationService.broadcastMessageCallback.unregister(broadcastMessageCallback);
    }

    /**
     * Forwards all six arguments in order; sendBroadcastFileMessage below takes the same first six
     * and adds path, fileId and fileLen after body.
     */
    public void sendBroadcastMessage(int broadcastId, int msgtype, int flag, int canSeq2,long localTime,
                                     String body)  throws RemoteException{
        communicationService.sendBroadcastMessage(broadcastId, msgtype, flag, canSeq2, localTime, body);
    }

    public void sendBroadcastFileMessage(int broadcastId, int msgtype, int flag, int canSeq2,long localTime,
                                         String body,String path,String fileId,int fileLen)  throws RemoteException{
        communicationService.sendBroadcastFileMessage(broadcastId, msgtype, flag, canSeq2, localTime,
                body, path, fileId, fileLen);
    }

    public void registerYhwyMessage(IYhwyChatMessageCallback yhwyMessageCallback) throws RemoteException{
        communicationService.yhwyMessageCallback.register(yhwyMessageCallback);
    }

    public void unregisterYhwyMessage(IYhwyChatMessageCallback yhwyMessageCallback) throws RemoteException{
        communicationService.yhwyMessageCallback.unregister(yhwyMessageCallback);
    }

    public void registerRoamDataEdit(IRoamDataEditCallback callback) throws RemoteException{
        communicationService.roamDataEditCallback.register(callback);
    }

    public void unregisterRoamDataEdit(IRoamDataEditCallback callback) throws RemoteException{
        communicationService.roamDataEditCallback.unregister(callback);
    }

    /**
     * Forwards type, cmd and the int array buf unchanged to the service method of the same name.
     */
    public void RoamDataEdit(int type,int cmd,int[] buf) throws RemoteException{
        communicationService.RoamDataEdit(type,cmd,buf);
    }

    public void updateSuperGroup() throws  RemoteException{
        communicationService.updateSuperGroup();
    }

    /**
     * Passes userid and flag straight to the service; nothing here checks that an update was
     * actually under way.
     */
    public void entireUpdateDone(int userid,int  flag) throws  RemoteException {
        communicationService.entireUpdateDone(userid, flag);
    }

    /**
     * Thirteen arguments, including the long array userid, are forwarded in exactly the order
     * received.
     */
    public void collectionModNotice(String fromId,int seq ,int istart,int size,int count,String content
            ,long localTime,int format,int msgType,String name2,String name1,int cmd,long[] userid )  throws  RemoteException {
        communicationService.collectionModNotice(fromId,seq ,istart,size,count,content,localTime,
                format,msgType,name2,name1,cmd,userid);
    }

    /**
     * Forwards type, groupId and flag in order; this class interprets none of them.
     */
    public void groupPushFlag(int type, String groupId, int flag)  throws  RemoteException {
        communicationService.groupPushFlag(type, groupId, flag);
    }
}
