package com.dordator.android.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.Message;
import com.dordator.android.DBmodel.UnreadMessage;
import com.dordator.android.R;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.dbDao.DesktopDao;
import com.dordator.android.dbDao.MessageOperateDao;
import com.dordator.android.dbDao.UnreadMessageOperateDao;
import com.dordator.android.model.MessageReminder;
import com.dordator.android.model.Search4ShowInfo;
import com.dordator.android.model.response.MessagesResult;
import com.dordator.android.model.response.RequestBaseResult;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Message消息处理
 */
@SuppressLint("SimpleDateFormat")
public class MessageUtil {

	private static final String TAG = "MessageUtil";
	/**
	 * msgDao and unreadDao are replaced on every execSaveMessage call. MSG2UnreadMSG reads them,
	 * so it may only run after execSaveMessage has set them. Concurrent saveMessage threads share
	 * the same two fields.
	 */
	private static MessageOperateDao msgDao;
	private static UnreadMessageOperateDao unreadDao;

	/**
	 * @see 获取待办消息
	 * @return ArrayList<Message> 待办消息集合
	 **/
	public static ArrayList<Message> getToDoMessageDatas(Context context, int user_id, int currentIndex,
			int RequestNum, int displayType) {
		// Never returns null. A null DAO result gives an empty list.
		ArrayList<Message> rtnList = new ArrayList<Message>();
		List<Message> todoMessageList = new MessageOperateDao(context).getToDoMessage(user_id, currentIndex,
				RequestNum, displayType);
		if (todoMessageList == null) {
			return rtnList;
		} else {
			for (int i = 0; i < todoMessageList.size(); i++) {
				Desktop desk = null;
				Contact contact = null;
				try {
					// A SQLException here leaves desk null. The message is still returned, just
					// without module icon and name.
					desk = new DesktopDao(context).getMessageDesktopAttr(todoMessageList.get(i).biz_module_id);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				int bop_person_ID;
				try {
					// sender_person_id is a string. A non-numeric value throws
					// NumberFormatException, which is swallowed and leaves contact null, so
					// deptName and allName are not set.
					bop_person_ID = Integer.parseInt(todoMessageList.get(i).sender_person_id);
					contact = new ContactDao(context).getContactAttr(bop_person_ID);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				Message msgObj = todoMessageList.get(i);
				if (desk != null) {
					msgObj.moduleIcon = desk.list_icon;
					msgObj.setModuleName(desk.getname());
					msgObj.moduleName_en = desk.name_en;
				}
				if (contact != null) {
					msgObj.deptName = contact.dept_name;
					// Removes every occurrence of the text "null", e.g. "Li null" becomes "Li ".
					msgObj.allName = contact.all_name.replace("null", "");
				}
				rtnList.add(msgObj);
			}
			return rtnList;
		}
	}

	/**
	 * 获取待阅待知消息
	 * 
	 * @return ArrayList<Message>
	 */
	public static ArrayList<Message> getOtherMessageDatas(Context context, int user_id, int currentIndex,
			int RequestNum, int displayType) {
		ArrayList<Message> rtnList = new ArrayList<Message>();
		// Same enrichment as getToDoMessageDatas; only the DAO query differs.
		List<Message> otherMessageList = new MessageOperateDao(context).getOtherMessages(user_id, currentIndex,
				RequestNum, displayType);
		if (otherMessageList == null) {
			return rtnList;
		} else {
			for (int i = 0; i < otherMessageList.size(); i++) {
				Desktop desk = null;
				Contact contact = null;
				try {
					desk = new DesktopDao(context).getMessageDesktopAttr(otherMessageList.get(i).biz_module_id);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				int bop_person_ID;
				try {
					bop_person_ID = Integer.parseInt(otherMessageList.get(i).sender_person_id);
					contact = new ContactDao(context).getContactAttr(bop_person_ID);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				Message msgObj = otherMessageList.get(i);
				if (desk != null) {
					msgObj.moduleIcon = desk.list_icon;
					msgObj.setModuleName(desk.getname());
					msgObj.moduleName_en = desk.name_en;
				}
				if (contact != null) {
					msgObj.deptName = contact.dept_name;
					msgObj.allName = contact.all_name.replace("null", "");// AllName内容可能含"null"字符串
				}
				rtnList.add(msgObj);
			}
			return rtnList;
		}
	}

	/**
	 * @see 获取消息查询结果，按模块名称分组
	 * @return ArrayList<Search4ShowInfo>
	 **/
	public static ArrayList<Search4ShowInfo> getMessageSearchResult(Context context, List<Message> searchMsgResult) {
		// Groups results by module name, keeping the order in which names are first seen. Null or
		// empty input returns an empty list.
		ArrayList<Search4ShowInfo> resultList = new ArrayList<Search4ShowInfo>();
		DesktopDao deskTopdao = new DesktopDao(context);
		if (searchMsgResult != null && searchMsgResult.size() > 0) {
			for (int i = 0; i < searchMsgResult.size(); i++) {
				MessageReminder searchReminder = new MessageReminder();
				Message searchMsg = searchMsgResult.get(i);
				searchReminder.title = searchMsg.title;
				searchReminder.gotoURL = searchMsg.goto_url;
				searchReminder.msgID = searchMsg.id;
				searchReminder.isRead = searchMsg.is_read;
				searchReminder.gotoMode = searchMsg.goto_mode;
				searchReminder.typeID = searchMsg.typeID;
				searchReminder.toUserID = searchMsg.receiver_person_id;
				searchReminder.bizModuleID = searchMsg.biz_module_id;
				searchReminder.todoType = searchMsg.todo_type;
				Desktop deskTop = getDeskTop(deskTopdao, searchMsg.biz_module_id);
				if (deskTop != null) {
					searchReminder.moduleIcon = deskTop.list_icon;
					searchReminder.moduleName = deskTop.getname();
				} else {// deskTop isNull
					searchReminder.moduleIcon = "";
					searchReminder.moduleName = "";
				}
				// 是否已存在
				int position = -1;
				// Each name is added as a group once only, so at most one index matches.
				for (int j = 0; j < resultList.size(); j++) {
					if (resultList.get(j).typeName.equals(searchReminder.moduleName)) {
						position = j;
					}
				}
				if (position >= 0) {
					resultList.get(position).searchResult.add(searchReminder);
				} else {
					Search4ShowInfo newResultgroup = new Search4ShowInfo();
					newResultgroup.typeName = searchReminder.moduleName;
					newResultgroup.searchResult = new ArrayList<MessageReminder>();
					newResultgroup.searchResult.add(searchReminder);
					resultList.add(newResultgroup);
				}
			}
		}
		return resultList;
	}

	/**
	 * Returns null when the module is missing or the lookup throws.
	 */
	private static Desktop getDeskTop(DesktopDao deskDao, int biz_module_id) {
		Desktop deskTop = null;
		try {
			deskTop = deskDao.getMessageDesktopAttr(biz_module_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deskTop;
	}

	/**
	 * @see 消息存储
	 * @param mContext
	 *            Context
	 * @param result
	 *            MessagesResult
	 * @param returnHandler
	 *            Handler
	 * @param msgNo
	 *            存储成功标志
	 * @param errNo
	 *            存储失败标志
	 **/

	public static void saveMessage(final Context mContext, final MessagesResult result, final Handler returnHandler,
			final int msgNo, final int errNo) {
		// Database work runs off the calling thread. On success msgNo is sent with result.time. On
		// SQLException errNo is sent with a RequestBaseResult (error -1, httpCode -1). Any other
		// exception ends the thread and nothing is sent.
		new Thread() {
			public void run() {
				super.run();
				try {
					execSaveMessage(mContext, result);
					android.os.Message msgResult = new android.os.Message();
					msgResult.what = msgNo;
					msgResult.obj = result.time;
					returnHandler.sendMessage(msgResult);
				} catch (SQLException e) {
					android.os.Message msgResult = new android.os.Message();
					msgResult.what = errNo;
					RequestBaseResult errorResult = new RequestBaseResult();
					errorResult.error = -1;
					errorResult.msg = mContext.getString(R.string.text_addMsg_error);
					errorResult.httpCode = -1;
					msgResult.obj = errorResult;
					returnHandler.sendMessage(msgResult);
				}
			}
		}.start();
	}

	/**
	 * 消息新增或者删除
	 * 
	 * @param mContext
	 *            Context
	 * @param result
	 *            MessagesResult
	 **/
	private static void execSaveMessage(final Context mContext, final MessagesResult result) throws SQLException {
		// dropid deletions are applied before the message list. An ID present in both is therefore
		// deleted, then stored again if the list marks it as not deleted.
		List<Message> newMsgList = result.message; // 消息集合
		List<Integer> delList = result.dropid; // 已删除或者无效消息ID集合
		if (newMsgList == null) {
			newMsgList = new ArrayList<Message>();
		}
		if (delList == null) {
			delList = new ArrayList<Integer>();
		}
		Message delMsg;
		Desktop desk;
		UnreadMessage unreadMsg;
		DesktopDao desktopDao = new DesktopDao(mContext);
		msgDao = new MessageOperateDao(mContext);
		unreadDao = new UnreadMessageOperateDao(mContext);
		if (delList != null && delList.size() > 0) {// 处理删除的消息
			int currentUserID = LoginInfo.getCurrentUserID(mContext);
			for (int i = 0; i < delList.size(); i++) {
				// Only IDs still stored for the current user are handled. A repeated dropid does
				// not lower the unread count twice.
				delMsg = msgDao.queryMessage(delList.get(i), currentUserID);// 排除(已删除或者无效ID)的消息
				if (delMsg != null) {
					// The delete must come before MSG2UnreadMSG, so getMaxUpdateTime only sees the
					// messages that remain.
					msgDao.delete(delList.get(i), currentUserID);
					desk = desktopDao.getMessageDesktopAttr(delMsg.biz_module_id);
					if (unreadDao.isHas(delMsg)) { // 判断表UnreadMessage是否有相匹配的数据值
						unreadMsg = MSG2UnreadMSG(delMsg, desk, true);
					} else {
						if (delMsg.is_read == 0) {// 未查看
							UnreadMessage umsg = unreadDao.queryUnreadMessage(delMsg.biz_module_id,delMsg.receiver_person_id, delMsg.todo_type);
							// The count is only lowered while positive, so it stops at 0.
							if(umsg!=null&&umsg.count>0){
								 umsg.count = umsg.count-1; 
							}
							unreadMsg = umsg;
						} else { // 已查看
							unreadMsg = null;
						}
					}
					
					// unreadMsg can be null here: a read message with no summary row, or no row
					// found.
					unreadDao.createOrupdate(unreadMsg); // 有则更新无则新增
				}
			}
		}
		for (int j = 0; j < newMsgList.size(); j++) {// 遍历请求消息集合（除已删除之外）
			Message newMsg = newMsgList.get(j);
			desk = desktopDao.getMessageDesktopAttr(newMsg.biz_module_id);
			// Messages whose module is not known locally are skipped entirely.
			if (desk != null) {
				int typeID = desk.type;
				// is_delete must be non-null; it is compared as the string "1".
				if (newMsg.is_delete.equals("1")) {// 删除
					// Modules of type 2 are neither stored nor counted.
					if (typeID != 2) { // 不是通知
						msgDao.delete(newMsg.id, newMsg.receiver_person_id);
						if (unreadDao.isHas(newMsg)) {
							unreadMsg = MSG2UnreadMSG(newMsg, desk, true);
						} else {
							if (newMsg.is_read == 0) {// 未查看
								UnreadMessage umsg = unreadDao.queryUnreadMessage(newMsg.biz_module_id,newMsg.receiver_person_id, newMsg.todo_type);
								if(umsg!=null&&umsg.count>0){
									 umsg.count = umsg.count-1; 
								}
								unreadMsg = umsg;
							} else {
								unreadMsg = null;
							}
						}
					} else {
						unreadMsg = null;
					}
				} else {// 添加
					if (typeID != 2) {// 不是通知
						// Reusing the local row id (-1 means not stored yet) makes createOrupdate
						// update the existing row instead of adding a duplicate.
						int msgID = msgDao.queryMessageID(newMsg.id, newMsg.receiver_person_id);
						if (msgID != -1) {
							newMsg._id = msgID;
						}
						newMsg.typeID = typeID;
						// Must run before msgDao.createOrupdate. It compares the incoming is_read
						// with the stored copy, and would see the new state if saved first.
						unreadMsg = MSG2UnreadMSG(newMsg, desk, false);
						msgDao.createOrupdate(newMsg);
					} else {// 通知
						unreadMsg = null;
					}
				}
				unreadDao.createOrupdate(unreadMsg); // 有则更新无则新增
			}
		}
	}

	private static UnreadMessage MSG2UnreadMSG(Message message, Desktop desk, boolean isDelete) throws SQLException {
		UnreadMessage unreadMsg = new UnreadMessage();
		UnreadMessage unreadMSGQuery = unreadDao.queryUnreadMessage(message.biz_module_id, message.receiver_person_id,
				message.todo_type);// 数据库中的未读消息实体类
		if (unreadMSGQuery != null) {// 数据库已存在未读消息表
			if (isDelete == false) {
				unreadMsg = ConvertMessageModel(message, desk);
				unreadMsg.updateTime = Utils.compareDate(message.msg_time, unreadMSGQuery.updateTime);
				unreadMsg.sendTime = message.msg_time;
				Message storedMsg = msgDao.queryMessage(message.id, message.receiver_person_id);
				if (storedMsg == null) { // 本地数据库不存在该条消息
					if (message.is_read == 0) { // 未读
						unreadMsg.count = unreadMSGQuery.count + 1;
					} else { // 已读
						unreadMsg.count = unreadMSGQuery.count;
					}
				} else { // 数据库存在该条数据的未读或者已读
					unreadMsg.count = unreadMSGQuery.count;
					if (storedMsg.is_read == 0) {// 数据库未读
						if (message.is_read == 1) { // 已读
							unreadMsg.count = unreadMSGQuery.count - 1;
						}
					} else { // 数据库已读
						if (message.is_read == 0) { // 未读
							unreadMsg.count = unreadMSGQuery.count + 1;
						}
					}
				}
			} else {
				Message latestMsg = msgDao.getMaxUpdateTime(message.biz_module_id, message.receiver_person_id,
						message.todo_type);// 未读消息中的最后消息体
				if (latestMsg != null) { // 删除后还存在消息
					unreadMsg = ConvertMessageModel(latestMsg, desk);
					unreadMsg.updateTime = latestMsg.update_time;
					unreadMsg.bizModuleID = latestMsg.biz_module_id;
					unreadMsg.content = latestMsg.content;
					unreadMsg.gotoMode = latestMsg.goto_mode;
					unreadMsg.gotoURL = latestMsg.goto_url;
					unreadMsg.title = latestMsg.title == null ? "" : latestMsg.title;
					unreadMsg.todoType = latestMsg.todo_type;
					unreadMsg.toUserID = latestMsg.receiver_person_id;
					if (message.is_read == 0) { // 删除的消息未读，未读数减一
						unreadMsg.count = unreadMSGQuery.count - 1;
					} else {
						unreadMsg.count = unreadMSGQuery.count;
					}
				} else { // 删除后无任何消息
					// With no message left, the row is deleted and unreadMsg stays the empty
					// instance built above. It still gets orderInTop and _id below and is
					// returned.
					unreadDao.deleteUnreadMessage(message.biz_module_id, message.receiver_person_id, message.todo_type);
				}

			}
			// Keeping the local order and row id makes the caller update the existing row, and
			// local reordering survives server updates.
			unreadMsg.orderInTop = unreadMSGQuery.orderInTop;// 顺序由本地调整
			unreadMsg._id = unreadMSGQuery._id;
		} else {// 数据库未读不存在
			unreadMsg = ConvertMessageModel(message, desk);
			unreadMsg.updateTime = message.msg_time;
			unreadMsg.sendTime = message.msg_time;
			if (message.is_read == 0) { // 该消息未读，数据库新建未读数据，未读消息数量为1
				unreadMsg.count = 1;
			} else {
				unreadMsg.count = 0;
			}

			if (message.todo_type != 0) { // 待办类插入顶层
				unreadMsg.orderInTop = 1;
			} else {
				unreadMsg.orderInTop = 0; // 待阅及通知类消息排序在待办消息之后
			}
		}
		return unreadMsg;
	}

	/**
	 * Message => UnreadMessage
	 * 
	 * @param message
	 *            Message
	 * @param deskModule
	 *            Desktop
	 * @return UnreadMessage
	 */
	private static UnreadMessage ConvertMessageModel(Message message, Desktop deskModule) {
		// Takes the icon from message_icon, whereas the list methods use list_icon. With no
		// module, typeID and moduleName_en are left unset and icon and name become "".
		UnreadMessage unreadMsg = new UnreadMessage();
		unreadMsg.bizModuleID = message.biz_module_id;
		unreadMsg.content = message.content;
		unreadMsg.gotoMode = message.goto_mode;
		unreadMsg.gotoURL = message.goto_url;
		unreadMsg.title = message.title == null ? "" : message.title;
		unreadMsg.todoType = message.todo_type;
		unreadMsg.toUserID = message.receiver_person_id;
		if (deskModule != null) {
			unreadMsg.typeID = deskModule.type;
			unreadMsg.moduleIcon = deskModule.message_icon;
			unreadMsg.setModuleName(deskModule.getname());
			unreadMsg.moduleName_en = deskModule.name_en;
		} else {
			unreadMsg.moduleIcon = "";
			unreadMsg.setModuleName("");
		}

		return unreadMsg;
	}

}
