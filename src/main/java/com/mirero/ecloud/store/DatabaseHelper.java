/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper. A
 * single shared instance from getInstance opens the file named DB_NAME at DB_VERSION. The
 * framework calls onCreate for a new file, or onUpgrade for an older one, inside its own
 * transaction, and then calls onOpen. onCreate builds the whole schema from the SQL constants,
 * while onUpgrade runs numbered steps that add the tables and columns each later version brought,
 * using checkColumnExists where a table or column may already exist. The version 3 step moves
 * per-group values from SharedPreferences into group_timespan and records the copied keys; onOpen
 * deletes those keys from the preferences file only after the upgrade has committed.
 */
package com.mirero.ecloud.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.DBLog;

/**
 * Description: 数据库操作
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * 默认数据库名
	 */
	public static final String DB_NAME = "acme_ecloud_enc.db";
	/**
	 * 默认密码
	 */
	public static final String DB_KEY = "YOUR_DB_KEY";
	/**
	 * 当前版本号
	 */
	private static final int DB_VERSION = 16;

    /**
     * Holds one row per company, with numeric timestamp columns that default to 0. The version 8
     * upgrade step drops this table and recreates it from its own inline copy of this definition,
     * so a column change here must be made there too, or upgraded and fresh databases will differ.
     */
    private static final String CREATE_COMPANY_TABLE_SQL = "CREATE TABLE ecloud_company(companyid INTEGER PRIMARY KEY DEFAULT 0," +
                    "name TEXT," + "eupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "dupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "uupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "duupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "contacttime INTEGER NOT NULL DEFAULT 0,"
                    + "albumtime INTEGER NOT NULL DEFAULT 0," +
                    "infotime INTEGER NOT NULL DEFAULT 0," +
                    "companytime INTEGER NOT NULL DEFAULT 0," +
                    "eranktime INTEGER NOT NULL DEFAULT 0," +
                    "positiontime INTEGER NOT NULL DEFAULT 0," +
                    "regiontime INTEGER NOT NULL DEFAULT 0," +
                    "name_en INTEGER NOT NULL DEFAULT 0)";

    /**
     * _id is a local autoincrement key, while user_id is the id other tables store; the
     * user_unique index allows at most one row per user_id. Columns added by upgrade steps
     * (hide_type at version 7, username_en at 9, fax and address at 11) appear here as well, so a
     * new install and an upgraded file end with the same columns.
     */
    private static final String CREATE_USER_TABLE_SQL = "CREATE TABLE im_user(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "user_id INTEGER NOT NULL,"
                    + "username TEXT NOT NULL,"
                    + "usercode VARCHAR(10),"
                    + "sex INTEGER NOT NULL DEFAULT 1,"
                    + "position VARCHAR(50),"
                    + "tel VARCHAR(20),"
                    + "phone VARCHAR(20),"
                    + "email VARCHAR(32),"
                    + "enterpriseid INTEGER NOT NULL,"
                    + "album VARCHAR(20),"
                    + "albumupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "seralbumupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "localalbum VARCHAR(20),"
                    + "thumbnail INTEGER NOT NULL DEFAULT 0,"
                    + "pinyin VARCHAR(50),"
                    + "initialize INTEGER NOT NULL DEFAULT 0,"
                    + "sign VARCHAR(100)," +
                    "housetel VARCHAR(20),"
                    + "emergencytel VARCHAR(20),"
                    + "hide_type INTEGER NOT NULL DEFAULT 0,"
                    + "online_status INTEGER NOT NULL DEFAULT 0,"
                    + "username_en TEXT," +
                    "fax VARCHAR(15),"
                    + "address VARCHAR(60))";

    /**
     * The dept_unique index keeps one row per deptid. hide_type defaults to 2 both here and in the
     * version 15 upgrade step, so existing and new rows start with the same value.
     */
    private static final String CREATE_DEPARTMENT_TABLE_SQL = "CREATE TABLE im_dept(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "deptid INTEGER NOT NULL,"
                    + "deptname VARCHAR(100) NOT NULL,"
                    + "enterpriseid INTEGER NOT NULL,"
                    + "parentid INTEGER NOT NULL,"
                    + "deptusers INTEGER NOT NULL DEFAULT 0,"
                    + "sequence INTEGER NOT NULL,"
                    + "tel VARCHAR(20),"
                    + "is_show INTEGER NOT NULL DEFAULT 0,"
                    + "hide_type INTEGER NOT NULL DEFAULT 2,"
                    + "deptname_en VARCHAR(100) NOT NULL)";

    /**
     * Links users to departments. The user_dept_unique index on (user_id, deptid) lets a user
     * belong to several departments but only once to each. The rank, work and region ids default
     * to 0 and were added to older databases by the version 3 step.
     */
    private static final String CREATE_USERDEPT_TABLE_SQL = "CREATE TABLE im_dept_user(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "deptid INTEGER NOT NULL,"
                    + "user_id INTEGER NOT NULL,"
                    + "rank_id INTEGER NOT NULL DEFAULT 0,"
                    + "work_id INTEGER NOT NULL DEFAULT 0,"
                    + "region_id INTEGER NOT NULL DEFAULT 0,"+
                    "usercode VARCHAR(10))";

    /**
     * The composite key (chatid, userid) stores each conversation once per owning user. The delete
     * trigger relies on this: it reads old.userid as the ownerid of the messages to remove. Later
     * steps add msg_type (3), create_time (6), is_top (10) and isshow (16) to older files.
     */
    private static final String CREATE_CHAT_TABLE_SQL = "CREATE TABLE im_chat(chatid VARCHAR(20)  NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "creatorid INTEGER,"
                    + "content TEXT,"
                    + "contenttype INTEGER,"
                    + "chattime INTEGER," +
                    "subject TEXT,"
                    + "chattype INTEGER NOT NULL DEFAULT 0," +
                    "newcount INTEGER NOT NULL DEFAULT 0,"
                    + "group_type INTEGER,"
                    + "isshow INTEGER NOT NULL DEFAULT 1,"
                    + "deleted INTEGER NOT NULL DEFAULT 0,"
                    + "is_top INTEGER NOT NULL DEFAULT 0,"
                    + "msg_type INTEGER NOT NULL DEFAULT 0,"
                    + "create_time INTEGER NOT NULL DEFAULT 0," +
                    "  primary key(chatid,userid))";

    /**
     * msg_id defaults to 0 and is covered, together with ownerid, by the unique msgid_index. A
     * second row with the same (msg_id, ownerid) pair is rejected, and that includes two rows for
     * one owner that both leave msg_id at its default of 0. The chat_content_idex index serves
     * lookups by chatid.
     */
    private static final String CREATE_CHATCONTENT_TABLE_SQL = "CREATE TABLE im_chat_content(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "msg_id INTEGER NOT NULL DEFAULT 0,"
                    + "yhwy_src_msg_id INTEGER NOT NULL DEFAULT 0,"
                    + "chatid VARCHAR(20)  NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "ownerid INTEGER NOT NULL,"
                    + "content TEXT NOT NULL,"
                    + "message TEXT NOT NULL DEFAULT 0,"
                    + "contenttype INTEGER NOT NULL DEFAULT 0,"
                    + "chattime INTEGER," +
                    "attachment TEXT,"
                    + "attachment_name VARCHAR(300),"
                    + "attachment_url VARCHAR(40),"
                    + "attachment_size INTEGER NOT NULL DEFAULT 0,"
                    + "readflag INTEGER NOT NULL DEFAULT 0," +
                    "readtime INTEGER NOT NULL DEFAULT 0,"
                    + "sendflag INTEGER ,"
                    + "listenflag INTEGER NOT NULL DEFAULT 0 ,"
                    + "receipt INTEGER  NOT NULL DEFAULT 0,"
                    + "fromToFlag INTEGER  NOT NULL DEFAULT 0,"
                    + "isthumbnail INTEGER  NOT NULL DEFAULT 1,"
                    + "msg_type INTEGER  NOT NULL DEFAULT 0 ," +
                    "robot_flag VARCHAR(40)," +
                    "robot_agent VARCHAR(40),"
                    + "robot_file_size VARCHAR(40),"+
                    "yhby_read_tag INTEGER  NOT NULL DEFAULT 0,"+
                    "isaite INTEGER  NOT NULL DEFAULT 0)";

    /**
     * One row per participant of a conversation. The delete trigger clears every row for a chatid
     * as soon as any im_chat row with that chatid is deleted, whichever user owned that row.
     */
    private static final String CREATE_CHATMEMBER_TABLE_SQL = "CREATE TABLE im_chat_member(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "chatid VARCHAR(20) NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "username TEXT NOT NULL)";

    /**
     * 登录账号信息
     */
	private static final String CREATE_ACCOUNT_TABLE_SQL = "CREATE TABLE ecloud_login(userid INTEGER PRIMARY KEY,usercode TEXT,companyid TEXT,"
                    + "loginuser TEXT,password TEXT,logintime INTEGER,saveflag INTEGER,"
                    + "autoflag INTEGER DEFAULT 0,"
                    + "serverip TEXT DEFAULT \"\","
                    + "serverport INTEGER DEFAULT 0,"
                    + "albumtime_self INTEGER DEFAULT 0,"
                    + "infotime_self INTEGER DEFAULT 0,"
                    + "is_info_submit INTEGER DEFAULT 0,"
                    + "info_submit_time INTEGER DEFAULT 0,"
                    + "vgrouptime INTEGER DEFAULT 0,"
                    + "blacktime INTEGER DEFAULT 0,"
                    + "defaultfreqcontacttime INTEGER DEFAULT 0,"
                    + "freqdepttime INTEGER DEFAULT 0,"
                    + "freqcontacttime INTEGER DEFAULT 0,"
                    + "grouptime INTEGER DEFAULT 0)";
	
	/**
	 * 用户隐藏会话信息
	 */
    private static final String CREATE_PREFERENCES_TABLE_SQL = "CREATE TABLE IF NOT EXISTS ecloud_preferences(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "chatid INTEGER NOT NULL,"
                    + "hide_status INTEGER NOT NULL)";

    /**
     * the table for user favorite contacts.
     */
    private static final String CREATE_USER_FAVORITE_SQL = "CREATE TABLE im_favorite(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ownerid INTEGER NOT NULL,"
                    + "user_id INTEGER NOT NULL)";

    /**
     * the table for user favorite departments.
     */
    private static final String CREATE_USER_FAVORITE_DEPT_SQL = "CREATE TABLE im_favorite_dept(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ownerid INTEGER NOT NULL,"
                    + "dept_id INTEGER NOT NULL)";
    /**
     * the table for broadcast
     */

    private static final String CREATE_BROADCAST_TABLE_SQL = "CREATE TABLE im_broadcast(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "sender TEXT,"
                    + "sendtime INTEGER,"
                    + "title TEXT,"
                    + "content TEXT," +
                    "read_flag INTEGER NOT NULL DEFAULT 0,"
                    + "recverid INTEGER)";

    /**
     * the table for workgroup
     */

    private static final String CREATE_CGROUP_TABLE_SQL = "CREATE TABLE im_cgroup(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "groupid VARCHAR(20)  NOT NULL,"
                    + "groupname VARCHAR(50)  NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "isdeleted INTEGER NOT NULL DEFAULT 0," +
                    "grouptag INTEGER NOT NULL DEFAULT 0)";

    /**
     * Member rows keyed by the same text groupid as im_cgroup. No unique index is declared, so the
     * schema does not reject a repeated (groupid, userid) pair.
     */
    private static final String CREATE_CGROUP_MEMBER_TABLE_SQL = "CREATE TABLE im_cgroup_member( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "groupid VARCHAR(20)  NOT NULL,"
                    + "userid INTEGER NOT NULL)";

    /**
     * 日程表
     */
    private static final String CREAT_SCHEDULE_TABLE_SQL = "CREATE TABLE schedule(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "schedule_id TEXT,"
                    + "creator_id INTEGER,"
                    + "title TEXT,"
                    + "content TEXT,"
                    + "chatid TEXT,"
                    + "starttime TEXT,"
                    + "endtime TEXT,"
                    + "creator_name TEXT,"
                    + "readflag INTEGER NOT NULL DEFAULT 0," +
                    "self_id INTEGER,"+
                    "type INTEGER NOT NULL DEFAULT 0)";

    /**
     * 日程通知人表
     */
    private static final String CREATE_SCHEDULE_MEMBER_TABLE_SQL = "CREATE TABLE schedule_member(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "schedule_id VARCHAR(20) NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "username TEXT NOT NULL)";

    /**
     * 服务状态发布时间表
     */
    private static final String CREATE_STATUS_TIMESTAMP_TABLE_SQL = "CREATE TABLE status_timestamp(chat_id INTEGER PRIMARY KEY,"
                    + "time_stamp INTEGER DEFAULT 0)";

    /**
     * The ecloud_platform_unique index on (userid, code) allows one row per code for each user.
     * appstatus defaults to 1, and older files receive it from the version 2 upgrade step.
     */
    private static final String CREATE_PLATFORM_TABLE_SQL = "CREATE TABLE ecloud_platform(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "pid INTEGER NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "code VARCHAR(32) NOT NULL,"
                    + "name VARCHAR(100) NOT NULL,"
                    + "description VARCHAR(200),"
                    + "iconurl VARCHAR(50),"
                    + "iconpath VARCHAR(50),"
                    + "attention INTEGER NOT NULL DEFAULT 1,"
                    + "screen INTEGER NOT NULL DEFAULT 0," +
                    "appstatus INTEGER NOT NULL DEFAULT 1)";

    /**
     * One row per group for a user and code. newflag, adminmsg and screen default to 0 when an
     * insert leaves them out.
     */
    private static final String CREATE_PLATFORM_GROUP_TABLE_SQL = "CREATE TABLE platform_group(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "userid INTEGER NOT NULL,"
                    + "createid INTEGER NOT NULL,"
                    + "code VARCHAR(32) NOT NULL,"
                    + "groupid VARCHAR(32) NOT NULL,"
                    + "name VARCHAR(100),"
                    + "newflag INTEGER NOT NULL DEFAULT 0,"
                    + "adminmsg INTEGER NOT NULL DEFAULT 0,"
                    + "screen INTEGER NOT NULL DEFAULT 0)";

    private static final String CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL = "CREATE TABLE platform_group_member(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "memberid INTEGER NOT NULL,"
                    + "groupid INTEGER NOT NULL)";

    /**
     * Messages tied to a platform entry by pid and to a user by userid. status and attachsize
     * default to 0.
     */
    private static final String CREATE_PLATFORM_CHAT_TABLE_SQL = "CREATE TABLE platform_chat(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "userid INTEGER NOT NULL,"
                    + "pid INTEGER NOT NULL,"
                    + "newflag INTEGER NOT NULL DEFAULT 0,"
                    + "msgtype VARCHAR(10),"
                    + "chattime INTEGER,"
                    + "fromtoflag INTEGER,"
                    + "status INTEGER NOT NULL DEFAULT 0,"
                    + "attachsize INTEGER NOT NULL DEFAULT 0,"
                    + "content TEXT)";

    /**
     * Attachment rows point at their message through msgid. attachname is NOT NULL, so an insert
     * without a name fails.
     */
    private static final String CREATE_PLATFORM_CHATATTACH_TABLE_SQL = "CREATE TABLE platform_chat_attach(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "msgid INTEGER NOT NULL,"
                    + "attachname VARCHAR(32) NOT NULL,"
                    + "attachdesc TEXT,"
                    + "attachurl VARCHAR(100),"
                    + "attachpath VARCHAR(100)," +
                    "attachlink VARCHAR(100))";




    /**
     * The plain indexes on im_user (usercode, pinyin, username, user_id) serve lookups only and
     * add no constraint. Every one of them is created only in onCreate.
     */
    private static final String CREATE_USER_INDEX2 = "CREATE INDEX user_uc ON im_user(usercode)";

    private static final String CREATE_USER_INDEX3 = "CREATE INDEX user_py ON im_user(pinyin)";

    private static final String CREATE_DEPT_INDEX = "CREATE INDEX dept_idx ON im_dept(deptid)";

    private static final String CREATE_USERDEPT_INDEX1 = "CREATE INDEX deptuser_idx1 ON im_dept_user(deptid)";

    private static final String CREATE_USERDEPT_INDEX2 = "CREATE INDEX deptuser_idx2 ON im_dept_user(user_id)";

    /**
     * The trigger fires after each deleted im_chat row. For example, deleting the row (chatid "A",
     * userid 7) removes the im_chat_content rows with chatid "A" and ownerid 7, and every
     * im_chat_member row for "A". Because it is created after all three tables, onCreate must keep
     * that order.
     */
    private static final String CHAT_DELETE_ON_DELETE_TRIGGER = "CREATE TRIGGER chat_delete_on_delete_trigger  AFTER DELETE ON im_chat" +
                    " BEGIN" +
                    "   DELETE FROM im_chat_content  WHERE chatid=old.chatid and ownerid=old.userid; " +
                    " DELETE FROM im_chat_member  WHERE chatid=old.chatid;" +
                    " END";

    private static final String CREATE_USER_INDEX = "CREATE INDEX user_idx ON im_user(user_id)";

    /**
     * This makes userid unique in ecloud_login, so the table keeps one saved login per user id.
     */
    private static final String CREATE_LOGIN_UNIQUE_INDEX = "CREATE UNIQUE INDEX login_unique ON ecloud_login(userid)";

    private static final String CREATE_DEPT_UNIQUE_INDEX = "CREATE UNIQUE INDEX dept_unique ON im_dept(deptid)";

    /**
     * The uniqueness of (msg_id, ownerid) lets the same server message be stored once per owner.
     * An insert that repeats the pair fails unless the caller uses a conflict clause.
     */
    private static final String CREATE_MSGID_INDEX = "CREATE UNIQUE INDEX msgid_index ON im_chat_content(msg_id,ownerid)";

    private static final String CREATE_USER_INDEX1 = "CREATE INDEX user_em ON im_user(username)";

    /**
     * Enforces the one-row-per-(userid, code) rule of ecloud_platform described above.
     */
    private static final String CREATE_PLATFORM_UNIQUE_INDEX = "CREATE UNIQUE INDEX ecloud_platform_unique ON ecloud_platform(userid,code)";

    /**
     * Without this index a user could be linked to the same department twice; with it, a repeated
     * (user_id, deptid) insert is rejected.
     */
    private static final String CREATE_USERDEPT_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_dept_unique ON im_dept_user(user_id,deptid)";

    private static final String CREATE_USER_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_unique ON im_user(user_id)";

    private static final String CREATE_CHAT_MEMBER_INDEX = "CREATE INDEX chat_member_idex ON im_chat_member(chatid)";

    private static final String CREATE_CHAT_CONTENT_INDEX = "CREATE INDEX chat_content_idex ON im_chat_content(chatid)";

    /**
     * robot_id is an INTEGER PRIMARY KEY, so it doubles as the rowid and is unique. The table is
     * created in onCreate, and in the version 14 step only when it is absent.
     */
    private static final String CREATE_ROBOT_TABLE_SQL = "CREATE TABLE robot(robot_id INTEGER PRIMARY KEY," +
                    "robot_type INTEGER,"+
                    "robot_attr INTEGER,"+
                    "robot_greetings TEXT,"+
                    "robot_menu TEXT)";


    /**
     * Lookup tables of ranks, work positions and regions. The unique indexes that follow keep one
     * row per rank_id, work_id and region_id; region rows also carry a parentid that defaults to
     * 0.
     */
    private static  final String CREATE_USER_RANK_TABLE_SQL = "CREATE TABLE  user_rank(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "rank_id INTEGER NOT NULL,"+
                    "rank_name TEXT NOT NULL,"+
                    "companyid INTEGER NOT NULL)";

    private static  final String CREATE_USER_WORK_TABLE_SQL = "CREATE TABLE  user_work(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "work_id INTEGER NOT NULL,"+
            "work_name TEXT NOT NULL,"+
            "companyid INTEGER NOT NULL)";
    private static  final String CREATE_USER_REGION_TABLE_SQL = "CREATE TABLE  user_region(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "region_id INTEGER NOT NULL," +
            "region_name TEXT NOT NULL,"+
            "parentid INTEGER NOT NULL DEFAULT 0,"+
            "companyid INTEGER NOT NULL)";

    private static final String CREATE_USER_RANK_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_rank_unique ON user_rank(rank_id)";

    private static final String CREATE_USER_WORK_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_work_unique ON user_work(work_id)";

    private static final String CREATE_USER_REGION_UNIQUE_INDEX = "CREATE UNIQUE INDEX user_region_unique ON user_region(region_id)";

    /**
     * Per-user read records for a message; read_flag must always be supplied, while read_time may
     * be null.
     */
    private static final String CREATE_CHAT_READER_TABLE_SQL = "CREATE TABLE chat_reader(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "msg_id VARCHAR(20) NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "username TEXT NOT NULL,"
                    + "read_time INTEGER ,"
                    + "read_flag INTEGER NOT NULL )";

    /**
     * Stores one timespan per group. The unique index on group_id is what lets the version 3
     * migration write with "replace into", which overwrites an existing row instead of adding a
     * second one.
     */
    private static final String CREATE_GROUP_TIMESPAN_TABLE_SQL = "CREATE TABLE group_timespan(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "group_id TEXT NOT NULL,"
                    + "timespan INTEGER  )";

    private static final String CREATE_GROUP_TIMESPAN_UNIQUE_INDEX = "CREATE UNIQUE INDEX group_timespan_unique ON group_timespan(group_id)";
    /**
     * 语音转文字表
     */
    private static final String CREATE_VOICE_TO_TEXT_TABLE_SQL="CREATE TABLE voice_to_text(audio_txt_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            +"conv_id INTEGER,"
            +"msg_id INTEGER,"
            +"user_id INTEGER,"
            +"msg_time TEXT,"
            +"message TEXT)";


    /**
     * Broadcast conversations owned by a self_id. contenttype and subject are required on every
     * insert.
     */
    private static final String CREATE_BROADCAST_CHAT_TABLE_SQL = "CREATE TABLE im_broadcast_chat(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "chatid TEXT NOT NULL,"
                + "content TEXT,"
                + "contenttype INTEGER NOT NULL,"
                + "subject TEXT NOT NULL,"
                + "sendtime TEXT,"
                + "reciver TEXT,"
                + "self_id INTEGER NOT NULL)";

    /**
     * Per-broadcast counters that default to 0. The version 5 step adds new_count only when
     * checkColumnExists does not already find it, because the version 3 step creates this table
     * with that column.
     */
    private static final String CREATE_BROADCAST_MEMBER_TABLE_SQL = "CREATE TABLE im_broadcast_reply(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "broadcast_id TEXT NOT NULL,"
                + "recive_count INTEGER  DEFAULT 0,"
                + "new_count INTEGER  DEFAULT 0,"
                + "recive_time INTEGER DEFAULT 0 ,"
                +      "userid INTEGER NOT NULL DEFAULT 0)";

    /**
     * Each content row names both its chatid and its broadcast_id. reciver_count defaults to 0,
     * but sendflag and self_id have no default and must be given.
     */
    private static final String CREATE_BROADCAST_CONTENT_TABLE_SQL = "CREATE TABLE im_broadcast_content(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    +"chatid TEXT NOT NULL,"
    + "broadcast_id TEXT NOT NULL,"
    + "content TEXT,"
    + "contenttype INTEGER NOT NULL,"
    + "attachment TEXT,"
    + "attachment_name TEXT,"
    + "attachment_size INTEGER,"
    + "attachment_url TEXT,"
    + "sendtime TEXT,"
    + "reciver_count INTEGER NOT NULL DEFAULT 0,"+
    "sendflag INTEGER NOT NULL,"+
    "self_id INTEGER NOT NULL)";

    /**
     * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may hand out a deleted maximum
     * id again. broadcast_id, self_id and content are all required.
     */
    private static final String CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL = "CREATE TABLE im_broadcast_send_queue(_id INTEGER PRIMARY KEY,"
    + "broadcast_id INTEGER NOT NULL,"
    + "self_id INTEGER NOT NULL,"
    + "content TEXT NOT NULL)";

    /**
     * 人员/机构定制化
     */
    private static final String CREATE_SPECIAL_LIST_HIDETYPE = "CREATE TABLE im_special_list_hidetype(_id INTEGER PRIMARY KEY,"
                    + "special_id INTEGER NOT NULL,"
                    + "hide_type INTEGER NOT NULL DEFAULT 0,"+
                    "id_type INTEGER NOT NULL DEFAULT -1)";


    /**
     * Keeps one hide_type row per special_id; id_type defaults to -1 when not given.
     */
    private static final String CREATE_SPECIAL_LIST_UNIQUE_INDEX = "CREATE UNIQUE INDEX special_list_index ON im_special_list_hidetype(special_id)";

    /**
     * Pairs of special_id and white_id with no uniqueness, so the same pair can be stored more
     * than once.
     */
    private static final String CREATE_SPECIAL_WHITE_LIST = "CREATE TABLE im_special_white_list(_id INTEGER PRIMARY KEY,"
                    + "special_id INTEGER NOT NULL,"
                    + "white_id INTEGER NOT NULL)";


    /**
     * Rows of text fields for one user; status and userid default to 0.
     */
    private static final String CREATE_MMTF_TABLE_SQL="CREATE TABLE im_mmtf(_id INTEGER PRIMARY KEY,"
                    +"date TEXT,"
                    +"uploadtime TEXT,"
                    +"airport TEXT,"
                    +"fly_num TEXT,"
                    +"login_num TEXT,"
                    +"status INTEGER NOT NULL DEFAULT 0,"
                    +"images TEXT,"
                    +"userid INTEGER NOT NULL DEFAULT 0,"
                    +"errcode TEXT,"
                    +"usercode TEXT)";

    /**
     * 配置信息表
     */
    private static final String CREATE_CONFIG_TABLE_SQL ="CREATE TABLE im_config(user_id INTEGER PRIMARY KEY,"
    +"startup_run INTEGER,"//是否开机启动
    		+"show_noti_icon INTEGER,"//是否提示
    		+"sych_msg INTEGER,"   //是否同步消息
    		+"micro_mode INTEGER,"// 是否微博模式
    		+"msg_noti_type INTEGER,"  //消息提醒
    		+"language INTEGER,"      //语言
    		+"font INTEGER,"                //字体
    		+"font_size INTEGER,"           //字体大小
    		+"im_background TEXT,"         //消息背景
    		+"file_size_max INTEGER," //文件大小限制
    		+"status_pull_timeout INTEGER," //拉取时间超时
    		+"subscrib_max INTEGER," //个人订阅释放上限
    		+"heartbeat_interval INTEGER," //心跳包发送时间隔
    		+"service_valid_span INTEGER," //应用服务更新周期
    		+"status_pull_max INTEGER," //订阅状态回拉用户数量上限
    		+"status_pull_max_recent_contact INTEGER," //最近联系人状态回拉用户数量上限
    		+"self_info_submit_span INTEGER," //个人信息自动提交周期
            +"is_voice_permit INTEGER)";  //是否允许接收语音消息




    /**
     * 群组信息表
     */
    private static final String CREATE_FGROUP_TABLE_SQL="CREATE TABLE im_fgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    +"createrid INTEGER NOT NULL,"
    +"groupid VARCHAR(20)  NOT NULL,"
    +"groupname VARCHAR(50)  NOT NULL,"
    +"namechangeid INTEGER NOT NULL,"
    +"namechangetime INTEGER NOT NULL DEFAULT 0,"
    +"groupnotice VARCHAR(50)  NOT NULL,"
    +"noticechangeid INTEGER NOT NULL DEFAULT 0,"
    +"noticechangetime INTEGER NOT NULL DEFAULT 0,"
    +"grouptime INTEGER NOT NULL DEFAULT 0,"
    +"groupusernumber INTEGER NOT NULL DEFAULT 0)";



    /**
     * 群组成员表
     */

    private static final String CREATE_FGROUP_MEMBER_TABLE_SQL = "CREATE TABLE im_fgroup_member( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "groupid VARCHAR(20)  NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "usertype INTEGER NOT NULL)";

    /**
     * the file list.
     */

    private static final String CREATE_FILE_TABLE_SQL = "CREATE TABLE im_file(_id INTEGER PRIMARY KEY,"
                    + "ownerid INTEGER NOT NULL,"
                    + "chatid VARCHAR(20)  NOT NULL,"
                    + "msg_id INTEGER NOT NULL,"
                    + "senderid INTEGER NOT NULL,"
                    + "sendtime INTEGER,"
                    + "file_path TEXT,"
                    + "file_name TEXT,"
                    + "file_url TEXT,"
                    + "file_size INTEGER NOT NULL DEFAULT 0,"
                    + "file_load_size INTEGER NOT NULL DEFAULT 0,"
                    + "download_flag INTEGER NOT NULL DEFAULT 0,"
                    + "expire_flag INTEGER NOT NULL DEFAULT 0)";

    /**
     * the table for user collection
     */
    private static final String CREATE_COLLECTION_TABLE_SQL="CREATE TABLE im_chat_collection(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    +"userid INTEGER NOT NULL,"
    +"serder INTEGER NOT NULL,"
    +"msg_id VARCHAR(20) NOT NULL,"
    +"isgroup VARCHAR(1) NOT NULL,"
    +"groupid VARCHAR(20) DEFAULT NULL,"
    +"msgtype INTEGER NOT NULL,"
    +"msgsize INTEGER NOT NULL,"
    +"sendtime INTEGER NOT NULL,"
    + "content TEXT NOT NULL DEFAULT 0,"
    +"message VARCHAR(3000) NOT NULL,"
    +"isthumbnail INTEGER  NOT NULL DEFAULT 1,"
    +"fileName VARCHAR(300),"
    +"filelen INTEGER DEFAULT NULL,"
    +"filepath VARCHAR(40) DEFAULT NULL,"
    +"fileurl VARCHAR(40) DEFAULT NULL,"
    +"updatetype VARCHAR(1) NOT NULL DEFAULT '1',"
    +"updatetime INTEGER NOT NULL)";
    
    

    /**
     * Holds the single instance that getInstance creates; it is set once and never reset in this
     * class.
     */
    private static DatabaseHelper mInstance;

    /**
     * The Context passed to the first getInstance call. onUpgrade and onOpen use it to read the
     * preferences file whose name comes from the packagename string resource.
     */
    private Context mContext;

    /**
     * Preference keys copied by the version 3 upgrade; removed from the preferences file in onOpen,
     * after the upgrade transaction has committed.
     */
    private final List<String> mPendingTimespanKeys = new ArrayList<String>();

	/**
	 * Synchronized, so threads that call at the same time share one helper and therefore one
	 * underlying connection. A later call with a different Context still returns the first
	 * instance, built around the first Context.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
            // The log line is written only when the instance is first created.
            DBLog.write_V39_Mesage("SQLiteDatabase.loadLibs===>>");
            mInstance = new DatabaseHelper(context);
        }


		return mInstance;
	}

    /**
     * Passes a null cursor factory, so the framework's default cursors are used. Nothing is opened
     * here: the file is created or upgraded on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;

	}

	/**
	 * The framework calls this after onCreate or onUpgrade has run and its transaction has been
	 * committed. Deleting the migrated keys here means that a failed upgrade, which rolls back
	 * group_timespan, leaves the original preference values in place for the next attempt.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// The list is filled only by the version 3 upgrade step, so on most opens this block is
		// skipped.
		if (!mPendingTimespanKeys.isEmpty()) {
			SharedPreferences.Editor editor = mContext.getSharedPreferences(
					mContext.getResources().getString(R.string.packagename),
					Context.MODE_PRIVATE).edit();
			for (String key : mPendingTimespanKeys) {
				editor.remove(key);//删除对应的SP文件信息
			}
			// commit writes the preferences synchronously before the list is cleared.
			editor.commit();
			// Clearing the list stops later opens of the same instance from trying to delete the
			// keys again.
			mPendingTimespanKeys.clear();
		}
	}

	/**
	 * Builds the full version 16 schema in one pass; the framework then records DB_VERSION, so
	 * none of the onUpgrade steps run for this file. Any table, column or index added to onUpgrade
	 * must also be added here, and the reverse.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		DBLog.write_V39_Mesage("SQLiteDatabase db onCreate===>>");

		DBLog.write_V39_Mesage("onUpgrade DB_VERSION==>" + DB_VERSION);
		db.execSQL(CREATE_COMPANY_TABLE_SQL);// 创建公司信息表

		db.execSQL(CREATE_USER_TABLE_SQL);// 同事信息表

		db.execSQL(CREATE_DEPARTMENT_TABLE_SQL);// 部门信息表

		db.execSQL(CREATE_USERDEPT_TABLE_SQL);// 部门与同事关联表

		db.execSQL(CREATE_CHAT_TABLE_SQL);// 会话主表

		db.execSQL(CREATE_CHATCONTENT_TABLE_SQL);// 存储消息

		db.execSQL(CREATE_CHATMEMBER_TABLE_SQL);// 参与会话人员信息

		db.execSQL(CREATE_ACCOUNT_TABLE_SQL);// 存放登录帐号信息

		db.execSQL(CREATE_PREFERENCES_TABLE_SQL);// 存放用户隐藏会话信息

		db.execSQL(CREATE_USER_FAVORITE_SQL);// 存放收藏好友信息

		db.execSQL(CREATE_USER_FAVORITE_DEPT_SQL);// 存放收藏部门信息

		db.execSQL(CREATE_BROADCAST_TABLE_SQL);// 公告表

		db.execSQL(CREATE_CGROUP_TABLE_SQL);// 工作群组信息

		db.execSQL(CREATE_CGROUP_MEMBER_TABLE_SQL);// 工作群组成员信息

		// Indexes come after the tables they cover, because CREATE INDEX fails if its table does
		// not exist yet.
		db.execSQL(CREATE_DEPT_INDEX);// 部门索引

		db.execSQL(CREATE_USER_INDEX);// 用户索引

		db.execSQL(CREATE_USER_INDEX1);// 用户索引1

		db.execSQL(CREATE_USER_INDEX2);// 用户索引2

		db.execSQL(CREATE_USER_INDEX3);// 用户索引3

		db.execSQL(CREATE_USERDEPT_INDEX1);// 部门同事索引1

		db.execSQL(CREATE_USERDEPT_INDEX2);// 部门同事索引2

		// Must run after im_chat, im_chat_content and im_chat_member all exist, since the trigger
		// body refers to all three.
		db.execSQL(CHAT_DELETE_ON_DELETE_TRIGGER);// 删除会话时删除消息和消息人员。

		// A failure in any statement throws, and the framework then rolls back the whole creation,
		// leaving no half-built schema.
		db.execSQL(CREATE_USER_UNIQUE_INDEX);

		db.execSQL(CREATE_DEPT_UNIQUE_INDEX);

		db.execSQL(CREATE_USERDEPT_UNIQUE_INDEX);

		db.execSQL(CREATE_LOGIN_UNIQUE_INDEX);

		db.execSQL(CREATE_MSGID_INDEX);

		db.execSQL(CREAT_SCHEDULE_TABLE_SQL);// 创建日程信息表

		db.execSQL(CREATE_SCHEDULE_MEMBER_TABLE_SQL);// 创建日程通知人表

		db.execSQL(CREATE_STATUS_TIMESTAMP_TABLE_SQL);// 创建状态更新时间表

		db.execSQL(CREATE_PLATFORM_TABLE_SQL);// 创建应用平台信息表

		db.execSQL(CREATE_PLATFORM_GROUP_TABLE_SQL);// 创建应用平台组表

		db.execSQL(CREATE_PLATFORM_GROUP_MEMBER_TABLE_SQL);// 创建应用平台组成员表

		db.execSQL(CREATE_PLATFORM_CHAT_TABLE_SQL);// 创建应用平台消息表

		db.execSQL(CREATE_PLATFORM_CHATATTACH_TABLE_SQL);// 创建应用平台消息附件表

		// Enforces one platform row per (userid, code).
		db.execSQL(CREATE_PLATFORM_UNIQUE_INDEX);// 应用表唯一索引

		db.execSQL(CREATE_USER_RANK_TABLE_SQL);

		db.execSQL(CREATE_USER_WORK_TABLE_SQL);

		db.execSQL(CREATE_USER_REGION_TABLE_SQL);

		db.execSQL(CREATE_USER_RANK_UNIQUE_INDEX);

		db.execSQL(CREATE_USER_WORK_UNIQUE_INDEX);

		db.execSQL(CREATE_USER_REGION_UNIQUE_INDEX);

		db.execSQL(CREATE_CHAT_READER_TABLE_SQL);
		
		// The unique index on group_id must follow this table.
		db.execSQL(CREATE_GROUP_TIMESPAN_TABLE_SQL);
		
		db.execSQL(CREATE_GROUP_TIMESPAN_UNIQUE_INDEX);

        db.execSQL(CREATE_BROADCAST_CHAT_TABLE_SQL);

        db.execSQL(CREATE_BROADCAST_CONTENT_TABLE_SQL);

        db.execSQL(CREATE_BROADCAST_MEMBER_TABLE_SQL);

        db.execSQL(CREATE_BROADCAST_SEND_QUEUE_TABLE_SQL);

        // The unique index on special_id needs this table first.
        db.execSQL(CREATE_SPECIAL_LIST_HIDETYPE);

        db.execSQL(CREATE_SPECIAL_LIST_UNIQUE_INDEX);

        db.execSQL(CREATE_SPECIAL_WHITE_LIST);

        db.execSQL(CREATE_MMTF_TABLE_SQL);

        db.execSQL(CREATE_CONFIG_TABLE_SQL);
        
        // The member table is created before im_fgroup; neither one references the other, so this
        // order has no effect.
        db.execSQL(CREATE_FGROUP_MEMBER_TABLE_SQL);
        
        db.execSQL(CREATE_FGROUP_TABLE_SQL);

        db.execSQL(CREATE_CHAT_MEMBER_INDEX);
        
        db.execSQL(CREATE_CHAT_CONTENT_INDEX);
        
        // im_file keys files by ownerid, chatid and msg_id, with size and flag columns that
        // default to 0.
        db.execSQL(CREATE_FILE_TABLE_SQL);

        db.execSQL(CREATE_ROBOT_TABLE_SQL);
        // 语音转文字
        db.execSQL(CREATE_VOICE_TO_TEXT_TABLE_SQL);

        // Same definition the version 14 step uses when im_chat_collection is missing, so fresh
        // and upgraded files share its columns.
        db.execSQL(CREATE_COLLECTION_TABLE_SQL);


	}


    /**
     * Runs inside the framework's transaction; an exception from any statement rolls back every
     * step, and the stored version stays at oldVersion. Each guard compares against a threshold,
     * so a file at version k runs every later block in order. The oldVersion++ lines never change
     * which blocks run: from 1 the value climbs to at most 5, and every guard it passes would also
     * pass for 1. Steps without a checkColumnExists call assume their table or column is absent,
     * because ALTER TABLE ADD fails on a duplicate column.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DBLog.write_V39_Mesage("onUpgrade newVersion==>" + newVersion);
        DBLog.write_V39_Mesage("onUpgrade oldVersion==>" + oldVersion);

        // SQLite accepts adding a NOT NULL column only if it has a non-null default, which is why
        // this and every later added NOT NULL column carries a DEFAULT.
        if (oldVersion < 2) {
			db.execSQL("alter table ecloud_platform  add appstatus INTEGER  NOT NULL DEFAULT 1");
            oldVersion ++;
		}

        // Creates the rank, work, region, reader, group-timespan and broadcast tables that version
        // 3 introduced, using inline copies of the current definitions, then adds the version 3
        // columns.
        if (oldVersion < 3) {
 			db.execSQL("CREATE TABLE  user_rank(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "rank_id INTEGER NOT NULL,"+
                    "rank_name TEXT NOT NULL,"+
                    "companyid INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE  user_work(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "work_id INTEGER NOT NULL,"+
                            "work_name TEXT NOT NULL,"+
                            "companyid INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE  user_region(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "region_id INTEGER NOT NULL," +
                            "region_name TEXT NOT NULL,"+
                            "parentid INTEGER NOT NULL DEFAULT 0,"+
                            "companyid INTEGER NOT NULL)");

            db.execSQL("CREATE UNIQUE INDEX user_rank_unique ON user_rank(rank_id)");

            db.execSQL("CREATE UNIQUE INDEX user_work_unique ON user_work(work_id)");

            db.execSQL("CREATE UNIQUE INDEX user_region_unique ON user_region(region_id)");

            db.execSQL( "CREATE TABLE chat_reader(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                  + "msg_id VARCHAR(20) NOT NULL,"
                  + "userid INTEGER NOT NULL,"
                  + "username TEXT NOT NULL,"
                  + "read_time INTEGER ,"
                  + "read_flag INTEGER NOT NULL )");

            // Existing im_dept_user rows get 0 for each new id column.
            db.execSQL("alter table im_dept_user  add region_id INTEGER  NOT NULL DEFAULT 0");

            db.execSQL("alter table im_dept_user  add work_id INTEGER  NOT NULL DEFAULT 0");

            db.execSQL("alter table im_dept_user  add rank_id INTEGER  NOT NULL DEFAULT 0");

            // Adds msg_type and yhby_read_tag to existing messages with the value 0.
            db.execSQL("alter table im_chat_content add msg_type INTEGER NOT NULL DEFAULT 0");
            db.execSQL("alter table im_chat_content add yhby_read_tag INTEGER NOT NULL DEFAULT 0");

            db.execSQL("alter table im_chat add msg_type INTEGER NOT NULL DEFAULT 0");
            
            db.execSQL("CREATE TABLE group_timespan(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "group_id TEXT NOT NULL,"
                    + "timespan INTEGER  )");
             
            // The unique index has to exist before the migration loop below, because "replace
            // into" needs it to overwrite rather than duplicate a group_id.
            db.execSQL("CREATE UNIQUE INDEX group_timespan_unique ON group_timespan(group_id)");

            //***处理老版本群组时间过滤信息，由SharedPreferences改为数据库存储***//

            Cursor cursor = db.rawQuery("select chatid from im_chat where  chattype=?", new String[] {"1"});
            // Reads rows of im_chat whose chattype is 1; each chatid is then used as a key into
            // the app's SharedPreferences file.
            SharedPreferences preferences = mContext.getSharedPreferences(
            		mContext.getResources().getString(R.string.packagename),
                    Context.MODE_PRIVATE);
            // Emptied first, so only keys copied by this run are deleted later in onOpen.
            mPendingTimespanKeys.clear();
            while (cursor.moveToNext()) {
                    String groupid = cursor.getString(0);
                    int timespan = preferences.getInt(groupid, 0);
                    // A missing key and a stored 0 both read as 0 and are skipped. For example, a
                    // group with a stored value of 30 gets the row (groupid, 30), and its key is
                    // queued for removal.
                    if (timespan != 0) {
                            db.execSQL(
                                    "replace into group_timespan(group_id,timespan) values(?,?)",
                                    new Object[] { groupid, timespan });
                            // The key is removed from the preferences file in onOpen, once the
                            // upgrade transaction has committed.
                            mPendingTimespanKeys.add(groupid);
                    }
            }
            // The cursor is closed before the following statements modify im_chat.
            cursor.close();

            // Forces the chattype of two fixed conversation ids to 1 and 6. The version 4 step
            // repeats the same two updates, so files already at version 3 also get them; running
            // them twice leaves the same values.
            db.execSQL("update im_chat set chattype=? where chatid=?",new String[]{String.valueOf(1),"0000000000000000000"});

            db.execSQL("update im_chat set chattype=? where chatid=?",new String[]{String.valueOf(6),
                    "1387201386"});

            db.execSQL("CREATE TABLE im_broadcast_chat(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "chatid TEXT NOT NULL,"
                    + "content TEXT,"
                    + "contenttype INTEGER NOT NULL,"
                    + "subject TEXT NOT NULL,"
                    + "sendtime TEXT,"
                    + "reciver TEXT,"
                    + "self_id INTEGER NOT NULL)");

            db.execSQL("CREATE TABLE im_broadcast_content(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    +"chatid TEXT NOT NULL,"
                    + "broadcast_id TEXT NOT NULL,"
                    + "content TEXT,"
                    + "contenttype INTEGER NOT NULL,"
                    + "attachment TEXT,"
                    + "attachment_name TEXT,"
                    + "attachment_size INTEGER,"
                    + "attachment_url TEXT,"
                    + "sendtime TEXT,"
                    + "reciver_count INTEGER NOT NULL DEFAULT 0,"+
                    "sendflag INTEGER NOT NULL,"+
                    "self_id INTEGER NOT NULL)");

            db.execSQL("CREATE TABLE im_broadcast_reply(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "broadcast_id TEXT NOT NULL,"
                    + "recive_count INTEGER  DEFAULT 0,"
                    + "new_count INTEGER  DEFAULT 0,"
                    + "recive_time INTEGER DEFAULT 0 ,"
                    +      "userid INTEGER NOT NULL DEFAULT 0)");

            db.execSQL("alter table im_chat_content add yhwy_src_msg_id INTEGER NOT NULL DEFAULT 0");

            db.execSQL("CREATE TABLE im_broadcast_send_queue(_id INTEGER PRIMARY KEY,"
                    + "broadcast_id INTEGER NOT NULL,"
                    + "self_id INTEGER NOT NULL,"
                    + "content TEXT NOT NULL)");

            db.execSQL("alter table im_chat_content add readtime INTEGER NOT NULL DEFAULT 0");

            oldVersion ++;
        }

        // Brings files created at version 3 in line with the chattype values set during the
        // version 3 step.
        if (oldVersion < 4) {
            db.execSQL("update im_chat set chattype=? where chatid=?",new String[]{String.valueOf(1),"0000000000000000000"});
            db.execSQL("update im_chat set chattype=? where chatid=?",new String[]{String.valueOf(6),
                    "1387201386"});
            oldVersion ++;
        }

        // im_broadcast_reply created by the version 3 step already has new_count, so the column is
        // added only when checkColumnExists does not find it.
        if(oldVersion < 5){
            if (!checkColumnExists(db,"im_broadcast_reply","new_count")) {
                db.execSQL("alter table im_broadcast_reply add new_count INTEGER NOT NULL DEFAULT 0");
            }
            oldVersion++;
        }
        // Guarded the same way, so a file whose im_chat already has create_time skips the ALTER.
        if (oldVersion < 6) {
            if (!checkColumnExists(db,"im_chat","create_time")) {
                db.execSQL("alter table im_chat add create_time INTEGER NOT NULL DEFAULT 0");
            }
        }

        // Adds the version 7 visibility columns and creates the special-list, white-list and
        // im_mmtf tables; these statements are not guarded, so the tables must not exist yet.
        if(oldVersion < 7){
            db.execSQL("alter table im_user add hide_type INTEGER NOT NULL DEFAULT 0");
            db.execSQL("alter table im_dept add is_show INTEGER NOT NULL DEFAULT 0");

            db.execSQL("CREATE TABLE im_special_list_hidetype(_id INTEGER PRIMARY KEY,"
                    + "special_id INTEGER NOT NULL,"
                    + "hide_type INTEGER NOT NULL DEFAULT 0,"+
                    "id_type INTEGER NOT NULL DEFAULT -1)");
            db.execSQL("CREATE UNIQUE INDEX special_list_index ON im_special_list_hidetype(special_id)");

            db.execSQL("CREATE TABLE im_special_white_list(_id INTEGER PRIMARY KEY,"
                    + "special_id INTEGER NOT NULL,"
                    + "white_id INTEGER NOT NULL)");

            db.execSQL("CREATE TABLE im_mmtf(_id INTEGER PRIMARY KEY,"
                    +"date TEXT,"
                    +"uploadtime TEXT,"
                    +"airport TEXT,"
                    +"fly_num TEXT,"
                    +"login_num TEXT,"
                    +"status INTEGER NOT NULL DEFAULT 0,"
                    +"images TEXT,"
                    +"userid INTEGER NOT NULL DEFAULT 0,"
                    +"errcode TEXT,"
                    +"usercode TEXT)");
        }

        // Creates im_config and adds the saved-login fields to ecloud_login, each with a default,
        // so existing login rows keep working.
        if (oldVersion < 8) {
            db.execSQL("CREATE TABLE im_config(user_id INTEGER PRIMARY KEY,"
                    +"startup_run INTEGER,"//是否开机启动
                    +"show_noti_icon INTEGER,"//是否提示
                    +"sych_msg INTEGER,"   //是否同步消息
                    +"micro_mode INTEGER,"// 是否微博模式
                    +"msg_noti_type INTEGER,"  //消息提醒
                    +"language INTEGER,"      //语言
                    +"font INTEGER,"                //字体
                    +"font_size INTEGER,"           //字体大小
                    +"im_background TEXT,"         //消息背景
                    +"file_size_max INTEGER," //文件大小限制
                    +"status_pull_timeout INTEGER," //拉取时间超时
                    +"subscrib_max INTEGER," //个人订阅释放上限
                    +"heartbeat_interval INTEGER," //心跳包发送时间隔
                    +"service_valid_span INTEGER," //应用服务更新周期
                    +"status_pull_max INTEGER," //订阅状态回拉用户数量上限
                    +"status_pull_max_recent_contact INTEGER," //最近联系人状态回拉用户数量上限
                    +"self_info_submit_span INTEGER," //个人信息自动提交周期
                    +"is_voice_permit INTEGER)");  //是否允许接收语音消息

            // serverip defaults to an empty string literal written in double quotes; every other
            // new column defaults to 0.
            db.execSQL("alter table ecloud_login add autoflag INTEGER DEFAULT 0");
            db.execSQL("alter table ecloud_login add serverip TEXT DEFAULT \"\"");
            db.execSQL("alter table ecloud_login add serverport INTEGER DEFAULT 0");
            db.execSQL("alter table ecloud_login add albumtime_self INTEGER DEFAULT 0");
            db.execSQL("alter table ecloud_login add infotime_self INTEGER DEFAULT 0");
            db.execSQL("alter table ecloud_login add is_info_submit INTEGER DEFAULT 0");
            db.execSQL("alter table ecloud_login add info_submit_time INTEGER DEFAULT 0");
            db.execSQL("alter table ecloud_login add vgrouptime INTEGER DEFAULT 0");
            db.execSQL("alter table ecloud_login add blacktime INTEGER DEFAULT 0");
            db.execSQL("alter table ecloud_login add defaultfreqcontacttime INTEGER DEFAULT 0");
            db.execSQL("alter table ecloud_login add freqdepttime INTEGER DEFAULT 0");
            db.execSQL("alter table ecloud_login add freqcontacttime INTEGER DEFAULT 0");
            db.execSQL("alter table ecloud_login add grouptime INTEGER DEFAULT 0");

            // Dropping ecloud_company deletes all of its rows; the table is then recreated empty
            // with the version 8 columns.
            db.execSQL("drop table ecloud_company");

            db.execSQL( "CREATE TABLE ecloud_company(companyid INTEGER PRIMARY KEY DEFAULT 0,"
                    + "name TEXT,"
                    + "eupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "dupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "uupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "duupdatetime INTEGER NOT NULL DEFAULT 0,"
                    + "contacttime INTEGER NOT NULL DEFAULT 0,"
                    + "albumtime INTEGER NOT NULL DEFAULT 0,"
                    + "infotime INTEGER NOT NULL DEFAULT 0,"
                    + "companytime INTEGER NOT NULL DEFAULT 0,"
                    + "eranktime INTEGER NOT NULL DEFAULT 0,"
                    + "positiontime INTEGER NOT NULL DEFAULT 0,"
                    + "regiontime INTEGER NOT NULL DEFAULT 0,"
                    + "name_en INTEGER NOT NULL DEFAULT 0)");

            // status_timestamp uses chat_id as its INTEGER PRIMARY KEY, so each chat has at most
            // one timestamp row.
            db.execSQL("CREATE TABLE status_timestamp(chat_id INTEGER PRIMARY KEY,"
                    + "time_stamp INTEGER DEFAULT 0)");

            db.execSQL("CREATE TABLE im_fgroup_member( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "groupid VARCHAR(20)  NOT NULL,"
                    + "userid INTEGER NOT NULL,"
                    + "usertype INTEGER NOT NULL)");

            db.execSQL("CREATE TABLE im_fgroup (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    +"createrid INTEGER NOT NULL,"
                    +"groupid VARCHAR(20)  NOT NULL,"
                    +"groupname VARCHAR(50)  NOT NULL,"
                    +"namechangeid INTEGER NOT NULL,"
                    +"namechangetime INTEGER NOT NULL DEFAULT 0,"
                    +"groupnotice VARCHAR(50)  NOT NULL,"
                    +"noticechangeid INTEGER NOT NULL DEFAULT 0,"
                    +"noticechangetime INTEGER NOT NULL DEFAULT 0,"
                    +"grouptime INTEGER NOT NULL DEFAULT 0,"
                    +"groupusernumber INTEGER NOT NULL DEFAULT 0)");


        }
        
        if (oldVersion < 9) {
        	db.execSQL("alter table im_user add username_en TEXT");
        }
        
        // Uses the shared constant, so im_favorite_dept matches the onCreate definition exactly.
        if(oldVersion < 10){
            db.execSQL(CREATE_USER_FAVORITE_DEPT_SQL);
            db.execSQL("alter table im_chat add is_top INTEGER NOT NULL DEFAULT 0");
        }
        
        // im_file is created from the same constant onCreate uses.
        if (oldVersion < 11) {
        	db.execSQL("alter table im_user add fax VARCHAR(15)");
        	db.execSQL("alter table im_user add address VARCHAR(60)");
            db.execSQL(CREATE_FILE_TABLE_SQL);
        }

        // Covers older files at version 12 or below; the three robot columns are nullable, so no
        // default is needed.
        if(oldVersion < 13){

            db.execSQL("alter table im_chat_content add robot_flag VARCHAR(40)");
            db.execSQL("alter table im_chat_content add robot_agent VARCHAR(40)");
            db.execSQL("alter table im_chat_content add robot_file_size VARCHAR(40)");

        }

        // checkColumnExists is used here as a table-existence test. With no sqlite_master row for
        // the table name it returns false, and the table is created.
        if(oldVersion < 14){
            // A database made by an older onCreate may already hold some of these tables.
            if (!checkColumnExists(db,"robot","robot_id")) {
                db.execSQL(CREATE_ROBOT_TABLE_SQL);
            }
            if (!checkColumnExists(db,"voice_to_text","audio_txt_id")) {
                db.execSQL(CREATE_VOICE_TO_TEXT_TABLE_SQL);
            }
            if (!checkColumnExists(db,"im_chat_collection","msg_id")) {
                db.execSQL(CREATE_COLLECTION_TABLE_SQL);
            }
        }

        // Runs only for files exactly at version 14. When the version 14 step creates
        // im_chat_collection, the definition already includes content, so the add-column step
        // stays limited to this one version.
        if(oldVersion == 14){

            db.execSQL("alter table im_chat_collection add content TEXT NOT NULL DEFAULT 0");
        }

        // hide_type defaults to 2, matching onCreate. The message column defaults to 0 so that
        // existing rows satisfy NOT NULL.
        if(oldVersion < 15){
            db.execSQL("alter table im_dept add hide_type INTEGER NOT NULL DEFAULT 2");
            db.execSQL("alter table im_chat_content add message TEXT NOT NULL DEFAULT 0");
        }
        // Existing conversations get isshow 1 and existing messages get isaite 0, the same
        // defaults onCreate declares.
        if (oldVersion < 16) {
            db.execSQL("alter table im_chat add isshow INTEGER NOT NULL DEFAULT 1");
            db.execSQL("alter table im_chat_content add isaite INTEGER NOT NULL DEFAULT 0");
        }
    }

    // 通过表的建表语句判断列是否存在
    private boolean checkColumnExists(SQLiteDatabase db, String tableName
            , String columnName) {
        // Stays false unless a matching schema row is found, including when the query throws.
        boolean result = false ;
        Cursor cursor = null ;

        try{
            // Matches a sqlite_master row whose name equals tableName and whose CREATE statement
            // contains columnName anywhere. The test is a substring match, and SQLite LIKE ignores
            // ASCII case, so "msg_id" also matches a table that has only "yhwy_src_msg_id".
            cursor = db.rawQuery( "select * from sqlite_master where name = ? and sql like ?"
                    , new String[]{tableName , "%" + columnName + "%"} );
            if(cursor != null && cursor.moveToFirst()){
                result = true ;
            }

        }catch (Exception e) {
            // An exception is only printed; the method then returns false, so the caller goes on
            // to create or alter.
            e.printStackTrace();
        }finally{
            // The cursor is closed on every path, including after an exception.
            if(cursor != null && !cursor.isClosed()){
                cursor.close() ;
            }
        }

        return result ;
    }

	/**
	 * Delegates to the framework's getWritableDatabase, which creates or upgrades the file on
	 * first use by calling onCreate or onUpgrade and then onOpen.
	 */
	public SQLiteDatabase getWritableDatabase(final String password) {
		return super.getWritableDatabase();
	}

	/**
	 * The framework may return a writable handle here too; opening through it also triggers
	 * creation or upgrade.
	 */
	public SQLiteDatabase getReadableDatabase(final String password) {
		return super.getReadableDatabase();
	}

	/**
	 * Exposes the schema version for callers outside this class.
	 */
	public static int getVersion() {
		return DB_VERSION;
	}
	/**
	 * Table names for code that queries these tables. Each string must match the name used in the
	 * CREATE statements above, because queries built from these constants fail against a
	 * misspelled table.
	 */
	public interface TABLE {
		/**
		 * 公司表
		 */
		String COMPANY = "ecloud_company";

		/**
		 * 同事表
		 */
		String CONTACT = "im_user";
		/**
		 * 同事部门关系表
		 */
		String DEPT_USER = "im_dept_user";

		/**
		 * 部门表
		 */
		String DEPARTMENT = "im_dept";

		/**
		 * 会话主表
		 */
		String CHAT = "im_chat";

		/**
		 * 会话参与人员表
		 */
		String CHAT_MEMBER = "im_chat_member";

		/**
		 * 会话消息表
		 */
		String CHAT_CONTENT = "im_chat_content";

		/**
		 * 登录账号信息表
		 */
		String LOGIN_INFO = "ecloud_login";

		String PREFERENCES = "ecloud_preferences";

		String FAVORITE = "im_favorite";// 存放收藏好友信息
		String FAVORITE_DEPT = "im_favorite_dept";// 存放收藏部门信息

		String IM_BROADCAST = "im_broadcast";// 公告信息表

		String IM_CGROUP = "im_cgroup";// 工作群组表

		String IM_CGROUP_MEMBER = "im_cgroup_member";// 工作群组成员表

		String SCHEDULE="schedule";//日程信息表

		String SCHEDULE_MEMBER="schedule_member";//日程通知人表

		String STATUS_TIMESTAMP = "status_timestamp";//状态更新时间表

		String PLATFORM="ecloud_platform";//应用平台信息表

		String PLATFORM_GROUP="platform_group";//应用消息组表

		String PLATFORM_GROUP_MEMBER="platform_group_member";//应用消息组成员表

		String PLATFORM_CHAT="platform_chat";//应用消息表

		String PLATFORM_CHAT_ATTACH="platform_chat_attach";//应用消息附件表

		String USER_RANK = "user_rank";

		String USER_REGION = "user_region";

		String USER_WORK = "user_work";

		String CHAT_READER = "chat_reader";

		/**
		 * These two names appear in no CREATE statement of this class.
		 */
		String VIRTUAL_MEMBER_LIST = "virtual_member_list";

		String VIRTUAL_GROUP = "virtual_group_text";

		String GROUP_TIMESPAN = "group_timespan";
		
		String IM_BROADCAST_CHAT = "im_broadcast_chat";

        String IM_BROADCAST_CONTENT = "im_broadcast_content";

        String BROADCAST_REPLY = "im_broadcast_reply";

        String BROADCAST_SEND_QUEUE = "im_broadcast_send_queue";
        //人员机构定制化
        String SPECIAL_LIST_HIDETYPE = "im_special_list_hidetype";

        String SPECIAL_WHTE_LIST = "im_special_white_list";
        //航班动态信息
        String IM_MMTF = "im_mmtf";
        //服务框架的配置信息
        String IM_CONFIG = "im_config";

		String ROBOT = "robot";

        String IM_FGROUP = "im_fgroup";// 群组表

        String IM_FGROUP_MEMBER = "im_fgroup_member";// 群组成员表

        String IM_FILE = "im_file";//文件列表索引

        String CHAT_COLLECTION="im_chat_collection";//消息收藏表

        /**
         * Table created in onCreate and, when absent, by the version 14 upgrade step.
         */
        String VOICE_TO_TEXT = "voice_to_text";
	}
}
