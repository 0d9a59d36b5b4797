package com.mirero.ecloud.communication.impl;

import android.util.Log;

import com.mirero.ecloud.communication.event.CommunicationEvent;
import com.mirero.ecloud.communication.exception.MessageNotSendException;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.OutgoingMessage;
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
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Links the protocol session to the app. Outgoing requests go to the session, and each callback is
 * passed on to the registered CommunicationEvent. If no listener is set, or it has been set back
 * to null, every callback is dropped without any log entry.
 */
public class ECloudMessenger {
	private CommunicationEvent communicationEvent;
    /**
     * The session is created together with this object and receives it as an argument. This is the
     * only place the field is assigned.
     */
    private ECloudSession session=new ECloudSession(this);
    
    /**
     * Returns whatever the session reports for the connection attempt. Host and port are passed
     * through unchanged.
     */
    public boolean start(String host, int port){
        return session.start(host, port);
    }
    
    /**
     * This only closes the session; destroy is a separate session call.
     */
    public void stop(){
    	if(session!=null){
			session.close();
		}else{
			// This line is logged only when there is no session to close.
			Log.i("ECloudMessenger", "通讯被停止");
		}
    }
   
    
    /**
     * Calls the session's destroy rather than close. The field is not cleared, so later calls
     * still reach the same session object.
     */
    public void destroy() {
		if(session!=null){
			session.destroy();
		}
    }

	/**
	 * Forwarded without the null check that stop, destroy and send make on the session.
	 */
	public void setSessionId(int sessionId) {
		session.setSessionId(sessionId);
	}
    
    public void setCommunicationEvent(CommunicationEvent communicationEvent){
    	this.communicationEvent=communicationEvent;
    }
    
    /**
     * Hands the message to the session's asynchronous send and returns nothing, so the caller gets
     * no result from this call.
     */
    public void send(OutgoingMessage data) {
    	if(session!=null){
    		session.sendAsynchronousMessage(data);
    	}else{
    		// Without a session, the message is written to the lost-message log instead of raising
    		// an error.
    		DBLog.writeLoseMesage("ECloudMessenger send(): session=null");
    	}
    }
    
    /**
     * The function number carried by the exception is passed to the listener along with the
     * exception itself. If no listener is set, the exception is dropped.
     */
    public void fireExceptionCaught(MessageNotSendException messageNotSendExceptionEx) {
    	if(communicationEvent!=null){
    		communicationEvent.exceptionCaught(messageNotSendExceptionEx.getFunctionNo(),messageNotSendExceptionEx);
    	}
    }
    
    /**
	 * 登录回执通知
	 * @param sessionId 会话id
	 * @param param 用户信息
	 * @param loginParam 登录参数信息
	 */
    public void onLogin(int sessionId, Employee param, LoginParam loginParam){
    	// Every callback in this class follows the same rule. It reaches the listener only when
    	// one is set, and the arguments are passed on without being checked.
    	if(communicationEvent != null){
    		communicationEvent.onLogin(sessionId, param, loginParam);
    	}
    }
    
    /**
	 * 禁止登录通知
	 * @param errorCode 错误码
	 */
    public void onForbidden(int errorCode){
    	if(communicationEvent != null){
    		communicationEvent.onForbidden(errorCode);
    	}
    }
    
    /**
	 * 获取漫游消息
	 * @param typeId 类型
	 * @param idList
	 */
    public void onRoamData(int typeId, HashSet<Integer> idList){
    	// The id set is passed on as the same object, not a copy.
    	if(communicationEvent != null){
    		communicationEvent.onRoamData(typeId, idList);
    	}
    }
    
    /**
	 * 获取离线消息数
	 * @param number
	 */
    public void onOfflineMessage(int number){
    	if(communicationEvent != null){
    		communicationEvent.onOfflineMessage(number);
    	}
    }
	
    /**
     * The keep-alive result is passed on without interpretation.
     */
    public void onAlive(int result) {
    	if(communicationEvent != null){
    		communicationEvent.onAlive(result);
    	}
    }
    
    /**
     * 服务时间响应
     * @param typeId 类型
     * @param sversion
     */
    public void onServTime(int typeId, int sversion) {
    	if(communicationEvent != null){
    		communicationEvent.onServTime(typeId, sversion);
    	}
    }
    
    /**
     * 网络断开连接
     */
    public void onDisconnected(){
    	if(communicationEvent != null){
    		communicationEvent.onDisconnected();
    	}
    }
    
    /**
	 * 编辑用户信息回执
	 * @param result 编辑结果
	 * @param typeid 类型
	 * @param data 信息 
	 */
    public void onUserInfoEdit(int result, int typeid, String data){
    	if(communicationEvent!=null){
    		communicationEvent.onUserInfoEdit(result, typeid, data);
    	}
    }
    
    /**
	 * 部门信息下载回执
	 * @param infos 部门信息列表
	 * @param isPart 是否请求部分数据
	 */
    public void onDeptDownload(ArrayList<DeptInfo> infos,boolean isPart){
    	if(communicationEvent!=null){
    		// The isPart flag goes through unchanged, so the listener alone decides whether the
    		// list replaces or adds to stored data.
    		communicationEvent.onDeptDownload(infos,isPart);
    	}
    }
    
    /**
	 * 隐藏部门信息下载
	 * @param infos 隐藏部门信息
	 * @param isLast
	 * @param defaultHideType
	 * @param updateTime 
	 */
    public void onHideDeptDownload(ArrayList<DeptInfo> infos, boolean isLast,
    		int defaultHideType, int updateTime){
    	if(communicationEvent!=null){
    		// The default hide type and the update time are passed on in this method's parameter
    		// order.
    		communicationEvent.onHideDeptDownload(infos,isLast,defaultHideType,updateTime);
    	}
    }
    
    /**
	 * 用户属部门信息下载 
	 * @param infos 用户信息列表
	 * @param isPart 是否部分下载
	 */
    public void onUserDeptDownload(ArrayList<UserDept> infos, boolean isPart){
    	if(communicationEvent!=null){
    		communicationEvent.onUserDeptDownload(infos,isPart);
    	}
    }
    
    /**
	 * 公司最后更新时间
	 * @param id 公司id
	 * @param deptTime 部门
	 * @param userTime 用户
	 * @param speMemlistTime 
	 * @param tag 标记
	 */
    public void onCompLastTimeNotice(int id, int deptTime, int userTime,int speMemlistTime, int tag){
    	if(communicationEvent!=null){
    		// All four times and the tag go through in the same order as this method's parameters.
    		// Reordering either signature would silently swap values, since they are all ints.
    		communicationEvent.onCompLastTimeNotice(id, deptTime, userTime, speMemlistTime,tag);
    	}
    }
    /**
	 * 员工信息下载回执
	 * @param result 错误码
	 * @param sversion 版本号
	 * @param employee 用户信息
	 */
    public void onEmployeeInfoDownload(int result, int sversion, Employee employee){
    	if(communicationEvent!=null){
    		communicationEvent.onEmployeeInfoDownload(result, sversion,employee);
    	}
    }
    
    /**
	 * 获取变更员工信息信息回执
	 * @param result 错误码
	 * @param info 信息
	 * @param isCompany 
	 */
    public void onChangeEmployeeInfoDownload(int result, ArrayList<ChangeEmployee> info, boolean isCompany){
    	if(communicationEvent!=null){
    		// Forwarded to the listener's onChangeEmployeeDownload, which has a different name
    		// from this method.
    		communicationEvent.onChangeEmployeeDownload(result, info,isCompany);
    	}
    }
    
    /**
	 * 用户编辑信息通知
	 * @param serialNo 流水号
	 * @param botype 
	 * @param data 信息
	 */
    public void onUserInfoEditNotice(int serialNo, int botype,String data){
    	if(communicationEvent!=null){
    		communicationEvent.onUserInfoEditNotice(serialNo, botype, data);
    	}
    }
    
    /**
	 * 获取员工状态
	 * @param userStatus 
	 * @param errorCode 错误码
	 */
    public void onEmployeeStateGet(HashMap<Integer, UserStatus> userStatus, int errorCode){
    	if(communicationEvent!=null){
    		communicationEvent.onEmployeeStateGet(userStatus, errorCode);
    	}
    }
    
    /**
     * 相册变更列表回执
     * @param result 错误码
     * @param infos 相册变更信息
     * @param isCompany 是否公司联系人
     */
    public void onAlbumChangeList(int result, HashMap<Integer, Integer> infos, boolean isCompany){
    	if(communicationEvent!=null){
    		communicationEvent.onAlbumChangeList(result, infos, isCompany);
    	}
    }
    
    /**
	 * 用户状态通知
	 * @param userStatus 用户状态Map
	 */
    public void onUserStatusNotice(HashMap<Integer, UserStatus> userStatus){
    	if(communicationEvent!=null){
    		communicationEvent.onUserStatusNotice(userStatus);
    	}
    }

    /**
     * 虚拟组下载回执
     * @param groupName 虚拟组名称
     * @param softName 描述
     * @param groupId 虚拟组ID
     * @param userId
     */
    public void onVirtualGroupDownload(String groupName, String softName, int groupId, int[] userId){
    	if(communicationEvent!=null){
    		communicationEvent.onVirtualGroupDownload(groupName, softName, groupId, userId);
    	}
	}

	/**
	 * 发送消息回执
	 */
    public void onChatMessageSent(int serialNo, long errorCode) {
		if(communicationEvent!=null){
			// Forwarded to the listener's onSent. The error code stays a long here, while the
			// serial number is an int.
			communicationEvent.onSent(serialNo, errorCode);
		}
	}
    /**
     * 私聊消息接收
     * @param chatMessage
     */
    public void onChatMessageReceive(final ChatMessage chatMessage) {
		if(communicationEvent!=null){
			communicationEvent.onMessageReceive(chatMessage);
		}
	}
    
    /**
	 * 已读通知
	 */
	public void onReadedNotice(ArrayList<ReadedNotice> ntList){
		if(communicationEvent!=null){
			communicationEvent.onReadedNotice(ntList);
		}
	}
    
    /**
     * 创建群组
     * @param serialNo
     * @param groupId
     * @param groupName
     * @param ownerId
     * @param uId //intArray;
     */
    public void onGroupCreated(int serialNo, String groupId,String groupName, int ownerId, int[] uId) {
		if(communicationEvent!=null){
			communicationEvent.onGroupCreated(serialNo, groupId, groupName, ownerId, uId);
		}
	}
    
    /**
     * 创建群组通知
     * @param reson
     * @param groupId
     * @param groupName
     * @param ownerId
     * @param uId //intArray;
     */
    public void onGroupCreateNotice(int reson, String groupId,String groupName, int ownerId, int[] uId) {
		if(communicationEvent!=null){
			communicationEvent.onGroupCreateNotice(reson, groupId, groupName, ownerId, uId);
		}
	}
    
	/**
	 * 编辑群组信息
	 * @param serialNo
	 * @param groupId
	 * @param param
	 * @param tages
	 */
	public void onGroupEdit(final int serialNo,final String groupId, final String param,final int tages) {
		if(communicationEvent!=null){
			communicationEvent.onGroupEdit(serialNo, groupId, param, tages);
		}
	}

	/**
	 * 编辑群组信息通知
	 * @param groupId
	 * @param groupName
	 * @param flag
	 * @param userId
	 * @param sversion
	 */
	public void onGroupEditNotice(String groupId, String groupName, int flag,int userId,int sversion){
		if(communicationEvent!=null){
			communicationEvent.onGroupEditNotice(groupId, groupName, flag, userId,sversion);
		}
	}
	
	/**
	 * 群组信息查询
	 * @param ErrorCode
	 * @param count
	 * @param groupId
	 * @param groupName
	 * @param ownerId
	 * @param array
	 */
	public void onGroupInfoGet(int ErrorCode, int count, String groupId, String groupName, int ownerId, int[] array){
		if(communicationEvent!=null){
			communicationEvent.onGroupInfoGet(ErrorCode, count, groupId, groupName, ownerId, array);
		}
	}
	
	/**
	 * 编辑群组信息通知回执
	 * @param ErrorCode
	 * @param groupId
	 * @param count
	 * @param ownerId
	 * @param array
	 */
	public void onGroupMemberEdit(int ErrorCode, String groupId, int count, int ownerId, int[] array){
		if(communicationEvent!=null){
			communicationEvent.onGroupMemberEdit(ErrorCode, groupId, count, ownerId, array);
		}
	}
	/**
	 * 编辑群组信息通知
	 * @param ErrorCode
	 * @param groupId
	 * @param count
	 * @param ownerId
	 * @param array
	 */
	public void onGroupMemberEditNotice(int ErrorCode, String groupId, int count, int ownerId, int[] array){
		if(communicationEvent!=null){
			communicationEvent.onGroupMemberEditNotice(ErrorCode, groupId, count, ownerId, array);
		}
	}
	/**
	 * 主动退出群组
	 * @param ErrorCode
	 * @param groupId
	 */
	public void onQuitGroup(int ErrorCode, String groupId){
		if(communicationEvent!=null){
			communicationEvent.onQuitGroup(ErrorCode, groupId);
		}
	}
	/**
	 * 主动退出群组通知
	 * @param flag
	 * @param userId
	 * @param groupId
	 */
	public void onQuitGroupNotice(int flag, int userId, String groupId){
		if(communicationEvent!=null){
			communicationEvent.onQuitGroupNotice(flag, userId, groupId);
		}
	}
	  
	/**
	 * 群已筛选回执
	 */
	public void onScreenGroup(int ErrorCode, String groupId) {
		if(communicationEvent!=null){
			communicationEvent.onScreenGroup(ErrorCode, groupId);
		}
	}
	
	/**
	 * 阅读通知
	 */
	public void onMessageReadNotice(int localSerialNo, int messageType,long timestamp, int senderId, int receiverType) {
		if(communicationEvent!=null){
			// The listener takes a sixth argument that this path always sets to 0. Read notices
			// arriving through this method never carry any other value for it.
			communicationEvent.onMessageReadNotice(localSerialNo, messageType, timestamp, senderId, receiverType, 0);
		}
	}
	
	/**
	 * 阅读发送回执
	 */
	public void onMessageReadSend(int errorCode,long localSerialNo) {
		if(communicationEvent!=null){
			// Forwarded as onMessageReadSent. The serial number is a long here, unlike the int
			// serial numbers of most other receipts.
			communicationEvent.onMessageReadSent(errorCode, localSerialNo);
		}
	}

	/**
	 * 广播消息通知
	 * @param readFlag 置为已读标记
	 * @param location 位置
	 * @param contentType 消息类型
	 * @param contentText 文字内容
	 * @param time 时间
	 * @param serialNo 流水号
	 * @param userId 用户id
	 * @param companyId 公司id
	 * @param noticeId 通知id
	 * @param drawable 声音关联id
	 * @param deviceType 设备信息类型
	 * @param isIdcHelp 是否是IDC帮助
	 */
	public void onBroadcastMessageNotice(int readFlag, int location,
			int contentType, String contentText, String time, long serialNo,
			int userId, int companyId, long noticeId, int drawable,
			String deviceType, String isIdcHelp) {
		if(communicationEvent!=null){
			communicationEvent.onBroadcastMessageNotice(readFlag, location, contentType, contentText, time, serialNo, userId, companyId, noticeId, drawable, deviceType, isIdcHelp);
		}
	}
	/**
	 * 广播消息发送回执
	 * @param errorCode
	 * @param localSerialNo
	 */
	public void onBroadcastMessageSend(int errorCode,long localSerialNo) {
		if(communicationEvent!=null){
			// Forwarded as onBroadcastMessageSent, with the same long serial number as the read
			// receipt.
			communicationEvent.onBroadcastMessageSent(errorCode, localSerialNo);
		}
	}
	/**
	 * 广播消息发送回复
	 * @param msg
	 */
	public void onBroadcastMessageReply(ChatMessage msg){
		if(communicationEvent!=null){
			communicationEvent.onBroadcastMessageReply(msg);
		}
	}
	/**
	 * 创建日程回执
	 * @param errorCode
	 * @param serialNo
	 * @param lastSchdId
	 */
	public void onCreateSchedule(int errorCode, String serialNo, int lastSchdId) {
		if(communicationEvent!=null){
			// The listener method is spelled onCreatSchedule. The serial number here is a String,
			// not an int.
			communicationEvent.onCreatSchedule(errorCode, serialNo, lastSchdId);
		}
	}
	/**
	 * 创建日程通知
	 * @param schedule
	 */
	public void onCreateScheduleNotice(ScheduleModel schedule) {
		if(communicationEvent!=null){
			// Forwarded to the listener's onCreatScheduleNotice.
			communicationEvent.onCreatScheduleNotice(schedule);
		}
	}
	/**
	 * 删除日程回执
	 * @param errorCode
	 * @param serialNo
	 */
	public void onDeleteSchedule(int errorCode, String serialNo) {
		if(communicationEvent!=null){
			communicationEvent.onDeleteSchedule(errorCode, serialNo);
		}
	}
	/**
	 * 删除日程通知
	 * @param id
	 * @param serialNo
	 * @param versionid
	 */
	public void onDeleteScheduleNotice(int id, String serialNo, String versionid) {
		if(communicationEvent!=null){
			communicationEvent.onDeleteScheduleNotice(id, serialNo, versionid);
		}
	}
	
	/**
	 * 平台通知
	 * @param msg
	 */
	public void onPlatformMessageNotice(PlatformMessage msg) {
		if(communicationEvent!=null){
			communicationEvent.onPlatformMessageNotice(msg);
		}
	}
	
	/**
	 * 平台消息回复
	 * @param state 回复状态
	 */
	public void onPlatformMessageRsp(int state) {
		if(communicationEvent!=null){
			communicationEvent.onPlatformMessageRsp(state);
		}
	}
	/**
	 * 创建会议室广播
	 * @param reson
	 * @param groupId
	 * @param groupName
	 * @param ownerId
	 * @param uId //intArray;
	 */
	public void onPlatGroupCreateNotice(int reson, String groupId,String groupName, int ownerId, int[] uId) {
		if(communicationEvent!=null){
			communicationEvent.onPlatGroupCreateNotice(reson, groupId, groupName, ownerId, uId);
		}
	}
	/**
	 * 平台列表响应
	 * @param state 回复状态
	 */
	public void onPlatformSync(int state, ArrayList<Platform> list) {
		if(communicationEvent!=null){
			communicationEvent.onPlatformSync(state, list);
		}
	}
	/**
	 * 平台日程广播消息
	 * @param newdata
	 */
	public void onPlatformScheduleMessageNotice(String newdata) {
		if(communicationEvent!=null){
			communicationEvent.onPlatformScheduleMessageNotice(newdata);
		}
	}
	
	/**
	 * 更新用户级别回复
	 * @param level
	 * @param ranks
	 */
	public void onUpdateUserRank(int level, ArrayList<UserRank> ranks){
		if(communicationEvent!=null){
			communicationEvent.onUpdateUserRank(level, ranks);
		}
	}
	/**
	 * 用户职务回复
	 * @param serialNo
	 * @param works
	 */ 
	public void onUpdateUserWork(int serialNo, ArrayList<UserWork> works){
		if(communicationEvent!=null){
			communicationEvent.onUpdateUserWork(serialNo, works);
		}
	}
	/**
	 * 更新区域回复
	 * @param serialNo
	 * @param regions
	 */
	public void onUpdateUserRegion(int serialNo, ArrayList<UserRegion> regions){
		if(communicationEvent!=null){
			communicationEvent.onUpdateUserRegion(serialNo, regions);
		}
	}
	
	/**
	 * 下载黑白名单列表回复
	 * @param result
	 * @param companyId
	 * @param mblist
	 * @param wtlist
	 */
	public void onSpecialListGeted(int result, int companyId, List<SpecialMemberModel> mblist, List<WhiteMemberModel> wtlist){
		if(communicationEvent != null){
			// Forwarded as onSpecialListGet. Both lists are passed as they are, including when
			// empty.
			communicationEvent.onSpecialListGet(result, companyId, mblist, wtlist);
		}
	}
	
	/**
	 * 名单更新通知
	 * @param userid 管理员id
	 * @param companyId 公司ID
	 * @param mbList 黑名单列表，可为空
	 * @param wtList 白名单列表，可为空
	 * @param lastTime 最后更新时间
	 */
	public void onSpecialListUpdateNotice(int userid, int companyId,List<SpecialMemberModel> mbList, List<WhiteMemberModel> wtList,long lastTime) {
		if(communicationEvent != null){
			// The lists go through unchanged whether or not they are empty, so the listener
			// decides what an empty list means.
			communicationEvent.onSpecialListUpdateNotice(userid, companyId, mbList, wtList, lastTime);
		}
	}
	/**
	 * 固定组创建回执
	 * @param serialNo
	 * @param groupId
	 * @param groupName
	 * @param region
	 * @param ownnerId
	 * @param Membercount
	 * @param list
	 */
	public void onFixedGroupCreated(int serialNo, String groupId, String groupName,String region,int ownnerId
			,int Membercount, ArrayList<HashMap<String, Integer>> list) {
		if(communicationEvent!=null){
			// Each list entry is a map of String keys to Integer values and is passed on without
			// copying.
			communicationEvent.onFixedGroupCreated(serialNo, groupId, groupName, region, ownnerId, Membercount, list);
		}
	}
	/**
	 * 超级固定组创建回执
	 */
	public void onSuperFixedGroupCreated(int serialNo, String id, String name,String region, int ownerId,
			int membercount, ArrayList<HashMap<String, Integer>> list,int ownercompany,int disperfixedgruop){
		if(communicationEvent!=null){
			// The two extra trailing ints follow the list, in this method's parameter order.
			communicationEvent.onSuperFixedGroupCreated(serialNo, id, name, region, ownerId, membercount, list,ownercompany,disperfixedgruop);
		}
	}
	
	/**
	 * 固定组成员变更
	 * @param errorCode
	 */
	public void onFixedGroupMemberChange(int errorCode, int localSerialNo, int changeType,String groupid,int ownerid,ArrayList<HashMap<String, Integer>> list){
		if(communicationEvent!=null){
			communicationEvent.onFixedGroupMemberChange(errorCode, localSerialNo, changeType, groupid, ownerid, list);
		}
	}
	/**
	 * 删除固定组回执
	 * @param errorCode
	 * @param localSerialNo
	 */
	public void onFixedGroupDelete(int errorCode, int localSerialNo,String id){
		if(communicationEvent!=null){
			communicationEvent.onFixedGroupDelete(errorCode, localSerialNo, id);
		}
	}
	/**
	 * 修改固定组名称回执
	 * @param errorCode
	 * @param localSerialNo
	 */
	public void onFxedGroupNameChange(int errorCode, int localSerialNo,String groupid,String groupname){
		if(communicationEvent!=null){
			// The listener method is spelled onFxedGroupNameChange, matching this method's name.
			communicationEvent.onFxedGroupNameChange(errorCode, localSerialNo, groupid, groupname);
		}
	}
	/**
	 * 修改固定组公告回执
	 * @param errorCode
	 * @param localSerialNo
	 */
	public void onFxedGroupNoticeChange(int errorCode, int localSerialNo,String groupid,String groupnotice){
		if(communicationEvent!=null){
			communicationEvent.onFxedGroupNoticeChange(errorCode, localSerialNo, groupid, groupnotice);
		}
	}
	
	/**
	 *  相同用户重复登录通知
	 * @param errorCode
	 * @param companyId
	 */
	public void onUserRelogin(int errorCode, int companyId){
		if(communicationEvent!=null){
			communicationEvent.onUserRelogin(errorCode, companyId);
		}
	}
	/**
	 * 事件提醒信息编辑回执  编辑最后时间，草稿,到期提醒信息
	 * @param errorCode
	 */
	public void onRoamDataEditAck(int errorCode){
		if(communicationEvent!=null){
			communicationEvent.onRoamDataEditAck(errorCode);
		}
	}
	/**
	 * 同步联系人信息回执
	 * @param errorCode
	 * @param contactAck 
	 */
	public void onContactsAck(int errorCode, ContactAck contactAck){
		if(communicationEvent!=null){
			communicationEvent.onContactsAck(errorCode, contactAck);
		}
	}
	
	
	/**
	 * Full-update result. The error code, type and session id are passed through in that order.
	 */
	public void onEntireUpdate(int errorCode, int type, int sessionid){
		if(communicationEvent!=null){
			communicationEvent.onEntireUpdate(errorCode, type, sessionid);
		}
	}
	
	/**
	 * 获取虚拟组回复
	 * @param errorCode
	 * @param type
	 * @param userId
	 * @param serialNo
	 * @param groupId
	 */
	public void virtualGroupResp(int errorCode,int type,int userId,int serialNo,int groupId){
		// This method and the ones after it have no on prefix but follow the same listener rule.
		if(communicationEvent!=null){
			communicationEvent.virtualGroupResp(errorCode, type, userId, serialNo, groupId);
		}
	}
	
	/**
	 * 虚拟组广播
	 * @param type
	 * @param action
	 * @param userId
	 * @param groupId
	 * @param versionId
	 * @param info
	 */
	public void virtualGroupNotice(int type,int action,int userId,int groupId,int versionId,VirtualGroupInfo info){
		if(communicationEvent!=null){
			communicationEvent.virtualGroupNotice(type, action, userId, groupId, versionId, info);
		}
	}

	/**
	 * 收藏广播
	 * @param model
	 * @param tag
	 * @param collectedIds
	 */
	public void collectionNotice(ChatFavoriteModel model, int tag, long[] collectedIds){
		if(communicationEvent!=null){
			// The collected ids are passed through as the same array.
			communicationEvent.collectionNotice(model, tag, collectedIds);
		}
	}

	/**
	 * 收藏修改回执
	 * @param errorCode
	 * @param tag
	 * @param localSerialNo
	 */
	public void collectionModResponse(int errorCode,int tag,int localSerialNo){
		if(communicationEvent!=null){
			communicationEvent.collectionModResponse(errorCode, tag, localSerialNo);
		}
	}

	/**
	 * 收藏同步
	 * @param status
	 * @param lastTime
	 * @param localSerialNo
	 */
	public void collectionSyncResponse(int status,int lastTime,int localSerialNo){
		if(communicationEvent!=null){
			// The last time value is an int here, while the list update notice above carries its
			// time as a long.
			communicationEvent.collectionSyncResponse(status, lastTime, localSerialNo);
		}
	}

	
}
