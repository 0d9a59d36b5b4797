package com.dordator.android.DBmodel;

import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A page the user collected (table MyCollectionListLM). It travels to the server as the JSON
 * "content" of a favourite; id is the server's id of that favourite (0 or null until the server
 * answered), _id the local row.
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_MYCOLLECT)
public class MyCollectEntity {

	@DatabaseField(generatedId = true, columnName = BaseConstants.COLUMN_ID)
	public int _id;
	@DatabaseField(columnName = "id")
	public int id;
	@DatabaseField(columnName = BaseConstants.MYCOLLECT_DETAILURL)
	public String detailUrl;
	@DatabaseField(columnName = BaseConstants.MYCOLLECT_TITLE)
	public String title;
	@DatabaseField(columnName = BaseConstants.MYCOLLECT_SOURCE)
	public String source;
	/**
	 * 图标地址
	 */
	@DatabaseField(columnName = BaseConstants.MYCOLLECT_IMAGENAME)
	public String imageName;
	@DatabaseField(columnName = BaseConstants.MYCOLLECT_TYPE)
	public String type;
	@DatabaseField(columnName = BaseConstants.MYCOLLECT_TO_USER_ID)
	public String toUserID;
	/**
	 * 收藏时间 yyyy-MM-dd HH:mm
	 */
	@DatabaseField(columnName = BaseConstants.MYCOLLECT_COLLECTIONTIME)
	public String collectionTime;

	public MyCollectEntity() {
	}
}
