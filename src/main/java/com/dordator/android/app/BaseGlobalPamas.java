/*
 * Holds app-wide static state and endpoint strings. The mutable fields track list views, selection
 * and scroll positions, contact picks, language and scan parameters, and they are shared through
 * the class. The URLs are built once at class initialization. baseUrl() chooses a host from
 * isCondition, Constants.COMPANY and an optional system property. Every other URL is concatenated
 * from that host in textual order, so changing any input afterwards leaves the built strings
 * unchanged.
 */
package com.dordator.android.app;

import android.net.Uri;
import android.widget.ListView;

import com.dordator.android.model.SubscribeMsg;
import com.dordator.android.utility.Constants;
import com.dordator.android.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseGlobalPamas {

	public static ListView Lv_all;
	public static ListView Lv_search;

	//隐藏选中状态
	public static  int click_position = -1;

	//记住滚到位置
	public static  int scroll_position = 0;
	public static  int scroll_right_position = 0;
	public static float bg_heignt = 0;

	public static  int userDeptID = -1;
	
	//按部门号跳转联系人
	public static int deptParentID = -1;
	public static int deptID = 0;
	//新建群聊name和id
	public static List<String> names = new ArrayList<String>();
	
	public static List<String> userNames = new ArrayList<String>();
	public static  List<Integer> ids = new ArrayList<Integer>();
	
	public static String partner = "";
	
	public static String url_names = "";


	public static String hw_appId = "";
	public static String oa_url = "";

	public static String oa = "";//表示是否使用oa登录
	public static int language = 0;//保存语言
	public static int changeId = 0;
	public static int change_common = 0;
	public static String key = "";//singout生成的键值对
	public static boolean is_search_on = false;//是否从搜索点开的聊天对象

	public static Map<Integer,Boolean> map_all = new HashMap<Integer,Boolean>();
	public static Map<Integer,Boolean> map_search = new HashMap<Integer,Boolean>();
	public static String rtxGroup = "";
	public static String addressBook = "";
	public static String transmit = "";
	public static boolean AB_IS_SLT_USER = false;

	//通讯录选择功能（邮件，消息推送）
	public static List<Integer> listNoCheck = null;

	public static int transmitInt = 0;

	public static String top = "";
	public static String range = "";

	public static String rangeFlag = "" ;

	//扫码签收参数
	public static String scan_approved = "approved";
	public static String scan_approved_position = "";

	//设备token
	public static String HW_DECICE_TOKEN = null;

	//提示信息
	public static String HTTP_ERROR_SERVER_RETURN ="服务器返回数据异常";
	public static String HTTP_ERROR_NETWORK ="网络不给力";

	public static ArrayList<String> filePaths = null;

	//跳转协议
	public static Uri SCHEME = null;

	public static  int ZxMaxNum = 0;//用于判断咨询时下拉加载的最大条数
	/**
	 * Starting at the int extremes means every int falls inside the level range until something
	 * narrows it.
	 */
	public static  int level_Min = Integer.MIN_VALUE;
	public static  int level_Max = Integer.MAX_VALUE;

	public static SubscribeMsg subMsg = new SubscribeMsg();
	public static int adShowNum = 0;

	/**
	 * Must stay above the static blocks. Java runs static initializers in textual order, so if
	 * this line moved below them, baseUrl() would read the default false and choose the test
	 * hosts.
	 */
	public static boolean isCondition = true;


	public static String BASE_URL_MY_HTTP ;
	/**
	 * Starts from the isCondition choice. Constants.COMPANY "2" replaces it with a fixed host
	 * whatever isCondition is, and "4" picks a host with a "/par" path, while any other code keeps
	 * the default. A set "oa.base.url" system property overrides all of these.
	 */
	private static String baseUrl(){
		String baseUrl = isCondition ? "https://api.corp.example":"http://tapi.corp.example";
		switch (Constants.COMPANY) {
			case "2":
				baseUrl = "http://api.brand2.example";
				break;
			case "4":
				baseUrl =  isCondition ? "http://mpartner.corp.example/par" : "http://tapi.corp.example/par";
				break;
		}
		return System.getProperty("oa.base.url", baseUrl);
	}
	static{
		// Has to run before the BASE_URL_MY line just below. Otherwise BASE_URL_MY would copy null
		// and every derived URL would begin with "null", for example "null/1.0".
		BASE_URL_MY_HTTP = baseUrl();
	}
	public static String BASE_URL_MY = BASE_URL_MY_HTTP;
	public static String BASE_DOWNLOAD_URL = BASE_URL_MY;

	/**
	 * Appends the "/1.0" API version. Some endpoints below build on BASE_URL_MY or
	 * BASE_URL_MY_HTTP directly instead; those two hold the same string here.
	 */
	public static String BASE_URL = BASE_URL_MY+"/1.0";

	public static String CHECKVERSION_URL = BASE_URL_MY+"/version/check";
	public static  String HELP_URL = BASE_URL_MY_HTTP +"/help";

	//隐私政策
	public static  String POLICY_URL ;
	/**
	 * Company codes "5" and "4" get their own policy pages and all others get the default. Unlike
	 * baseUrl(), there is no system-property override.
	 */
	private static String policyUrl(){

		String policyUrl = "https://a.corp.example/legal.html";
		switch (Constants.COMPANY) {
			case "5":
				policyUrl = "https://a.corp.example/hxLegal.html";
				break;
			case "4":
				policyUrl = "https://a.corp.example/partnerLegal.html";
				break;
		}
		return policyUrl ;
	}
	static {
		POLICY_URL = policyUrl();
 	}

	
	public static String SCAN_SUCCESS = BASE_URL+"/scansuccess";
	//大图标及消息数量
	public static String DESKTOP_URL = BASE_URL+"/desktop";
	
	public static String GETDESKTOPBADGE = BASE_URL+"/desktop/relabel";
	public static String GETDESKTOPMEETINF = BASE_URL_MY+"/cp/meeting/message";
	public static String HIDEDESKTOPBADGE = BASE_URL+"/desktop/relabel/read";
	
	public static String GESTURELOCK_SAVE = BASE_URL+"/gesture/save";
	public static String GESTURELOCK_MODULE = BASE_URL+"/gesture/module";

	/**
	 * Only CREATEMEETING_URL can be overridden, by the "meeting.url" property; MY_MEETING_URL
	 * depends solely on isCondition.
	 */
	public static String CREATEMEETING_URL = System.getProperty("meeting.url", isCondition ? "http://time.corp.example/cloud/api/then" : "http://tapi.corp.example/sc/cloud/api/then");
	public static String MY_MEETING_URL = isCondition ? "https://time.corp.example/cloud/api/index?title=no" : "http://tapi.corp.example/sc/cloud/api/index?title=no";
	public static String SETTING_URL = BASE_URL+"/my/settings";
	
	public static String LEVELAUTH_URL = BASE_URL+"/levelAuth";
	
	/**
	 * URLs ending in an empty query value such as "date=" or "id=" are prefixes, and a value is
	 * appended to them at the point of use.
	 */
	public static  String ISALL_URL = BASE_URL+"/contact/isall?date=";
	public static  String VERSIONNUM_URL = BASE_URL+"/contact/versionnum";
	public static  String ALLDOWNLOAD_URL = BASE_URL +"/contact/alldownload";
	public static  String ContactUpDate_URL = BASE_URL +"/contact/updated?date=";
	
	/**
	 * The message endpoints below are derived from MSG_URL, so it must stay above them.
	 */
	public static  String MSG_URL =BASE_URL+"/message";
	public static  String MSG_DIFF_URL = MSG_URL+"/newdiff";
	public static  String MSG_READ_URL = MSG_URL+"/read?id=";
	public static  String MSG_ALLREAD_URL = MSG_URL+"/allread";
	public static  String MSG_ALLTODO_URL = MSG_URL+"/gettodolistall";//待办模块
	public static  String MSG_SYNCTODO_URL = MSG_URL+"/getsyncmessage";
	
	
	public static  String MONI_URL =BASE_URL_MY+"/simulate/load";
	public static  String AD_URL =BASE_URL+"/ad/adlist";
	public static  String AD_SHOWCOUNT_URl =BASE_URL+"/ad/adshowcount?id=";
	public static  String AD_CLICKS_URL =BASE_URL+"/ad/adclicks?id=";
	public static  String ANNIVERSARY_URL = BaseGlobalPamas.BASE_URL + "/anniversary/show" ;
	public static  String APP_CONFIG_URL =BASE_URL+"/getappconfig";
	public static  String CHANGE_PWD_URL =BASE_URL_MY+"/modifypassword?username=";
	public static  String ATTENDANCE_404_URL = BASE_URL+"/attendance/404";
	public static  String ATTENDANCE_IS_CAN_USE = BASE_URL+"/attendance/iscanuse";
	public static  String ATTENDANCE_LOCATION_URL = BASE_URL+"/attendance/location";
	public static  String ATTENDANCE_GET_RECORD_URL = BASE_URL+"/attendance/getrecord";
	public static  String ATTENDANCE_GET_CONFIG_URL = BASE_URL+"/attendance/getconfig";
	public static  String ATTENDANCE_POST_RECORD_URL = BASE_URL+"/attendance/postrecord";
	public static  String ATTENDANCE_APPROVAL_NUM_URL = BASE_URL+"/attendance/approvalnum";
	public static  String REFRESH_COOKIE = BASE_URL+"/refreshcookie";
	public static  String UPLOAD_FILE = BASE_URL+"/uploadlogfile";
	
	
	public static  String DEPT_SCOPE = BASE_URL+"/personowndeptscope";
	public static  String CLICK_STATISTICS =BASE_URL+"/clickstatistics";
	
	
	public static  String OPEN_HX_IM =BASE_URL_MY+"/openhx?status=";

	public static String Cmslist_URL = BASE_URL_MY_HTTP+"/cmslist";
	public static String Message_URL = BASE_URL_MY_HTTP+"/todo";
	
	public static String BASE_URL_OA = "http://oa.corp.example";//正式


	//默认更新时间
	public static  String DEFALUT_TIME = isCondition ?"20200515040041":"20200515040041";
	//最新获取的消息更新时间
	public static  String MESSAGE_TIME = Utils.getMessageTime();
	//最后本地导入数据库的时间点
	public static  String LAST_IMPORT_DB_TIME = isCondition ?"20200515040041":"20200515040041";
	public static String SCAN_UPDATE_TIME = isCondition ?"20200515040041":"20200515040041";
	//扫码登录

	public static String SCAN_URL = Constants.COMPANY.equals("2") ? "sso.brand2.example/" : "sso.corp.example/" ;
	public static String SCAN_SIGN_URL = "hr/activity/sign?";
	public static String SCAN_APPROVE = "mobile=1";
	/**
	 * Like SCAN_URL, this is fixed by Constants.COMPANY once, at class load. Code "2" selects the
	 * alternative domain, and both hosts are given without a scheme.
	 */
	public static String SCAN_BASE = Constants.COMPANY.equals("2") ? "brand2.example" : "corp.example";

}
