package com.dordator.android.DBmodel;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A module tile of the desktop / workbench (table Dashboard), as GET /desktop answers it (a JSON
 * array of these). module_id is the key, so storing the same list again leaves one row per module
 * (DesktopDao.insert uses createIfNotExists). Tiles are shown per group (group_module_id) when
 * is_show_in_desktop is 1 and listed in the message settings when is_show_setting is 1.
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_DESKTOP)
public class Desktop implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 模块id (消息的biz_module_id)
	 */
	@DatabaseField(id = true, columnName = BaseConstants.DESKTOP_BIZMODULEID)
	public String module_id;
	@DatabaseField(columnName = BaseConstants.DESKTOP_USERID)
	public int userID;
	@DatabaseField(columnName = BaseConstants.DESKTOP_MODULENAME)
	public String name;
	@DatabaseField(columnName = "name_en")
	public String name_en;
	@DatabaseField(columnName = "group_module_id")
	public String group_module_id;
	@DatabaseField(columnName = "group_name")
	public String group_name;
	@DatabaseField(columnName = "group_name_en")
	public String group_name_en;
	/**
	 * 模块类型，2 为通知
	 */
	@DatabaseField(columnName = BaseConstants.DESKTOP_TYPEID)
	public int type;
	/**
	 * 模块参数，如 3011 日程、3021 考勤
	 */
	@DatabaseField(columnName = BaseConstants.DESKTOP_PARAMETER)
	public String parameter;
	@DatabaseField(columnName = BaseConstants.DESKTOP_GOTOURL)
	public String biz_module_url;
	@DatabaseField(columnName = BaseConstants.DESKTOP_MODULEDESCRIPTION)
	public String description;
	@DatabaseField(columnName = BaseConstants.DESKTOP_DASHBOARDICON)
	public String desktop_icon;
	@DatabaseField(columnName = "list_icon")
	public String list_icon;
	@DatabaseField(columnName = BaseConstants.DESKTOP_NOTIFICATTIONICON)
	public String message_icon;
	/**
	 * 可使用该模块的最低版本，"*" 为不限
	 */
	@DatabaseField(columnName = "lowest_version")
	public String lowest_version;
	/**
	 * 角标记录id
	 */
	@DatabaseField(columnName = "redid")
	public String redid;
	/**
	 * 角标数，"-1" 为无角标
	 */
	@DatabaseField(columnName = "num")
	public String num;
	@DatabaseField(columnName = "picurl")
	public String picurl;
	@DatabaseField(columnName = "is_show_in_desktop")
	public int is_show_in_desktop;
	@DatabaseField(columnName = "is_show_setting")
	public int is_show_setting;
	@DatabaseField(columnName = BaseConstants.DESKTOP_ORDERINDEX)
	public int orderIndex;

	public Desktop() {
	}

	/**
	 * 按当前语言返回模块名称：英文时取 name_en（为空时仍取中文名）
	 */
	public String getName() {
		if (GlobalPamas.language == 1 && name_en != null && name_en.length() > 0) {
			return name_en;
		}
		return name;
	}

	/**
	 * 中文模块名称
	 */
	public String getname() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 按当前语言返回分组名称：英文时取 group_name_en（为空时仍取中文名）
	 */
	public String getGroup_name() {
		if (GlobalPamas.language == 1 && group_name_en != null && group_name_en.length() > 0) {
			return group_name_en;
		}
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
}
