/*
 * Maps one message-list line through ORMLite and resolves its module name per language. The stored
 * Chinese and English names are kept side by side, and getModuleName picks one from the context's
 * locale or, without a context, from GlobalPamas.language.
 */
package com.dordator.android.DBmodel;

import android.content.Context;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

/**
 * One line of the message list (table UnreadNotificationStat): the latest message and the unread
 * count of one module (bizModuleID) and to-do type for one user (toUserID). orderInTop 1 puts the
 * line in the pinned area.
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_UNREADMESSAGE)
public class UnreadMessage {

	@DatabaseField(generatedId = true, columnName = BaseConstants.UNREADMESSAGE_ID)
	public int _id;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_TYPEID)
	public int typeID;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_BIZMODULEID)
	public int bizModuleID;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_TODOTYPE)
	public int todoType;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_TOUSERID)
	public int toUserID;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_COUNT)
	public int count;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_TITLE)
	public String title;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_CONTENT)
	public String content;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_SENDTIME)
	public String sendTime;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_UPDATETIME)
	public String updateTime;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_GOTOMODE)
	public int gotoMode;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_GOTOURL)
	public String gotoURL;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_MODULEICON)
	public String moduleIcon;
	/**
	 * Private so that readers go through getModuleName; ORMLite still reads and writes it by
	 * reflection.
	 */
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_MODULENAME)
	private String moduleName;
	@DatabaseField(columnName = "moduleName_en")
	public String moduleName_en;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_ORDERINTOP)
	public int orderInTop;

	/**
	 * With a context the module name follows that context's language; otherwise the app's
	 * language setting.
	 */
	private transient Context context;

	/**
	 * Used by ORMLite for query results; the context stays null, so such rows follow
	 * GlobalPamas.language.
	 */
	public UnreadMessage() {
	}

	public UnreadMessage(Context context) {
		this.context = context;
	}

	private boolean isEnglish() {
		if (context != null) {
			Locale locale = context.getResources().getConfiguration().locale;
			// Compares language codes only, so en_US and en_GB both count as English while zh_CN
			// does not, whatever GlobalPamas.language says.
			return locale != null && Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
		}
		return GlobalPamas.language == 1;
	}

	/**
	 * 按语言返回模块名称：英文时取 moduleName_en（为空时仍取中文名）
	 */
	public String getModuleName() {
		if (isEnglish() && moduleName_en != null && moduleName_en.length() > 0) {
			return moduleName_en;
		}
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
}
