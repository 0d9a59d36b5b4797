/*
 * A callback contract through which the communication layer hands decoded results to the app. It
 * covers connection state, forced logout, server time and keepalive. It also covers chat messages
 * and read receipts, login and organisation and member downloads, group and virtual-group changes,
 * platform, schedule, broadcast, roaming, special-list and favourite sync. Implementers receive
 * model objects or raw protocol fields such as ids, int times and result flags. Several callbacks
 * carry a result or flag code alongside the data, and some come in pairs where one name ends in
 * Notice.
 */
package com.mirero.ecloud.communication.event;

import com.mirero.ecloud.communication.exception.MessageNotSendException;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.ec.model.PlatformMessage;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.model.ChatMessage;
import com.mirero.ecloud.model.ContactAck;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginParam;
import com.mirero.ecloud.model.ReadedNotice;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.model.SpecialMemberModel;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.model.UserRank;
import com.mirero.ecloud.model.UserRegion;
import com.mirero.ecloud.model.UserStatus;
import com.mirero.ecloud.model.UserWork;
import com.mirero.ecloud.model.VirtualGroupInfo;
import com.mirero.ecloud.model.WhiteMemberModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public interface CommunicationEvent {
	/**
	 * 掉线处理
	 */
	public void onDisconnected();

	/**
	 * 被踢掉处理
	 *            踢下线提示（1：被踢下咸， 2：其他人在PC登陆 3：其他人在Pad上登录）
	 */
	public void onForbidden(int type);

	/**
	 * 异常处理
	 */
	public void exceptionCaught(int functionNo,
			MessageNotSendException exception);

	/**
	 * 离线消息处理
	 */
	public void onOfflineMessage(int remainder);

	/**
	 * 获取服务器时间
	 * 
	 * @param flag
	 *            true:每次上线必发（校正时间用）;false:每10分钟7发<br>
	 *            自动校正登陆时间和消息时间
	 * @param servTime
	 *            当前服务器时间 -1:未更新
	 */
	public void onServTime(int flag, int servTime);

	/**
	 * 消息发送通知
	 * 
	 * @param funcNo
	 *            功能号
	 * @param sequence
	 *            发送序列号
	 */
	public void onSent(int funcNo, long sequence);

	/**
	 * 接收新消息
	 */
	public void onMessageReceive(ChatMessage chatMessage);

	/**
	 * 已读状态通知（需要根据用户的阅读状态设置UI的显示）
	 * 
	 * @param uid
	 *            被通知的用户ID
	 * @param msgType
	 *            消息类型
	 * @param msgID
	 *            消息ID
	 * @param msgVersion
	 *            消息版本号
	 * @param readedUid
	 *            已读的用户ID
	 * @param time
	 *            已读时间
	 */
	public void onMessageReadNotice(int uid, int msgType, long msgID,
			int msgVersion, int readedUid, int time);

	/**
	 * 消息已读发送结果通知
	 */
	public void onMessageReadSent(int funcNo, long seq);

	/**
	 * Receives the source user id and an int time, the same int time type used by onServTime and
	 * the read notices.
	 */
	public void onUserRelogin(int srcUid, int time);

	/**
	 * 会员的状态回调
	 * 
	 * @param stateMap
	 *            uid 状态map
	 */
	public void onUserStatusNotice(HashMap<Integer, UserStatus> stateMap);
	
	/**
	 * 获取一次性获取多人员状态回调
	 */
	public void onEmployeeStateGet(HashMap<Integer, UserStatus> map, int status);

	/**
	 * 登录返回处理
	 * 
	 * @param loginResult
	 *            登录结果
	 * @param employee
	 *            登录成功的用户信息
	 */
	public void onLogin(int loginResult, Employee employee,
			LoginParam loginParam);

	/**
	 * 初始化组织架构返回
	 * 
	 * @param increment
	 *            增量增加
	 */
	public void onDeptDownload(ArrayList<DeptInfo> deptInfoList,
			boolean increment);

	/**
	 * 成员信息下载
	 * 
	 * @param type
	 *            下载类型 1：全量 2：增量
	 * @param errCode
	 *            错误标识 （0正确） 未知错误 ：其他
	 */
	public void onEmployeeInfoDownload(int type, int errCode, Employee employee);

	/**
	 * 成员变动表下载
	 * 
	 * @param type
	 *            下载类型 1：全量 2：增量
	 * @param changeEmployeeList
	 *            成员变动表
	 */
	public void onChangeEmployeeDownload(int type,
			ArrayList<ChangeEmployee> changeEmployeeList, boolean last);

	/**
	 * 用上个成员变动表表下载位置下载
	 * 
	 * @param type
	 *            下载类型 1：全量 2：增量
	 * @param errCode
	 *            错误标识 （0正确） 未知错误 ：其他
	 * @param undefine
	 *            最新的版本文件号
	 */
	public void onEntireUpdate(int type, int errCode, int undefine);

	/**
	 * 被邀请加入讨论组处理
	 * 
	 * @param desUid
	 *            邀请人ID
	 */
	public void onGroupInfoGet(int desUid, int type, String groupNo,
			String groupName, int permission, int[] userArray);

	/**
	 * count travels beside useridArray rather than being derived from it, so an implementation
	 * that relies on one should not assume the other matches.
	 */
	public void onPlatGroupCreateNotice(int senderUser, String employeeNo,
			String employeeName, int count, int[] useridArray);

	/**
	 * Members arrive as a list of string-to-integer maps rather than a plain id array, unlike the
	 * discussion-group callbacks.
	 */
	public void onFixedGroupCreated(int desUid, String groupNo,
			String groupName, String groupMgr, int permission, int count,
			ArrayList<HashMap<String, Integer>> hashMaps);

	/**
	 * Takes the same parameters as onFixedGroupCreated, plus userGroupId and lastChatTime appended
	 * at the end.
	 */
	public void onSuperFixedGroupCreated(int desUid, String groupNo,
			String groupName, String groupMgr, int permission, int count,
			ArrayList<HashMap<String, Integer>> hashMaps,int userGroupId,int lastChatTime);

	/**
	 * 被邀请加入讨论组 名称公告回调
	 */
	public void onFxedGroupNameChange(int senderUid, int desUid,
			String papaGroupNo, String childGroupNo);

	/**
	 * Has exactly the signature of onFxedGroupNameChange; implementers can tell the two events
	 * apart only by which method is invoked.
	 */
	public void onFxedGroupNoticeChange(int senderUid, int desUid,
			String papaGroupNo, String childGroupNo);

	/**
	 * mode selects the kind of member change, and the affected members come in the same map-list
	 * form as group creation.
	 */
	public void onFixedGroupMemberChange(int senderUid, int desUid,
			int mode, String groupNo, int count,
			ArrayList<HashMap<String, Integer>> hashMaps);

	/**
	 * Identifies the group only by groupNo plus a status code, with no member data.
	 */
	public void onFixedGroupDelete(int uid, int status, String groupNo);

	/**
	 * 用户更改信息回调
	 */
	public void onUserInfoEdit(int result, int desUid, String icon);

	/**
	 * type says which field changed and value carries its new content as a string.
	 */
	public void onUserInfoEditNotice(int desUid, int type, String value);

	/**
	 * 加入的群的时间回调 更新本地数据库
	 */
	public void onScreenGroup(int time, String groupNo);

	/**
	 * A result code paired with the group number; the callback gives no detail beyond these two.
	 */
	public void onQuitGroup(int result, String groupNo);

	public void onGroupEdit(int result, String groupNo, String groupName,
			int count);

	/**
	 * Differs from onGroupCreateNotice by carrying a result code, while the notice carries a count
	 * instead.
	 */
	public void onGroupCreated(int result, String groupNo,
			String groupName, int userid, int[] useridArray);

	public void onGroupCreateNotice(int userid, String groupNo,
			String groupName, int count, int[] useridArray);

	/**
	 * 创建讨论组回调处理
	 * 
	 * @param groupNo
	 *            讨论组号
	 * @param time
	 *            讨论组时间
	 */
	public void onGroupMemberEdit(int result, String groupNo, int userid,
			int time, int[] useridArray);

	/**
	 * 群成员单个变动通知
	 * 
	 * @param senderid
	 *            操作者ID
	 * @param groupNo
	 *            讨论组号
	 * @param userid
	 *            修改成员ID
	 * @param type
	 *            0 : 删除 1 添加
	 */
	public void onGroupMemberEditNotice(int senderid, String groupNo,
			int userid, int type, int[] userArray);

	/**
	 * 修改讨论组成员通知
	 * 
	 * @param groupNo
	 *            讨论组号
	 */
	public void onGroupEditNotice(String groupNo, String groupName,
			int userid, int updateType, int servTime);

	/**
	 * Carries no result code, unlike onQuitGroup, which reports a result for the same group
	 * number.
	 */
	public void onQuitGroupNotice(int uid, int type, String groupNo);

	/**
	 * 创建星标群回调处理
	 * 
	 * @param groupNo
	 *            讨论组号
	 */
	public void onVirtualGroupDownload(String virNo, String groupNo,
			int groupType, int[] userArray);

	/**
	 * Returns result, type, time and version as plain ints, while virtualGroupNotice also delivers
	 * a VirtualGroupInfo object.
	 */
	public void virtualGroupResp(int result, int uid, int groupType, int time,
			int ver);

	public void virtualGroupNotice(int senderUid, int uid, int groupType,
			int ver, int status, VirtualGroupInfo groupInfo);

	/**
	 * Carries both the source uid and the target uid, together with a group type, an id and a
	 * time.
	 */
	public void onCompLastTimeNotice(int srcUid, int uid, int groupType,
			int id, int time);

	/**
	 * The increment flag has the same meaning as in onDeptDownload, so both handlers can share
	 * merge logic.
	 */
	public void onUserDeptDownload(ArrayList<UserDept> userDeptList,
			boolean increment);

	/**
	 * 隐藏部门下载
	 */
	public void onHideDeptDownload(ArrayList<DeptInfo> changeDepts,
			boolean isEnd, int defaultHideType, int updateTime);

	/**
	 * Delivers a batch list of read notices, rather than the single notice passed to
	 * onMessageReadNotice.
	 */
	public void onReadedNotice(ArrayList<ReadedNotice> implicitMessageList);

	/**
	 * flag accompanies the whole platform list, and the individual messages later arrive through
	 * onPlatformMessageNotice.
	 */
	public void onPlatformSync(int flag, ArrayList<Platform> platformList);

	public void onPlatformMessageRsp(int result);

	public void onPlatformMessageNotice(PlatformMessage platformMessage);

	/**
	 * 平台日程消息
	 */
	public void onPlatformScheduleMessageNotice(String scheduleMessage);

	// autocode for CommunicationEvent START

	public void onUpdateUserWork(int funNo,
			ArrayList<UserWork> params);

	/**
	 * Shares the funNo-plus-list shape of onUpdateUserWork and onUpdateUserRank, so one dispatch
	 * pattern can serve all three.
	 */
	public void onUpdateUserRegion(int funNo,
			ArrayList<UserRegion> params);

	public void onUpdateUserRank(int funNo,
			ArrayList<UserRank> params);

	public void onContactsAck(int funNo, ContactAck params);

	// autocode for CommunicationEvent END

	public void onCreatSchedule(int Rspflag, String id, int time);

	/**
	 * Deletion is keyed by the string id, matching the id returned by onCreatSchedule.
	 */
	public void onDeleteSchedule(int Rspflag, String eid);

	public void onCreatScheduleNotice(ScheduleModel model);

	public void onDeleteScheduleNotice(int tfag, String eid, String groupid);

	/**
	 * Ids arrive as a HashSet, so duplicates are already collapsed before the callback.
	 */
	public void onRoamData(int rspFlag, HashSet<Integer> idsList);

	public void onRoamDataEditAck(int rspFlag);

	/**
	 * sum is passed separately from the two lists, and the special and white lists are delivered
	 * together.
	 */
	public void onSpecialListGet(int rspFlag, int sum,
			List<SpecialMemberModel> list, List<WhiteMemberModel> whiteMemberlist);

	/**
	 * Adds and removals come in separate lists, and serverTime is a long here, while most other
	 * callbacks take int times.
	 */
	public void onSpecialListUpdateNotice(int result, int
			addfriendflag, List<SpecialMemberModel> addlist, List<WhiteMemberModel> remove, long serverTime);

	/**
	 * Uses the same long sequence type as onSent.
	 */
	public void onBroadcastMessageSent(int result, long sequence);

	public void onBroadcastMessageReply(ChatMessage message);

	/**
	 * Passes every broadcast field as a separate argument instead of a ChatMessage, with chatTime
	 * and voiceDuration as longs.
	 */
	public void onBroadcastMessageNotice(int channelType, int channelId,
			int adminId, String adminName, String chatContent, long chatTime,
			int messageVersion, int messageType, long voiceDuration,
			int messageSubType, String messageUUID, String transferContent);

	/**
	 * The boolean is named only is; its meaning is not shown beyond being passed with the flag and
	 * the map.
	 */
	public void onAlbumChangeList(int flag, HashMap<Integer, Integer> map, boolean is);

	/**
	 * function and the connectors array accompany the favourite model.
	 */
	public void collectionNotice(ChatFavoriteModel model, int function,
			long[] connectors);

	/**
	 * Shares its flag, offset and result shape with collectionModResponse.
	 */
	public void collectionSyncResponse(int flag, int offset, int result);

	public void collectionModResponse(int flag, int offset, int result);
	/**
	 * Receives only a call flag; no other data accompanies the keepalive.
	 */
	public void onAlive(int callFlag);

}
