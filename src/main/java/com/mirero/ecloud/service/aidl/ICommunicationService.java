/*
 * Defines a Binder interface of 67 calls, 36 that register or unregister callback objects and 31
 * that pass request data, together with the code that carries those calls between processes.
 * Stub.asInterface gives a caller either the service object itself, when it lives in the same
 * process, or a Proxy around the remote binder. Proxy writes the interface token and the arguments
 * into a Parcel, sends it under a numbered transaction code and reads the status and any results
 * from the reply. Stub.onTransact checks the token, reads the arguments back in the same order,
 * calls the implementation and writes the reply. Default does nothing and can be installed as the
 * proxies' fallback.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * A call may cross a process boundary, so each method declares RemoteException. The methods fall
 * into two shapes. Callback registration takes one callback object. Request calls take ints,
 * longs, strings, int or long arrays and, in one case, a list of ChatSysModel. Only login,
 * checkContactUpdate and clientExit return a value, and all three return boolean. Every other
 * method is void, so those calls report nothing through their return value.
 */
public interface ICommunicationService extends IInterface {


    /**
     * A callback crosses processes as its binder, taken from asBinder(), and not as copied data,
     * so the receiving side gets a live reference into the caller's process. The proxy sends a
     * null binder when callback is null instead of rejecting it.
     */
    public void registerLoginCallback(ILoginCallback callback) throws RemoteException;

    /**
     * Only the callback's binder travels. Unregistering with a different object than the one that
     * was registered, even one of the same class, therefore sends a different binder from the one
     * the service received at registration.
     */
    public void unregisterLoginCallback(ILoginCallback callback) throws RemoteException;

    public void registerContactUpdate(IContactUpdateCallback callback) throws RemoteException;

    public void unregisterContactUpdate(IContactUpdateCallback callback) throws RemoteException;

    public void registerUserSetting(IEditUserCallback callback) throws RemoteException;

    public void unregisterUserSetting(IEditUserCallback callback) throws RemoteException;

    public void registerConversation(IConversationCallback callback) throws RemoteException;

    public void unregisterConversation(IConversationCallback callback) throws RemoteException;

    public void registerRoamDataEdit(IRoamDataEditCallback callback) throws RemoteException;

    public void unregisterRoamDataEdit(IRoamDataEditCallback callback) throws RemoteException;

    public void registerUserStatus(IUserStatusCallback callback) throws RemoteException;

    public void unregisterUserStatus(IUserStatusCallback callback) throws RemoteException;

    public void registerContactView(IContactViewCallback callback) throws RemoteException;

    public void unregisterContactView(IContactViewCallback callback) throws RemoteException;

    public void registerChatMessage(IChatMessageCallback callback) throws RemoteException;

    public void unregisterChatMessage(IChatMessageCallback callback) throws RemoteException;

    public void registerGroupChat(IGroupChatCallback callback) throws RemoteException;

    public void unregisterGroupChat(IGroupChatCallback callback) throws RemoteException;

    public void registerQuitGroup(IQuitGroupCallback callback) throws RemoteException;//注册退群结果接口

    public void unregisterQuitGroup(IQuitGroupCallback callback) throws RemoteException;//注销退群结果接口

    public void registerUpdateChat(IUpdateChatCallback callback) throws RemoteException;

    public void unregisterUpdateChat(IUpdateChatCallback callback) throws RemoteException;

    public void registerPublishSchedule(IPublicshSheduleCallback callback) throws RemoteException;//注册发布日程消息返回接口

    public void unregisterPublishSchedule(IPublicshSheduleCallback callback) throws RemoteException;//注销发布日程消息返回接口

    public void registerPlatformMessage(IPlatformMessageCallback callback) throws RemoteException;//注册平台消息返回结果

    public void unregisterPlatformMessage(IPlatformMessageCallback callback) throws RemoteException;//注销平台消息返回结果

    public void registerScheduleNotice(IScheduleNoticeCallback callback) throws RemoteException;//注册日程提醒通知返回结果

    public void unregisterScheduleNotice(IScheduleNoticeCallback callback) throws RemoteException;//注销日程提醒通知返回结果

    public void registerScheduleDelete(IScheduleDeleteCallback callback) throws RemoteException;//注册删除日程接口

    public void unregisterScheduleDelete(IScheduleDeleteCallback callback) throws RemoteException;//注销删除日程接口

    public void registerYhbyMessage(IChatYhbyMessageCallback callback) throws RemoteException;//注册yhby聊天消息接口

    public void unregisterYhbyMessage(IChatYhbyMessageCallback callback) throws RemoteException;//注销yhby聊天消息接口

    public void registerBroadcastMeesage(IBroadcastMessageCallback callback) throws RemoteException;//注册群发消息接口

    public void unregisterBroadcastMeeage(IBroadcastMessageCallback callback) throws RemoteException;//注销群发消息接口

    public void registerYhwyMessage(IYhwyChatMessageCallback callback) throws RemoteException;//注册yhwy聊天消息接口

    public void unregisterYhwyMessage(IYhwyChatMessageCallback callback) throws RemoteException;//注销yhwy聊天消息接口

    /**
     * The user name is written before the password, both as strings. The boolean result comes back
     * as an int that is 1 for true and 0 for false. The proxy blocks until the service's login
     * returns, and the Default implementation answers false.
     */
    public boolean login(String userName, String password) throws RemoteException;

    /**
     * Sent as an int followed by a string. The service-side implementation finishes before the
     * caller's proxy call returns, because every transaction here uses flags 0, a two-way call.
     * Even so, the reply carries nothing besides the exception status.
     */
    public void editUserInfo(int type, String content) throws RemoteException;

    /**
     * Carries no arguments. Only the boolean result travels back, encoded as an int, and Default
     * returns false.
     */
    public boolean checkContactUpdate() throws RemoteException;

    /**
     * Like refreshContacts and updateSuperGroup, the request holds nothing but the interface token
     * and the reply holds nothing but the exception status.
     */
    public void updateContact() throws RemoteException;

    public void refreshContacts() throws RemoteException;

    /**
     * type is written before MemberId, both as ints. The method is void, so information requested
     * here is not delivered through this call's reply.
     */
    public void getContactInfo(int type, int MemberId) throws RemoteException;

    /**
     * size is sent as its own int and is not derived from the array. The array is copied into the
     * request only, so changes the service makes to its copy never reach the caller's array. A
     * null array is written with a length of -1 and arrives on the service side as null.
     */
    public void pullStatus(int size, int[] MemberId) throws RemoteException;

    /**
     * chatId is written as a string and then sessionId as an int, and the service reads them back
     * in that order.
     */
    public void setChatId(String chatId, int sessionId) throws RemoteException;

    /**
     * Four ints are sent, in the order chatType, unreadCount, sessionId, messageId, followed by
     * the chatId string. The string is the last value in the request. Adding a parameter before it
     * shifts every read on the service side unless both sides change together.
     */
    public void sendSyncRead(int chatType, int unreadCount, int sessionId, int messageId, String chatId) throws RemoteException;

    /**
     * The list works as output only. The proxy never writes its contents, and the service-side
     * dispatcher hands the implementation a new empty ArrayList. After the call, whatever the
     * implementation put in that list is written to the reply and read into the caller's list with
     * ChatSysModel.CREATOR. The caller's list must therefore be non-null and mutable, and its
     * previous contents are replaced.
     */
    public void sendSyncReadModel(int chatType, List<ChatSysModel> messageIds) throws RemoteException;

    /**
     * Two ints are followed by an int array that is copied one way into the request. The service's
     * changes to its copy of the array are not returned.
     */
    public void RoamDataEdit(int chatType, int chatId, int[] messageId) throws RemoteException;

    /**
     * Takes no arguments. The boolean result comes back as an int, and Default returns false.
     */
    public boolean clientExit() throws RemoteException;

    /**
     * The request carries, in order: an int, a string, a long, an int, a string, five ints and a
     * final long, eleven values in all. The service reads them by position, so the parameter names
     * used in Proxy do not affect which service-side parameter receives each value.
     */
    public void sendMessageWithReceipt(int chatType, String chatId, long messageId, int from, String content, int subType, int flags, int codingMode, int priority, int attrFlags, long serial) throws RemoteException;

    /**
     * Thirteen values: int, string, long, int, string, two ints, two strings and four ints. It
     * carries every value of sendFileMessage in the same order, plus one trailing int, progress.
     */
    public void sendFileMessageWithReceipt(int chatType, String chatId, long messageId, int size, String content, int ext, int priority, String sessionId, String ext2, int ext3, int ext4, int ext5, int progress) throws RemoteException;

    /**
     * Sends the same first nine values as sendMessageWithReceipt, in the same order, without the
     * trailing attrFlags int and serial long.
     */
    public void sendMessage(int chatType, String chatId, long messageId, int from, String content, int subType, int flags, int codingMode, int priority) throws RemoteException;

    /**
     * Twelve values. sessionId and ext2 are strings placed between ints, so writer and reader must
     * agree on each position's type as well as its order.
     */
    public void sendFileMessage(int chatType, String chatId, long messageId, int size, String content, int ext, int priority, String sessionId, String ext2, int ext3, int ext4, int ext5) throws RemoteException;

    /**
     * Unlike the other parameters, the second one is a long, written with writeLong and read with
     * readLong. Reading it as an int on either side would misalign every value after it.
     */
    public void sendReceipt(int messageId, long chatType, int status, int alert) throws RemoteException;

    /**
     * Four ints, then the long serial, then the content string.
     */
    public void sendBroadcastMessage(int senderId, int chatType, int subType, int format, long serial, String content) throws RemoteException;

    /**
     * Nine values: four ints, a long, three strings (content, path, filename) and a final int.
     */
    public void sendBroadcastFileMessage(int senderId, int total, int chatType, int subType, long serial, String content, String path, String filename, int format) throws RemoteException;

    /**
     * The participants array is both sent and returned. After the call, the service side writes
     * its copy of the array back. The proxy then copies those values into the caller's array with
     * readIntArray, which throws if the returned length differs from the caller's array length.
     */
    public void createChatGroup(String subject, String chatId, int[] participants) throws RemoteException;

    /**
     * opion is sent as an int between the chat id and the participants array. As with
     * createChatGroup, the array comes back after the call and overwrites the caller's array in
     * place.
     */
    public void editChatGroupMember(String chatId, int opion, int[] participants) throws RemoteException;

    /**
     * Takes a single string argument and returns no data.
     */
    public void getChatGroupInfo(String chatId) throws RemoteException;

    /**
     * chatId is written before subject, both as strings.
     */
    public void updateChatGroup(String chatId, String subject) throws RemoteException;

    public void quitGroup(String chatId) throws RemoteException;

    /**
     * Ten values: an int, four strings, four ints and the participants array last. The array is
     * returned after the call and copied into the caller's array, so the caller sees any changes
     * the service made to it.
     */
    public void publishSchedule(int chatType, String from, String to, String content, String subject, int priority, int flags, int format, int duration, int[] participants) throws RemoteException;

    /**
     * An int followed by two strings, with nothing returned.
     */
    public void deleteSchedule(int chatType, String messageId, String scope) throws RemoteException;

    /**
     * messageId is written as a string and result as an int.
     */
    public void sendPlatformRes(String messageId, int result) throws RemoteException;

    public void updateSuperGroup() throws RemoteException;

    /**
     * Two ints, dataType then status, with no result.
     */
    public void entireUpdateDone(int dataType, int status) throws RemoteException;

    /**
     * Thirteen values ending with a long array that makes a round trip. The service's copy is
     * written into the reply and copied back into handle by readLongArray, which requires the
     * returned length to equal handle.length.
     */
    public void collectionModNotice(String groupID, int modtype, int fromId, int size, int priority, String subject, long messageId, int codingMode, int totalNum, String chatId, String soption, int options, long[] handle) throws RemoteException;

    /**
     * opion as an int, chatId as a string and pushFlag as an int, in that order.
     */
    public void groupPushFlag(int opion, String chatId, int pushFlag) throws RemoteException;

    /**
     * Abstract base for the service side. A concrete service extends it and supplies the 67
     * methods. Because it is a Binder, an instance can be handed to other processes, and
     * onTransact turns each incoming request into a call on those methods.
     */
    public abstract static class Stub extends Binder implements ICommunicationService {

        /**
         * Interface token written at the start of every request and checked by enforceInterface
         * before any argument is read. It is also the key given to attachInterface and the answer
         * sent for INTERFACE_TRANSACTION. Proxy and Stub must hold the identical string, or every
         * call fails the token check.
         */
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.ICommunicationService";
        /**
         * Transaction codes start at 1, which equals IBinder.FIRST_CALL_TRANSACTION. Each call's
         * code must be identical in the caller's and the service's process. Renumbering one side
         * alone makes requests land on the wrong case in onTransact. Each registration takes an
         * odd code and its unregistration takes the next even one.
         */
        static final int TRANSACTION_registerLoginCallback = 1;
        static final int TRANSACTION_unregisterLoginCallback = 2;
        static final int TRANSACTION_registerContactUpdate = 3;
        static final int TRANSACTION_unregisterContactUpdate = 4;
        static final int TRANSACTION_registerUserSetting = 5;
        static final int TRANSACTION_unregisterUserSetting = 6;
        static final int TRANSACTION_registerConversation = 7;
        static final int TRANSACTION_unregisterConversation = 8;
        static final int TRANSACTION_registerRoamDataEdit = 9;
        static final int TRANSACTION_unregisterRoamDataEdit = 10;
        static final int TRANSACTION_registerUserStatus = 11;
        static final int TRANSACTION_unregisterUserStatus = 12;
        static final int TRANSACTION_registerContactView = 13;
        static final int TRANSACTION_unregisterContactView = 14;
        static final int TRANSACTION_registerChatMessage = 15;
        static final int TRANSACTION_unregisterChatMessage = 16;
        static final int TRANSACTION_registerGroupChat = 17;
        static final int TRANSACTION_unregisterGroupChat = 18;
        static final int TRANSACTION_registerQuitGroup = 19;
        static final int TRANSACTION_unregisterQuitGroup = 20;
        static final int TRANSACTION_registerUpdateChat = 21;
        static final int TRANSACTION_unregisterUpdateChat = 22;
        static final int TRANSACTION_registerPublishSchedule = 23;
        static final int TRANSACTION_unregisterPublishSchedule = 24;
        static final int TRANSACTION_registerPlatformMessage = 25;
        static final int TRANSACTION_unregisterPlatformMessage = 26;
        static final int TRANSACTION_registerScheduleNotice = 27;
        static final int TRANSACTION_unregisterScheduleNotice = 28;
        static final int TRANSACTION_registerScheduleDelete = 29;
        static final int TRANSACTION_unregisterScheduleDelete = 30;
        static final int TRANSACTION_registerYhbyMessage = 31;
        static final int TRANSACTION_unregisterYhbyMessage = 32;
        static final int TRANSACTION_registerBroadcastMeesage = 33;
        static final int TRANSACTION_unregisterBroadcastMeeage = 34;
        static final int TRANSACTION_registerYhwyMessage = 35;
        static final int TRANSACTION_unregisterYhwyMessage = 36;
        /**
         * Codes 37 through 67 belong to the request calls, whose arguments are data rather than
         * callback binders.
         */
        static final int TRANSACTION_login = 37;
        static final int TRANSACTION_editUserInfo = 38;
        static final int TRANSACTION_checkContactUpdate = 39;
        static final int TRANSACTION_updateContact = 40;
        static final int TRANSACTION_refreshContacts = 41;
        static final int TRANSACTION_getContactInfo = 42;
        static final int TRANSACTION_pullStatus = 43;
        static final int TRANSACTION_setChatId = 44;
        static final int TRANSACTION_sendSyncRead = 45;
        static final int TRANSACTION_sendSyncReadModel = 46;
        static final int TRANSACTION_RoamDataEdit = 47;
        static final int TRANSACTION_clientExit = 48;
        static final int TRANSACTION_sendMessageWithReceipt = 49;
        static final int TRANSACTION_sendFileMessageWithReceipt = 50;
        static final int TRANSACTION_sendMessage = 51;
        static final int TRANSACTION_sendFileMessage = 52;
        static final int TRANSACTION_sendReceipt = 53;
        static final int TRANSACTION_sendBroadcastMessage = 54;
        static final int TRANSACTION_sendBroadcastFileMessage = 55;
        static final int TRANSACTION_createChatGroup = 56;
        static final int TRANSACTION_editChatGroupMember = 57;
        static final int TRANSACTION_getChatGroupInfo = 58;
        static final int TRANSACTION_updateChatGroup = 59;
        static final int TRANSACTION_quitGroup = 60;
        static final int TRANSACTION_publishSchedule = 61;
        static final int TRANSACTION_deleteSchedule = 62;
        static final int TRANSACTION_sendPlatformRes = 63;
        static final int TRANSACTION_updateSuperGroup = 64;
        static final int TRANSACTION_entireUpdateDone = 65;
        static final int TRANSACTION_collectionModNotice = 66;
        /**
         * 67 is the highest code. Any code not listed here falls through to Binder's own handling
         * in onTransact.
         */
        static final int TRANSACTION_groupPushFlag = 67;

        /**
         * attachInterface records this object under DESCRIPTOR, so queryLocalInterface on this
         * same binder returns it. That is what lets asInterface skip parceling for callers in the
         * service's own process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Three outcomes. A null binder gives null. A binder whose local interface is registered
         * under DESCRIPTOR and implements this type is returned as it is, so calls become direct
         * method calls. Anything else, such as a binder from another process, is wrapped in a new
         * Proxy. Nothing is cached, so each call on a remote binder builds a fresh wrapper.
         */
        public static ICommunicationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // iin is non-null only for a binder in this process that called attachInterface
                // with the same descriptor. The instanceof test guards the cast, and a failure
                // leads to a Proxy instead.
                return (ICommunicationService) (iin != null && iin instanceof ICommunicationService ? (ICommunicationService) iin : new Proxy(obj));
            }
        }

        /**
         * A Stub is itself the Binder, so it returns this. Proxy instead returns the remote binder
         * it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs in the service process for each incoming transaction on a Binder thread, so
         * implementations may be entered from several threads at once. Every case checks the
         * token, reads the arguments in the exact order Proxy wrote them, calls the
         * implementation, then writes the no-exception marker followed by any result or returned
         * array. Returning true reports the code as handled. If the implementation throws, the
         * rest of the case, including writeNoException, is skipped.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answered without enforceInterface, because this standard code asks which
                // interface the binder implements. getInterfaceDescriptor on a remote binder
                // receives this string.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerLoginCallback:
                    // enforceInterface reads the token written by writeInterfaceToken and throws a
                    // SecurityException when it is not DESCRIPTOR. A request built for another
                    // interface is therefore rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder and is turned into a callback object by
                    // that callback type's own asInterface. A null binder sent by the proxy comes
                    // out of readStrongBinder as null.
                    ILoginCallback _arg_registerLoginCallback = ILoginCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerLoginCallback(_arg_registerLoginCallback);
                    // The status header must be written before any result, because the proxy calls
                    // readException first. For a void call, the status header is the whole reply.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterLoginCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Unregistration parses the binder exactly as registration does. Which
                    // registered entry it removes, if any, is decided by the implementation.
                    ILoginCallback _arg_unregisterLoginCallback = ILoginCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterLoginCallback(_arg_unregisterLoginCallback);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerContactUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    IContactUpdateCallback _arg_registerContactUpdate = IContactUpdateCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerContactUpdate(_arg_registerContactUpdate);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterContactUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    IContactUpdateCallback _arg_unregisterContactUpdate = IContactUpdateCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterContactUpdate(_arg_unregisterContactUpdate);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerUserSetting:
                    data.enforceInterface(DESCRIPTOR);
                    IEditUserCallback _arg_registerUserSetting = IEditUserCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerUserSetting(_arg_registerUserSetting);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterUserSetting:
                    data.enforceInterface(DESCRIPTOR);
                    IEditUserCallback _arg_unregisterUserSetting = IEditUserCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterUserSetting(_arg_unregisterUserSetting);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerConversation:
                    data.enforceInterface(DESCRIPTOR);
                    IConversationCallback _arg_registerConversation = IConversationCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerConversation(_arg_registerConversation);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterConversation:
                    data.enforceInterface(DESCRIPTOR);
                    IConversationCallback _arg_unregisterConversation = IConversationCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterConversation(_arg_unregisterConversation);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerRoamDataEdit:
                    data.enforceInterface(DESCRIPTOR);
                    IRoamDataEditCallback _arg_registerRoamDataEdit = IRoamDataEditCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerRoamDataEdit(_arg_registerRoamDataEdit);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterRoamDataEdit:
                    data.enforceInterface(DESCRIPTOR);
                    IRoamDataEditCallback _arg_unregisterRoamDataEdit = IRoamDataEditCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterRoamDataEdit(_arg_unregisterRoamDataEdit);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerUserStatus:
                    data.enforceInterface(DESCRIPTOR);
                    IUserStatusCallback _arg_registerUserStatus = IUserStatusCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerUserStatus(_arg_registerUserStatus);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterUserStatus:
                    data.enforceInterface(DESCRIPTOR);
                    IUserStatusCallback _arg_unregisterUserStatus = IUserStatusCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterUserStatus(_arg_unregisterUserStatus);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerContactView:
                    data.enforceInterface(DESCRIPTOR);
                    IContactViewCallback _arg_registerContactView = IContactViewCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerContactView(_arg_registerContactView);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterContactView:
                    data.enforceInterface(DESCRIPTOR);
                    IContactViewCallback _arg_unregisterContactView = IContactViewCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterContactView(_arg_unregisterContactView);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerChatMessage:
                    data.enforceInterface(DESCRIPTOR);
                    IChatMessageCallback _arg_registerChatMessage = IChatMessageCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerChatMessage(_arg_registerChatMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterChatMessage:
                    data.enforceInterface(DESCRIPTOR);
                    IChatMessageCallback _arg_unregisterChatMessage = IChatMessageCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterChatMessage(_arg_unregisterChatMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerGroupChat:
                    data.enforceInterface(DESCRIPTOR);
                    IGroupChatCallback _arg_registerGroupChat = IGroupChatCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerGroupChat(_arg_registerGroupChat);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterGroupChat:
                    data.enforceInterface(DESCRIPTOR);
                    IGroupChatCallback _arg_unregisterGroupChat = IGroupChatCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterGroupChat(_arg_unregisterGroupChat);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerQuitGroup:
                    data.enforceInterface(DESCRIPTOR);
                    IQuitGroupCallback _arg_registerQuitGroup = IQuitGroupCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerQuitGroup(_arg_registerQuitGroup);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterQuitGroup:
                    data.enforceInterface(DESCRIPTOR);
                    IQuitGroupCallback _arg_unregisterQuitGroup = IQuitGroupCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterQuitGroup(_arg_unregisterQuitGroup);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerUpdateChat:
                    data.enforceInterface(DESCRIPTOR);
                    IUpdateChatCallback _arg_registerUpdateChat = IUpdateChatCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerUpdateChat(_arg_registerUpdateChat);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterUpdateChat:
                    data.enforceInterface(DESCRIPTOR);
                    IUpdateChatCallback _arg_unregisterUpdateChat = IUpdateChatCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterUpdateChat(_arg_unregisterUpdateChat);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerPublishSchedule:
                    data.enforceInterface(DESCRIPTOR);
                    IPublicshSheduleCallback _arg_registerPublishSchedule = IPublicshSheduleCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerPublishSchedule(_arg_registerPublishSchedule);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterPublishSchedule:
                    data.enforceInterface(DESCRIPTOR);
                    IPublicshSheduleCallback _arg_unregisterPublishSchedule = IPublicshSheduleCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterPublishSchedule(_arg_unregisterPublishSchedule);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerPlatformMessage:
                    data.enforceInterface(DESCRIPTOR);
                    IPlatformMessageCallback _arg_registerPlatformMessage = IPlatformMessageCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerPlatformMessage(_arg_registerPlatformMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterPlatformMessage:
                    data.enforceInterface(DESCRIPTOR);
                    IPlatformMessageCallback _arg_unregisterPlatformMessage = IPlatformMessageCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterPlatformMessage(_arg_unregisterPlatformMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerScheduleNotice:
                    data.enforceInterface(DESCRIPTOR);
                    IScheduleNoticeCallback _arg_registerScheduleNotice = IScheduleNoticeCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerScheduleNotice(_arg_registerScheduleNotice);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterScheduleNotice:
                    data.enforceInterface(DESCRIPTOR);
                    IScheduleNoticeCallback _arg_unregisterScheduleNotice = IScheduleNoticeCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterScheduleNotice(_arg_unregisterScheduleNotice);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerScheduleDelete:
                    data.enforceInterface(DESCRIPTOR);
                    IScheduleDeleteCallback _arg_registerScheduleDelete = IScheduleDeleteCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerScheduleDelete(_arg_registerScheduleDelete);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterScheduleDelete:
                    data.enforceInterface(DESCRIPTOR);
                    IScheduleDeleteCallback _arg_unregisterScheduleDelete = IScheduleDeleteCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterScheduleDelete(_arg_unregisterScheduleDelete);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerYhbyMessage:
                    data.enforceInterface(DESCRIPTOR);
                    IChatYhbyMessageCallback _arg_registerYhbyMessage = IChatYhbyMessageCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerYhbyMessage(_arg_registerYhbyMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterYhbyMessage:
                    data.enforceInterface(DESCRIPTOR);
                    IChatYhbyMessageCallback _arg_unregisterYhbyMessage = IChatYhbyMessageCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterYhbyMessage(_arg_unregisterYhbyMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerBroadcastMeesage:
                    data.enforceInterface(DESCRIPTOR);
                    IBroadcastMessageCallback _arg_registerBroadcastMeesage = IBroadcastMessageCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerBroadcastMeesage(_arg_registerBroadcastMeesage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterBroadcastMeeage:
                    data.enforceInterface(DESCRIPTOR);
                    IBroadcastMessageCallback _arg_unregisterBroadcastMeeage = IBroadcastMessageCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterBroadcastMeeage(_arg_unregisterBroadcastMeeage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerYhwyMessage:
                    data.enforceInterface(DESCRIPTOR);
                    IYhwyChatMessageCallback _arg_registerYhwyMessage = IYhwyChatMessageCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerYhwyMessage(_arg_registerYhwyMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterYhwyMessage:
                    data.enforceInterface(DESCRIPTOR);
                    IYhwyChatMessageCallback _arg_unregisterYhwyMessage = IYhwyChatMessageCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterYhwyMessage(_arg_unregisterYhwyMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_login:
                    data.enforceInterface(DESCRIPTOR);
                    // The user name is read first, matching the proxy's write order. Swapping
                    // these two reads would hand the password to the userName parameter.
                    String _arg0_login = data.readString();
                    String _arg1_login = data.readString();
                    boolean _result_login = this.login(_arg0_login, _arg1_login);
                    reply.writeNoException();
                    // Booleans travel as ints: true is written as 1 and false as 0, and the proxy
                    // decodes them with readInt() != 0. So a login that returns true is written as
                    // 1 and becomes true again on the caller's side.
                    reply.writeInt(_result_login ? 1 : 0);
                    return true;
                case TRANSACTION_editUserInfo:
                    data.enforceInterface(DESCRIPTOR);
                    // type arrives as an int before the content string.
                    int _arg0_editUserInfo = data.readInt();
                    String _arg1_editUserInfo = data.readString();
                    this.editUserInfo(_arg0_editUserInfo, _arg1_editUserInfo);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkContactUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    // The result is computed before writeNoException but written after it, which
                    // keeps the status-then-result layout the proxy reads.
                    boolean _result_checkContactUpdate = this.checkContactUpdate();
                    reply.writeNoException();
                    reply.writeInt(_result_checkContactUpdate ? 1 : 0);
                    return true;
                case TRANSACTION_updateContact:
                    data.enforceInterface(DESCRIPTOR);
                    this.updateContact();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_refreshContacts:
                    data.enforceInterface(DESCRIPTOR);
                    this.refreshContacts();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getContactInfo:
                    data.enforceInterface(DESCRIPTOR);
                    // type is read first, then the member id, mirroring the writeInt order in
                    // Proxy.getContactInfo.
                    int _arg0_getContactInfo = data.readInt();
                    int _arg1_getContactInfo = data.readInt();
                    this.getContactInfo(_arg0_getContactInfo, _arg1_getContactInfo);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pullStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // The size int comes first, then the array.
                    int _arg0_pullStatus = data.readInt();
                    // createIntArray reads the length prefix and allocates a new array, or returns
                    // null when the caller sent a null array. The implementation gets its own
                    // copy.
                    int[] _arg1_pullStatus = data.createIntArray();
                    this.pullStatus(_arg0_pullStatus, _arg1_pullStatus);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setChatId:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0_setChatId = data.readString();
                    int _arg1_setChatId = data.readInt();
                    this.setChatId(_arg0_setChatId, _arg1_setChatId);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendSyncRead:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_sendSyncRead = data.readInt();
                    int _arg1_sendSyncRead = data.readInt();
                    int _arg2_sendSyncRead = data.readInt();
                    int _arg3_sendSyncRead = data.readInt();
                    // The fifth value is a string. The read order int, int, int, int, string must
                    // match the proxy's writes.
                    String _arg4_sendSyncRead = data.readString();
                    this.sendSyncRead(_arg0_sendSyncRead, _arg1_sendSyncRead, _arg2_sendSyncRead, _arg3_sendSyncRead, _arg4_sendSyncRead);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendSyncReadModel:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_sendSyncReadModel = data.readInt();
                    // No list data is read from the request. The implementation receives a new
                    // empty ArrayList to fill.
                    List<ChatSysModel> _arg1_sendSyncReadModel = new ArrayList<>();
                    this.sendSyncReadModel(_arg0_sendSyncReadModel, _arg1_sendSyncReadModel);
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each ChatSysModel after the
                    // status header. This is what the proxy's readTypedList consumes.
                    reply.writeTypedList(_arg1_sendSyncReadModel);
                    return true;
                case TRANSACTION_RoamDataEdit:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_RoamDataEdit = data.readInt();
                    int _arg1_RoamDataEdit = data.readInt();
                    // This array is one-way: it is not written back to the reply after
                    // RoamDataEdit returns, unlike the arrays in the group and schedule cases.
                    int[] _arg2_RoamDataEdit = data.createIntArray();
                    this.RoamDataEdit(_arg0_RoamDataEdit, _arg1_RoamDataEdit, _arg2_RoamDataEdit);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clientExit:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result_clientExit = this.clientExit();
                    reply.writeNoException();
                    // clientExit's boolean is encoded the same way as login's: 1 for true, 0 for
                    // false.
                    reply.writeInt(_result_clientExit ? 1 : 0);
                    return true;
                case TRANSACTION_sendMessageWithReceipt:
                    data.enforceInterface(DESCRIPTOR);
                    // Eleven reads follow, in the same types and order as the proxy's writes. The
                    // local names only number the positions.
                    int _arg0_sendMessageWithReceipt = data.readInt();
                    String _arg1_sendMessageWithReceipt = data.readString();
                    long _arg2_sendMessageWithReceipt = data.readLong();
                    int _arg3_sendMessageWithReceipt = data.readInt();
                    String _arg4_sendMessageWithReceipt = data.readString();
                    int _arg5_sendMessageWithReceipt = data.readInt();
                    int _arg6_sendMessageWithReceipt = data.readInt();
                    int _arg7_sendMessageWithReceipt = data.readInt();
                    int _arg8_sendMessageWithReceipt = data.readInt();
                    int _arg9_sendMessageWithReceipt = data.readInt();
                    // The eleventh value is read as a long, because the proxy writes its last
                    // parameter with writeLong, so the widths line up.
                    long _arg10_sendMessageWithReceipt = data.readLong();
                    this.sendMessageWithReceipt(_arg0_sendMessageWithReceipt, _arg1_sendMessageWithReceipt, _arg2_sendMessageWithReceipt, _arg3_sendMessageWithReceipt, _arg4_sendMessageWithReceipt, _arg5_sendMessageWithReceipt, _arg6_sendMessageWithReceipt, _arg7_sendMessageWithReceipt, _arg8_sendMessageWithReceipt, _arg9_sendMessageWithReceipt, _arg10_sendMessageWithReceipt);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendFileMessageWithReceipt:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_sendFileMessageWithReceipt = data.readInt();
                    String _arg1_sendFileMessageWithReceipt = data.readString();
                    long _arg2_sendFileMessageWithReceipt = data.readLong();
                    int _arg3_sendFileMessageWithReceipt = data.readInt();
                    String _arg4_sendFileMessageWithReceipt = data.readString();
                    int _arg5_sendFileMessageWithReceipt = data.readInt();
                    int _arg6_sendFileMessageWithReceipt = data.readInt();
                    String _arg7_sendFileMessageWithReceipt = data.readString();
                    String _arg8_sendFileMessageWithReceipt = data.readString();
                    int _arg9_sendFileMessageWithReceipt = data.readInt();
                    int _arg10_sendFileMessageWithReceipt = data.readInt();
                    int _arg11_sendFileMessageWithReceipt = data.readInt();
                    // This case reads one more int than the sendFileMessage case, the thirteenth
                    // value. Otherwise the two cases read identical sequences.
                    int _arg12_sendFileMessageWithReceipt = data.readInt();
                    this.sendFileMessageWithReceipt(_arg0_sendFileMessageWithReceipt, _arg1_sendFileMessageWithReceipt, _arg2_sendFileMessageWithReceipt, _arg3_sendFileMessageWithReceipt, _arg4_sendFileMessageWithReceipt, _arg5_sendFileMessageWithReceipt, _arg6_sendFileMessageWithReceipt, _arg7_sendFileMessageWithReceipt, _arg8_sendFileMessageWithReceipt, _arg9_sendFileMessageWithReceipt, _arg10_sendFileMessageWithReceipt, _arg11_sendFileMessageWithReceipt, _arg12_sendFileMessageWithReceipt);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendMessage:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_sendMessage = data.readInt();
                    String _arg1_sendMessage = data.readString();
                    long _arg2_sendMessage = data.readLong();
                    int _arg3_sendMessage = data.readInt();
                    String _arg4_sendMessage = data.readString();
                    int _arg5_sendMessage = data.readInt();
                    int _arg6_sendMessage = data.readInt();
                    int _arg7_sendMessage = data.readInt();
                    int _arg8_sendMessage = data.readInt();
                    this.sendMessage(_arg0_sendMessage, _arg1_sendMessage, _arg2_sendMessage, _arg3_sendMessage, _arg4_sendMessage, _arg5_sendMessage, _arg6_sendMessage, _arg7_sendMessage, _arg8_sendMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendFileMessage:
                    data.enforceInterface(DESCRIPTOR);
                    // Twelve reads: int, string, long, int, string, two ints, two strings and
                    // three ints.
                    int _arg0_sendFileMessage = data.readInt();
                    String _arg1_sendFileMessage = data.readString();
                    long _arg2_sendFileMessage = data.readLong();
                    int _arg3_sendFileMessage = data.readInt();
                    String _arg4_sendFileMessage = data.readString();
                    int _arg5_sendFileMessage = data.readInt();
                    int _arg6_sendFileMessage = data.readInt();
                    String _arg7_sendFileMessage = data.readString();
                    String _arg8_sendFileMessage = data.readString();
                    int _arg9_sendFileMessage = data.readInt();
                    int _arg10_sendFileMessage = data.readInt();
                    int _arg11_sendFileMessage = data.readInt();
                    this.sendFileMessage(_arg0_sendFileMessage, _arg1_sendFileMessage, _arg2_sendFileMessage, _arg3_sendFileMessage, _arg4_sendFileMessage, _arg5_sendFileMessage, _arg6_sendFileMessage, _arg7_sendFileMessage, _arg8_sendFileMessage, _arg9_sendFileMessage, _arg10_sendFileMessage, _arg11_sendFileMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendReceipt:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_sendReceipt = data.readInt();
                    // readLong here matches the proxy's writeLong for the second parameter. A
                    // width mismatch at this point would misread the two ints that follow.
                    long _arg1_sendReceipt = data.readLong();
                    int _arg2_sendReceipt = data.readInt();
                    int _arg3_sendReceipt = data.readInt();
                    this.sendReceipt(_arg0_sendReceipt, _arg1_sendReceipt, _arg2_sendReceipt, _arg3_sendReceipt);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendBroadcastMessage:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_sendBroadcastMessage = data.readInt();
                    int _arg1_sendBroadcastMessage = data.readInt();
                    int _arg2_sendBroadcastMessage = data.readInt();
                    int _arg3_sendBroadcastMessage = data.readInt();
                    // The long sits after four ints and before the content string.
                    long _arg4_sendBroadcastMessage = data.readLong();
                    String _arg5_sendBroadcastMessage = data.readString();
                    this.sendBroadcastMessage(_arg0_sendBroadcastMessage, _arg1_sendBroadcastMessage, _arg2_sendBroadcastMessage, _arg3_sendBroadcastMessage, _arg4_sendBroadcastMessage, _arg5_sendBroadcastMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendBroadcastFileMessage:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_sendBroadcastFileMessage = data.readInt();
                    int _arg1_sendBroadcastFileMessage = data.readInt();
                    int _arg2_sendBroadcastFileMessage = data.readInt();
                    int _arg3_sendBroadcastFileMessage = data.readInt();
                    long _arg4_sendBroadcastFileMessage = data.readLong();
                    String _arg5_sendBroadcastFileMessage = data.readString();
                    String _arg6_sendBroadcastFileMessage = data.readString();
                    String _arg7_sendBroadcastFileMessage = data.readString();
                    int _arg8_sendBroadcastFileMessage = data.readInt();
                    this.sendBroadcastFileMessage(_arg0_sendBroadcastFileMessage, _arg1_sendBroadcastFileMessage, _arg2_sendBroadcastFileMessage, _arg3_sendBroadcastFileMessage, _arg4_sendBroadcastFileMessage, _arg5_sendBroadcastFileMessage, _arg6_sendBroadcastFileMessage, _arg7_sendBroadcastFileMessage, _arg8_sendBroadcastFileMessage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_createChatGroup:
                    data.enforceInterface(DESCRIPTOR);
                    // subject is read first, then chatId, then the participants array.
                    String _arg0_createChatGroup = data.readString();
                    String _arg1_createChatGroup = data.readString();
                    // The int array is read before the call and written back to the reply after
                    // it, so the caller gets the array contents as the implementation left them.
                    int[] _arg2_createChatGroup = data.createIntArray();
                    this.createChatGroup(_arg0_createChatGroup, _arg1_createChatGroup, _arg2_createChatGroup);
                    reply.writeNoException();
                    // The array is written after writeNoException, because the proxy reads the
                    // exception status first and then this array.
                    reply.writeIntArray(_arg2_createChatGroup);
                    return true;
                case TRANSACTION_editChatGroupMember:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0_editChatGroupMember = data.readString();
                    int _arg1_editChatGroupMember = data.readInt();
                    int[] _arg2_editChatGroupMember = data.createIntArray();
                    this.editChatGroupMember(_arg0_editChatGroupMember, _arg1_editChatGroupMember, _arg2_editChatGroupMember);
                    reply.writeNoException();
                    // As with createChatGroup, the array is echoed back after the implementation
                    // runs, so changes it makes to participants reach the caller.
                    reply.writeIntArray(_arg2_editChatGroupMember);
                    return true;
                case TRANSACTION_getChatGroupInfo:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0_getChatGroupInfo = data.readString();
                    this.getChatGroupInfo(_arg0_getChatGroupInfo);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateChatGroup:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0_updateChatGroup = data.readString();
                    String _arg1_updateChatGroup = data.readString();
                    this.updateChatGroup(_arg0_updateChatGroup, _arg1_updateChatGroup);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_quitGroup:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0_quitGroup = data.readString();
                    this.quitGroup(_arg0_quitGroup);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_publishSchedule:
                    data.enforceInterface(DESCRIPTOR);
                    // An int, then four strings, four ints and finally the array.
                    int _arg0_publishSchedule = data.readInt();
                    String _arg1_publishSchedule = data.readString();
                    String _arg2_publishSchedule = data.readString();
                    String _arg3_publishSchedule = data.readString();
                    String _arg4_publishSchedule = data.readString();
                    int _arg5_publishSchedule = data.readInt();
                    int _arg6_publishSchedule = data.readInt();
                    int _arg7_publishSchedule = data.readInt();
                    int _arg8_publishSchedule = data.readInt();
                    // The participants array is the tenth and last value read, and it is written
                    // back after the call.
                    int[] _arg9_publishSchedule = data.createIntArray();
                    this.publishSchedule(_arg0_publishSchedule, _arg1_publishSchedule, _arg2_publishSchedule, _arg3_publishSchedule, _arg4_publishSchedule, _arg5_publishSchedule, _arg6_publishSchedule, _arg7_publishSchedule, _arg8_publishSchedule, _arg9_publishSchedule);
                    reply.writeNoException();
                    reply.writeIntArray(_arg9_publishSchedule);
                    return true;
                case TRANSACTION_deleteSchedule:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_deleteSchedule = data.readInt();
                    String _arg1_deleteSchedule = data.readString();
                    String _arg2_deleteSchedule = data.readString();
                    this.deleteSchedule(_arg0_deleteSchedule, _arg1_deleteSchedule, _arg2_deleteSchedule);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_sendPlatformRes:
                    data.enforceInterface(DESCRIPTOR);
                    // The string comes first, then the int, mirroring sendPlatformRes in Proxy.
                    String _arg0_sendPlatformRes = data.readString();
                    int _arg1_sendPlatformRes = data.readInt();
                    this.sendPlatformRes(_arg0_sendPlatformRes, _arg1_sendPlatformRes);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_updateSuperGroup:
                    data.enforceInterface(DESCRIPTOR);
                    // Takes no arguments: the implementation runs and only the status is written.
                    this.updateSuperGroup();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_entireUpdateDone:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_entireUpdateDone = data.readInt();
                    int _arg1_entireUpdateDone = data.readInt();
                    this.entireUpdateDone(_arg0_entireUpdateDone, _arg1_entireUpdateDone);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_collectionModNotice:
                    data.enforceInterface(DESCRIPTOR);
                    // Thirteen reads. The long in seventh position and the long array at the end
                    // must match writeLong and writeLongArray on the proxy side.
                    String _arg0_collectionModNotice = data.readString();
                    int _arg1_collectionModNotice = data.readInt();
                    int _arg2_collectionModNotice = data.readInt();
                    int _arg3_collectionModNotice = data.readInt();
                    int _arg4_collectionModNotice = data.readInt();
                    String _arg5_collectionModNotice = data.readString();
                    long _arg6_collectionModNotice = data.readLong();
                    int _arg7_collectionModNotice = data.readInt();
                    int _arg8_collectionModNotice = data.readInt();
                    String _arg9_collectionModNotice = data.readString();
                    String _arg10_collectionModNotice = data.readString();
                    int _arg11_collectionModNotice = data.readInt();
                    // createLongArray reads the long array last. After the call, the array,
                    // possibly modified, goes back with writeLongArray.
                    long[] _arg12_collectionModNotice = data.createLongArray();
                    this.collectionModNotice(_arg0_collectionModNotice, _arg1_collectionModNotice, _arg2_collectionModNotice, _arg3_collectionModNotice, _arg4_collectionModNotice, _arg5_collectionModNotice, _arg6_collectionModNotice, _arg7_collectionModNotice, _arg8_collectionModNotice, _arg9_collectionModNotice, _arg10_collectionModNotice, _arg11_collectionModNotice, _arg12_collectionModNotice);
                    reply.writeNoException();
                    reply.writeLongArray(_arg12_collectionModNotice);
                    return true;
                case TRANSACTION_groupPushFlag:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_groupPushFlag = data.readInt();
                    String _arg1_groupPushFlag = data.readString();
                    int _arg2_groupPushFlag = data.readInt();
                    this.groupPushFlag(_arg0_groupPushFlag, _arg1_groupPushFlag, _arg2_groupPushFlag);
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not listed here, including Binder's own system codes, go to
                    // Binder.onTransact, which handles the standard ones and returns false for the
                    // rest. A false return reaches the caller as a false result from transact, and
                    // that is what triggers the proxy's default-implementation fallback.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Installs a process-wide fallback that every Proxy uses when a transaction is not
         * handled. Only the first non-null implementation is accepted. A null argument, or any
         * call after one has been set, returns false and leaves the current fallback in place.
         */
        public static boolean setDefaultImpl(ICommunicationService impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the fallback, or null when none has been installed. Proxies check it on every
         * call whose transaction reports false.
         */
        public static ICommunicationService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Client-side implementation bound to one remote binder. Each method obtains a request
         * Parcel and a reply Parcel, writes the token and then the arguments, and transacts
         * synchronously with flags 0. If transact returns false and a default implementation is
         * installed, the call falls back to it. Otherwise the method reads the exception status
         * and any results. Both parcels are recycled in finally.
         */
        private static class Proxy implements ICommunicationService {
            /**
             * Static, so shared by every Proxy in the process, and written only through
             * Stub.setDefaultImpl.
             */
            public static ICommunicationService sDefaultImpl;
            /**
             * The binder of the service object. Every call goes through its transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returning the wrapped binder means that passing this proxy into another Binder call
             * sends the service's own binder, not a new one.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Answered locally from the constant, without a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * This is the pattern shared by all 36 registration proxies, where the only argument
             * is the callback's binder.
             */
            public void registerLoginCallback(ILoginCallback callback) throws RemoteException {
                // Parcels come from a shared pool. Each one obtained here is returned with recycle
                // in the finally block, including on exceptions and on the early fallback return.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token must come first, because enforceInterface on the service side
                    // reads it before anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of failing with a
                    // NullPointerException on asBinder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes a two-way call: the thread waits until the service's
                    // onTransact finishes and the reply is filled. transact returns false when the
                    // remote onTransact did not handle this code.
                    boolean _status = this.mRemote.transact(TRANSACTION_registerLoginCallback, _data, _reply, 0);
                    // The call goes to the default implementation only when the code was not
                    // handled and a fallback is installed, and it passes the original callback
                    // object rather than its binder. With no fallback, execution continues to
                    // readException.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerLoginCallback(callback);
                        return;
                    }

                    // readException reads the status header written by the service. If the service
                    // wrote an exception instead of calling writeNoException, readException
                    // rethrows it here in the caller's thread.
                    _reply.readException();
                } finally {
                    // The reply is recycled before the request. Both are recycled whether the call
                    // succeeded, fell back or threw.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterLoginCallback(ILoginCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 2 must match TRANSACTION_unregisterLoginCallback in the service
                    // process. A service with different numbering would run another method on this
                    // request.
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterLoginCallback, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterLoginCallback(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerContactUpdate(IContactUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerContactUpdate, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerContactUpdate(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterContactUpdate(IContactUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterContactUpdate, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterContactUpdate(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerUserSetting(IEditUserCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerUserSetting, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerUserSetting(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterUserSetting(IEditUserCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterUserSetting, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterUserSetting(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerConversation(IConversationCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerConversation, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerConversation(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterConversation(IConversationCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterConversation, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterConversation(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerRoamDataEdit(IRoamDataEditCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerRoamDataEdit, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerRoamDataEdit(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterRoamDataEdit(IRoamDataEditCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterRoamDataEdit, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterRoamDataEdit(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerUserStatus(IUserStatusCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerUserStatus, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerUserStatus(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterUserStatus(IUserStatusCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterUserStatus, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterUserStatus(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerContactView(IContactViewCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerContactView, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerContactView(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterContactView(IContactViewCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterContactView, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterContactView(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerChatMessage(IChatMessageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerChatMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerChatMessage(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterChatMessage(IChatMessageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterChatMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterChatMessage(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerGroupChat(IGroupChatCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerGroupChat, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerGroupChat(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterGroupChat(IGroupChatCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterGroupChat, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterGroupChat(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerQuitGroup(IQuitGroupCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerQuitGroup, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerQuitGroup(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterQuitGroup(IQuitGroupCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterQuitGroup, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterQuitGroup(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerUpdateChat(IUpdateChatCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerUpdateChat, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerUpdateChat(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterUpdateChat(IUpdateChatCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterUpdateChat, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterUpdateChat(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerPublishSchedule(IPublicshSheduleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerPublishSchedule, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerPublishSchedule(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterPublishSchedule(IPublicshSheduleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterPublishSchedule, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterPublishSchedule(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerPlatformMessage(IPlatformMessageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerPlatformMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerPlatformMessage(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterPlatformMessage(IPlatformMessageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterPlatformMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterPlatformMessage(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerScheduleNotice(IScheduleNoticeCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerScheduleNotice, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerScheduleNotice(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterScheduleNotice(IScheduleNoticeCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterScheduleNotice, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterScheduleNotice(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerScheduleDelete(IScheduleDeleteCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerScheduleDelete, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerScheduleDelete(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterScheduleDelete(IScheduleDeleteCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterScheduleDelete, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterScheduleDelete(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerYhbyMessage(IChatYhbyMessageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerYhbyMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerYhbyMessage(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterYhbyMessage(IChatYhbyMessageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterYhbyMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterYhbyMessage(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerBroadcastMeesage(IBroadcastMessageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerBroadcastMeesage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerBroadcastMeesage(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterBroadcastMeeage(IBroadcastMessageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterBroadcastMeeage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterBroadcastMeeage(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registerYhwyMessage(IYhwyChatMessageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerYhwyMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerYhwyMessage(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void unregisterYhwyMessage(IYhwyChatMessageCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterYhwyMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterYhwyMessage(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Unlike the void calls, _result is declared before try so it can be returned after
             * finally has recycled both parcels.
             */
            public boolean login(String userName, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(userName);
                    _data.writeString(password);
                    boolean _status = this.mRemote.transact(TRANSACTION_login, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        // The fallback's answer is returned directly. The finally block still
                        // recycles the parcels before the method exits.
                        return Stub.getDefaultImpl().login(userName, password);
                    }

                    _reply.readException();
                    // Read only after readException, so a service-side exception surfaces here as
                    // an exception and is never decoded as a boolean.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * type, then content, as an int and then a string. Any mismatch with the dispatcher's
             * readInt and readString order would hand the service wrong values.
             */
            public void editUserInfo(int type, String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(content);
                    boolean _status = this.mRemote.transact(TRANSACTION_editUserInfo, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().editUserInfo(type, content);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * No arguments beyond the token. The reply holds the status header and one int.
             */
            public boolean checkContactUpdate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_checkContactUpdate, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkContactUpdate();
                    }

                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * The request is just the token, and the reply is just the status.
             */
            public void updateContact() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_updateContact, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateContact();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void refreshContacts() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_refreshContacts, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().refreshContacts();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * contactId is written second, and the service reads it as the second int.
             */
            public void getContactInfo(int type, int contactId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(contactId);
                    boolean _status = this.mRemote.transact(TRANSACTION_getContactInfo, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getContactInfo(type, contactId);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * userId is written first and userIds second. If userIds is null, writeIntArray writes
             * a length of -1 and the service sees null.
             */
            public void pullStatus(int userId, int[] userIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeIntArray(userIds);
                    boolean _status = this.mRemote.transact(TRANSACTION_pullStatus, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().pullStatus(userId, userIds);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The service reads the string and then the int, in that order.
             */
            public void setChatId(String chatId, int chatType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(chatId);
                    _data.writeInt(chatType);
                    boolean _status = this.mRemote.transact(TRANSACTION_setChatId, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setChatId(chatId, chatType);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Four ints and a string, written in the order the dispatcher reads them back. Values
             * reach the service by position alone.
             */
            public void sendSyncRead(int type, int chatType, int chatId, int messageId, String lastMsgKey) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(chatType);
                    _data.writeInt(chatId);
                    _data.writeInt(messageId);
                    _data.writeString(lastMsgKey);
                    boolean _status = this.mRemote.transact(TRANSACTION_sendSyncRead, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendSyncRead(type, chatType, chatId, messageId, lastMsgKey);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Only chatType is written, and the caller's list contents are never sent. On the
             * fallback path, the default implementation receives the caller's list directly
             * instead of a fresh one.
             */
            public void sendSyncReadModel(int chatType, List<ChatSysModel> messageIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(chatType);
                    boolean _status = this.mRemote.transact(TRANSACTION_sendSyncReadModel, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendSyncReadModel(chatType, messageIds);
                        return;
                    }

                    _reply.readException();
                    // readTypedList overwrites existing entries in messageIds with the returned
                    // ChatSysModel objects and trims or extends the list to the returned count.
                    // For example, a list of five entries that gets two back ends with exactly
                    // those two.
                    _reply.readTypedList(messageIds, ChatSysModel.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Two ints and then the array. No readIntArray follows, so the caller's array is left
             * untouched.
             */
            public void RoamDataEdit(int type, int chatType, int[] chatId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(chatType);
                    _data.writeIntArray(chatId);
                    boolean _status = this.mRemote.transact(TRANSACTION_RoamDataEdit, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().RoamDataEdit(type, chatType, chatId);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Returns the decoded boolean, or on the fallback path the default implementation's
             * answer, which is false for Default.
             */
            public boolean clientExit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_clientExit, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().clientExit();
                    }

                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Eleven writes whose types and order must match the dispatcher's reads exactly:
             * writeInt, writeString, writeLong, writeInt, writeString, five writeInt calls and a
             * closing writeLong.
             */
            public void sendMessageWithReceipt(int from, String to, long messageId, int chatType, String content, int subType, int flags, int codingMode, int priority, int attrFlags, long serial) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(from);
                    _data.writeString(to);
                    _data.writeLong(messageId);
                    _data.writeInt(chatType);
                    _data.writeString(content);
                    _data.writeInt(subType);
                    _data.writeInt(flags);
                    _data.writeInt(codingMode);
                    _data.writeInt(priority);
                    _data.writeInt(attrFlags);
                    _data.writeLong(serial);
                    boolean _status = this.mRemote.transact(TRANSACTION_sendMessageWithReceipt, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendMessageWithReceipt(from, to, messageId, chatType, content, subType, flags, codingMode, priority, attrFlags, serial);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Thirteen writes. The two strings after the seventh value and the four trailing ints
             * must keep this order for the service's reads to line up.
             */
            public void sendFileMessageWithReceipt(int from, String to, long messageId, int chatType, String content, int subType, int flags, String fileName, String width, int size, int hasThumb, int duration, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(from);
                    _data.writeString(to);
                    _data.writeLong(messageId);
                    _data.writeInt(chatType);
                    _data.writeString(content);
                    _data.writeInt(subType);
                    _data.writeInt(flags);
                    _data.writeString(fileName);
                    _data.writeString(width);
                    _data.writeInt(size);
                    _data.writeInt(hasThumb);
                    _data.writeInt(duration);
                    _data.writeInt(status);
                    boolean _status_local = this.mRemote.transact(TRANSACTION_sendFileMessageWithReceipt, _data, _reply, 0);
                    if (!_status_local && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendFileMessageWithReceipt(from, to, messageId, chatType, content, subType, flags, fileName, width, size, hasThumb, duration, status);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The same first nine writes as sendMessageWithReceipt, stopping before the attribute
             * flags and serial.
             */
            public void sendMessage(int from, String to, long messageId, int chatType, String content, int subType, int flags, int codingMode, int priority) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(from);
                    _data.writeString(to);
                    _data.writeLong(messageId);
                    _data.writeInt(chatType);
                    _data.writeString(content);
                    _data.writeInt(subType);
                    _data.writeInt(flags);
                    _data.writeInt(codingMode);
                    _data.writeInt(priority);
                    boolean _status = this.mRemote.transact(TRANSACTION_sendMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendMessage(from, to, messageId, chatType, content, subType, flags, codingMode, priority);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The same writes as sendFileMessageWithReceipt without the final int.
             */
            public void sendFileMessage(int from, String to, long messageId, int chatType, String content, int subType, int flags, String fileName, String width, int size, int hasThumb, int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(from);
                    _data.writeString(to);
                    _data.writeLong(messageId);
                    _data.writeInt(chatType);
                    _data.writeString(content);
                    _data.writeInt(subType);
                    _data.writeInt(flags);
                    _data.writeString(fileName);
                    _data.writeString(width);
                    _data.writeInt(size);
                    _data.writeInt(hasThumb);
                    _data.writeInt(duration);
                    boolean _status = this.mRemote.transact(TRANSACTION_sendFileMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendFileMessage(from, to, messageId, chatType, content, subType, flags, fileName, width, size, hasThumb, duration);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The second value is written with writeLong, giving the request the layout int, long,
             * int, int.
             */
            public void sendReceipt(int type, long chatType, int chatId, int msgId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeLong(chatType);
                    _data.writeInt(chatId);
                    _data.writeInt(msgId);
                    boolean _status = this.mRemote.transact(TRANSACTION_sendReceipt, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendReceipt(type, chatType, chatId, msgId);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The long is the fifth value, written between the four ints and the content string.
             */
            public void sendBroadcastMessage(int sites, int from, int size, int expire, long chatType, String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sites);
                    _data.writeInt(from);
                    _data.writeInt(size);
                    _data.writeInt(expire);
                    _data.writeLong(chatType);
                    _data.writeString(content);
                    boolean _status = this.mRemote.transact(TRANSACTION_sendBroadcastMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendBroadcastMessage(sites, from, size, expire, chatType, content);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Nine writes: four ints, a long, three strings, then an int.
             */
            public void sendBroadcastFileMessage(int sites, int from, int size, int expire, long duration, String to, String content, String fileName, int width) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(sites);
                    _data.writeInt(from);
                    _data.writeInt(size);
                    _data.writeInt(expire);
                    _data.writeLong(duration);
                    _data.writeString(to);
                    _data.writeString(content);
                    _data.writeString(fileName);
                    _data.writeInt(width);
                    boolean _status = this.mRemote.transact(TRANSACTION_sendBroadcastFileMessage, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendBroadcastFileMessage(sites, from, size, expire, duration, to, content, fileName, width);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The array goes out with writeIntArray and, after a successful call, comes back into
             * the same array object through readIntArray. On the fallback path, the default
             * implementation receives the array itself and may change it directly.
             */
            public void createChatGroup(String url, String key, int[] provinceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeString(key);
                    _data.writeIntArray(provinceId);
                    boolean _status = this.mRemote.transact(TRANSACTION_createChatGroup, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().createChatGroup(url, key, provinceId);
                        return;
                    }

                    _reply.readException();
                    // Copies the values in place and throws if the returned length differs, so the
                    // caller's array reference keeps its identity and its length.
                    _reply.readIntArray(provinceId);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The int array makes the same round trip as in createChatGroup: it is written out and
             * then read back into chatType after readException.
             */
            public void editChatGroupMember(String chatId, int type, int[] chatType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(chatId);
                    _data.writeInt(type);
                    _data.writeIntArray(chatType);
                    boolean _status = this.mRemote.transact(TRANSACTION_editChatGroupMember, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().editChatGroupMember(chatId, type, chatType);
                        return;
                    }

                    _reply.readException();
                    _reply.readIntArray(chatType);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void getChatGroupInfo(String chatId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(chatId);
                    boolean _status = this.mRemote.transact(TRANSACTION_getChatGroupInfo, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getChatGroupInfo(chatId);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void updateChatGroup(String chatId, String subject) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(chatId);
                    _data.writeString(subject);
                    boolean _status = this.mRemote.transact(TRANSACTION_updateChatGroup, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateChatGroup(chatId, subject);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void quitGroup(String chatId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(chatId);
                    boolean _status = this.mRemote.transact(TRANSACTION_quitGroup, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().quitGroup(chatId);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Ten writes. The int array goes out last and is read back into the same array after
             * readException.
             */
            public void publishSchedule(int from, String to, String content, String start_time, String end_time, int repeat_type, int remind, int remind_param, int msgType, int[] format) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(from);
                    _data.writeString(to);
                    _data.writeString(content);
                    _data.writeString(start_time);
                    _data.writeString(end_time);
                    _data.writeInt(repeat_type);
                    _data.writeInt(remind);
                    _data.writeInt(remind_param);
                    _data.writeInt(msgType);
                    _data.writeIntArray(format);
                    boolean _status = this.mRemote.transact(TRANSACTION_publishSchedule, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().publishSchedule(from, to, content, start_time, end_time, repeat_type, remind, remind_param, msgType, format);
                        return;
                    }

                    _reply.readException();
                    _reply.readIntArray(format);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * An int and two strings, with no data coming back.
             */
            public void deleteSchedule(int from, String to, String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(from);
                    _data.writeString(to);
                    _data.writeString(content);
                    boolean _status = this.mRemote.transact(TRANSACTION_deleteSchedule, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().deleteSchedule(from, to, content);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The string is written before the int, and the service reads them with readString and
             * then readInt.
             */
            public void sendPlatformRes(String to, int from) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(to);
                    _data.writeInt(from);
                    boolean _status = this.mRemote.transact(TRANSACTION_sendPlatformRes, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendPlatformRes(to, from);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void updateSuperGroup() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = this.mRemote.transact(TRANSACTION_updateSuperGroup, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateSuperGroup();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Two ints, with no result.
             */
            public void entireUpdateDone(int from, int to) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(from);
                    _data.writeInt(to);
                    boolean _status = this.mRemote.transact(TRANSACTION_entireUpdateDone, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().entireUpdateDone(from, to);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Thirteen writes ending with writeLongArray. After the call, readLongArray copies the
             * service's returned values into alive in place.
             */
            public void collectionModNotice(String from, int to, int chatType, int messageId, int codingMode, String chatId, long admin, int priority, int flags, String soption, String option, int attrFlags, long[] alive) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(from);
                    _data.writeInt(to);
                    _data.writeInt(chatType);
                    _data.writeInt(messageId);
                    _data.writeInt(codingMode);
                    _data.writeString(chatId);
                    _data.writeLong(admin);
                    _data.writeInt(priority);
                    _data.writeInt(flags);
                    _data.writeString(soption);
                    _data.writeString(option);
                    _data.writeInt(attrFlags);
                    _data.writeLongArray(alive);
                    boolean _status = this.mRemote.transact(TRANSACTION_collectionModNotice, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().collectionModNotice(from, to, chatType, messageId, codingMode, chatId, admin, priority, flags, soption, option, attrFlags, alive);
                        return;
                    }

                    _reply.readException();
                    // Requires the returned length to equal alive.length; otherwise Parcel throws.
                    _reply.readLongArray(alive);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Writes an int, a string and an int, in that order.
             */
            public void groupPushFlag(int from, String to, int msgIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(from);
                    _data.writeString(to);
                    _data.writeInt(msgIds);
                    boolean _status = this.mRemote.transact(TRANSACTION_groupPushFlag, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().groupPushFlag(from, to, msgIds);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * Implementation in which every interface call does nothing: void methods return at once and
     * the three boolean methods return false. Subclassing it and overriding only the needed calls
     * gives a fallback for Stub.setDefaultImpl without writing all 67 methods.
     */
    public static class Default implements ICommunicationService {

        public IBinder asBinder() {
            // No binder backs this object, so it can only be used in-process, for example as the
            // proxy fallback, and cannot be sent to another process.
            return null;
        }

        /**
         * Callbacks registered here are discarded, so a callback passed through the fallback is
         * never invoked by it.
         */
        public void registerLoginCallback(ILoginCallback callback) throws RemoteException {
        }

        public void unregisterLoginCallback(ILoginCallback callback) throws RemoteException {
        }

        public void registerContactUpdate(IContactUpdateCallback callback) throws RemoteException {
        }

        public void unregisterContactUpdate(IContactUpdateCallback callback) throws RemoteException {
        }

        public void registerUserSetting(IEditUserCallback callback) throws RemoteException {
        }

        public void unregisterUserSetting(IEditUserCallback callback) throws RemoteException {
        }

        public void registerConversation(IConversationCallback callback) throws RemoteException {
        }

        public void unregisterConversation(IConversationCallback callback) throws RemoteException {
        }

        public void registerRoamDataEdit(IRoamDataEditCallback callback) throws RemoteException {
        }

        public void unregisterRoamDataEdit(IRoamDataEditCallback callback) throws RemoteException {
        }

        public void registerUserStatus(IUserStatusCallback callback) throws RemoteException {
        }

        public void unregisterUserStatus(IUserStatusCallback callback) throws RemoteException {
        }

        public void registerContactView(IContactViewCallback callback) throws RemoteException {
        }

        public void unregisterContactView(IContactViewCallback callback) throws RemoteException {
        }

        public void registerChatMessage(IChatMessageCallback callback) throws RemoteException {
        }

        public void unregisterChatMessage(IChatMessageCallback callback) throws RemoteException {
        }

        public void registerGroupChat(IGroupChatCallback callback) throws RemoteException {
        }

        public void unregisterGroupChat(IGroupChatCallback callback) throws RemoteException {
        }

        public void registerQuitGroup(IQuitGroupCallback callback) throws RemoteException {
        }

        public void unregisterQuitGroup(IQuitGroupCallback callback) throws RemoteException {
        }

        public void registerUpdateChat(IUpdateChatCallback callback) throws RemoteException {
        }

        public void unregisterUpdateChat(IUpdateChatCallback callback) throws RemoteException {
        }

        public void registerPublishSchedule(IPublicshSheduleCallback callback) throws RemoteException {
        }

        public void unregisterPublishSchedule(IPublicshSheduleCallback callback) throws RemoteException {
        }

        public void registerPlatformMessage(IPlatformMessageCallback callback) throws RemoteException {
        }

        public void unregisterPlatformMessage(IPlatformMessageCallback callback) throws RemoteException {
        }

        public void registerScheduleNotice(IScheduleNoticeCallback callback) throws RemoteException {
        }

        public void unregisterScheduleNotice(IScheduleNoticeCallback callback) throws RemoteException {
        }

        public void registerScheduleDelete(IScheduleDeleteCallback callback) throws RemoteException {
        }

        public void unregisterScheduleDelete(IScheduleDeleteCallback callback) throws RemoteException {
        }

        public void registerYhbyMessage(IChatYhbyMessageCallback callback) throws RemoteException {
        }

        public void unregisterYhbyMessage(IChatYhbyMessageCallback callback) throws RemoteException {
        }

        public void registerBroadcastMeesage(IBroadcastMessageCallback callback) throws RemoteException {
        }

        public void unregisterBroadcastMeeage(IBroadcastMessageCallback callback) throws RemoteException {
        }

        public void registerYhwyMessage(IYhwyChatMessageCallback callback) throws RemoteException {
        }

        public void unregisterYhwyMessage(IYhwyChatMessageCallback callback) throws RemoteException {
        }

        /**
         * Returns false for every login when used as the fallback.
         */
        public boolean login(String userName, String password) throws RemoteException {
            return false;
        }

        public void editUserInfo(int type, String content) throws RemoteException {
        }

        /**
         * Returns false for every check.
         */
        public boolean checkContactUpdate() throws RemoteException {
            return false;
        }

        public void updateContact() throws RemoteException {
        }

        public void refreshContacts() throws RemoteException {
        }

        public void getContactInfo(int type, int MemberId) throws RemoteException {
        }

        public void pullStatus(int size, int[] MemberId) throws RemoteException {
        }

        public void setChatId(String chatId, int sessionId) throws RemoteException {
        }

        public void sendSyncRead(int chatType, int unreadCount, int sessionId, int messageId, String chatId) throws RemoteException {
        }

        /**
         * Leaves messageIds unchanged, so a caller that reaches this through the fallback sees its
         * list exactly as it passed it.
         */
        public void sendSyncReadModel(int chatType, List<ChatSysModel> messageIds) throws RemoteException {
        }

        public void RoamDataEdit(int chatType, int chatId, int[] messageId) throws RemoteException {
        }

        /**
         * Returns false.
         */
        public boolean clientExit() throws RemoteException {
            return false;
        }

        public void sendMessageWithReceipt(int chatType, String chatId, long messageId, int from, String content, int subType, int flags, int codingMode, int priority, int attrFlags, long serial) throws RemoteException {
        }

        public void sendFileMessageWithReceipt(int chatType, String chatId, long messageId, int size, String content, int ext, int priority, String sessionId, String ext2, int ext3, int ext4, int ext5, int progress) throws RemoteException {
        }

        public void sendMessage(int chatType, String chatId, long messageId, int from, String content, int subType, int flags, int codingMode, int priority) throws RemoteException {
        }

        public void sendFileMessage(int chatType, String chatId, long messageId, int size, String content, int ext, int priority, String sessionId, String ext2, int ext3, int ext4, int ext5) throws RemoteException {
        }

        public void sendReceipt(int messageId, long chatType, int status, int alert) throws RemoteException {
        }

        public void sendBroadcastMessage(int senderId, int chatType, int subType, int format, long serial, String content) throws RemoteException {
        }

        public void sendBroadcastFileMessage(int senderId, int total, int chatType, int subType, long serial, String content, String path, String filename, int format) throws RemoteException {
        }

        /**
         * participants is left as given, so the caller sees the array it passed in.
         */
        public void createChatGroup(String subject, String chatId, int[] participants) throws RemoteException {
        }

        public void editChatGroupMember(String chatId, int opion, int[] participants) throws RemoteException {
        }

        public void getChatGroupInfo(String chatId) throws RemoteException {
        }

        public void updateChatGroup(String chatId, String subject) throws RemoteException {
        }

        public void quitGroup(String chatId) throws RemoteException {
        }

        public void publishSchedule(int chatType, String from, String to, String content, String subject, int priority, int flags, int format, int duration, int[] participants) throws RemoteException {
        }

        public void deleteSchedule(int chatType, String messageId, String scope) throws RemoteException {
        }

        public void sendPlatformRes(String messageId, int result) throws RemoteException {
        }

        public void updateSuperGroup() throws RemoteException {
        }

        public void entireUpdateDone(int dataType, int status) throws RemoteException {
        }

        /**
         * handle is left unmodified.
         */
        public void collectionModNotice(String groupID, int modtype, int fromId, int size, int priority, String subject, long messageId, int codingMode, int totalNum, String chatId, String soption, int options, long[] handle) throws RemoteException {
        }

        public void groupPushFlag(int opion, String chatId, int pushFlag) throws RemoteException {
        }
    }
}
