/*
 * Reads and writes the app's encrypted SQLite store for the organization directory: the login
 * record, configuration, company sync timestamps, departments, users and their department
 * memberships, favorites, common, virtual and fixed groups, rank/work/region lookup tables, and
 * hide-type visibility. Most methods open a handle from the shared DatabaseHelper with
 * DB_PASSWORD, run raw SQL or ContentValues calls, and map cursor columns by position onto model
 * objects or into collections the caller passes in. Department paths, subtree user sets and the
 * department tree are built by recursing over im_dept through parentid. Display names follow
 * ECloudApp's current language: 0 selects the Chinese username, any other value prefers the
 * English name with a fallback.
 */
package com.mirero.ecloud.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.GroupElement;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.ChangeEmployee;
import com.mirero.ecloud.model.CompanyInfo;
import com.mirero.ecloud.model.ConfigInfo;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.DeptTree;
import com.mirero.ecloud.model.Employee;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.model.UserDept;
import com.mirero.ecloud.model.UserRank;
import com.mirero.ecloud.model.UserRegion;
import com.mirero.ecloud.model.UserShortInfo;
import com.mirero.ecloud.model.UserWork;
import com.mirero.ecloud.utils.DBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import opensource.jpinyin.PinyinHelper;

/**
 * Singleton DAO built through the holder class below; the private constructor keeps every caller
 * on getInstance, which can refuse to hand it out.
 */
public final class OrganizationDAO {

    /**
     * Application context taken from ECloudApp; used for SharedPreferences, string resources and
     * content-resolver change notifications after favorite and album writes.
     */
    private Context mContext = null;

    /**
     * Shared DatabaseHelper from which each method opens its readable or writable handle, always
     * passing DB_PASSWORD.
     */
    private DatabaseHelper helper = null;

    private static final String TAG = "OrganizationDAO";

    // 加密数据库的口令
    private static final String DB_PASSWORD = "DB_PASSWORD_PLACEHOLDER";

    /**
     * Projection for im_dept queries; getDepts and getDept read the result by index (1 deptid, 2
     * deptname, 3 parentid, 4 tel, 5 deptname_en, 6 is_show), so reordering this array changes
     * what those reads return.
     */
    private static final String deptSelection[] = { "_id", "deptid", "deptname", "parentid", "tel", "deptname_en",
            "is_show", };

    /**
     * Lazy holder: INSTANCE is created when this nested class is first initialized, which the JVM
     * does once and thread-safely on the first getInstance that gets past the login check.
     */
    private static class OrganizationDAOHolder {
        private static final OrganizationDAO INSTANCE = new OrganizationDAO();
    }

    /**
     * Binds the DAO to the application object and its DatabaseHelper; no database is opened here,
     * only when a method asks the helper for a handle.
     */
    private OrganizationDAO() {
        mContext = ECloudApp.i();
        helper = DatabaseHelper.getInstance(mContext);
    }

    /**
     * Returns null while ECloudApp reports isLoginAndWait, so every caller must handle a null
     * result; otherwise the same instance is returned each time.
     */
    public static OrganizationDAO getInstance() {
        if (ECloudApp.i().isLoginAndWait) {
            return null;
        }
        return OrganizationDAOHolder.INSTANCE;
    }

    /**
     * Stores the logged-in user's profile in im_user while carrying over three local-only columns
     * (localalbum, pinyin, albumupdatetime) from the existing row, and marks the row initialize=1.
     * Any exception is caught and dropped, so the caller gets no signal and the Employee keeps its
     * old localalbum.
     */
    public void saveLoginInfo(Employee user) {
        try {

            SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
            String localalbum = "";
            String pinyin = "";
            int albumupdatetime = 0;
            // The read comes before the replace because the Employee does not carry these local
            // values; with no existing row they stay "", "" and 0 and are written as such.
            Cursor cursor = db
                    .rawQuery(
                            "select localalbum, pinyin,albumupdatetime from im_user where user_id="
                                    + user.getUserid(), null);
            if (cursor.moveToFirst()) {
                localalbum = cursor.getString(0);
                pinyin = cursor.getString(1);
                albumupdatetime = cursor.getInt(2);
            }
            cursor.close();
            // When user_id hits an existing key, replace into deletes that row and inserts a fresh
            // one, so columns not named here go back to their defaults; that is why the three
            // local columns are read first and written back.
            db.execSQL(
                            "replace into im_user(user_id,username,usercode,sex,position,tel,phone,email,sign,"
                                    + "enterpriseid,album,localalbum,albumupdatetime,seralbumupdatetime,housetel,emergencytel,pinyin,initialize)"
                                    + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1)",
                            new Object[] {
                                    user.getUserid(), user.getUsername(), user.getUsercode(),
                                    user.getSex(), user.getPosition(), user.getTel(),
                                    user.getPhone(), user.getEmail(), user.getSign(),
                                    user.getEnterpriseid(), user.getAlbum(), localalbum,
                                    albumupdatetime, user.getAlbumUpdateTime(), user.getHometel(),
                                    user.getEmergencytel(), pinyin });
            // Hands the preserved local album path back to the caller, so the Employee it passed
            // now matches the stored row.
            user.setLocalalbum(localalbum);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the ecloud_login row for userId; logintime is the current time in milliseconds and
     * saveflag becomes 1 or 0 from isSave. The replace resets ecloud_login columns not listed here
     * (server address, sync timestamps) on a conflicting row.
     */
    public void SaveLoginInfo(int userId, String code, int companyId, String loginUser,
            String password, boolean isSave) {
        DBLog.write_V39_Mesage("SaveLoginInfo===>>usercode:" + code);
        DBLog.write_V39_Mesage("SaveLoginInfo===>>loginuser:" + loginUser);
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.execSQL(
                        "replace into ecloud_login(userid,usercode,companyid,loginuser,password,logintime,saveflag) "
                                + "values(?,?,?,?,?,?,?)",
                        new Object[] { userId, code, companyId, loginUser, password,
                                System.currentTimeMillis(), isSave ? 1 : 0 });

    }

    /**
     * Updates only the nine per-user sync timestamps on the ecloud_login row matching loginInfo's
     * userid; when no such row exists the update touches nothing and no error is raised.
     */
    public void saveLoginInfoTimestamp(LoginInfo loginInfo) {
        ContentValues values = new ContentValues();
        values.put("albumtime_self", loginInfo.getalbumtime_self());
        values.put("infotime_self", loginInfo.getinfotime_self());
        values.put("info_submit_time", loginInfo.getInfo_submit_time());
        values.put("vgrouptime", loginInfo.getvgrouptime());
        values.put("blacktime", loginInfo.getblacktime());
        values.put("defaultfreqcontacttime", loginInfo.getdefaultfreqcontacttime());
        values.put("freqdepttime", loginInfo.getfreqdepttime());
        values.put("freqcontacttime", loginInfo.getfreqcontacttime());
        values.put("grouptime", loginInfo.getgrouptime());
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        database.update("ecloud_login", values, "userid=?",
                new String[] { String.valueOf(loginInfo.getUserid()) });
    }

    /**
     * Snapshots the app-wide ConfigInfo under userId. The column order here is the order
     * loadConfigInfo assumes when it reads indexes 1 through 18.
     */
    public void saveConfigInfo(int userId) {
        ConfigInfo configInfo = ECloudApp.i().getConfigInfo();
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.execSQL("replace into im_config(user_id,startup_run,show_noti_icon,"
                        + "sych_msg,micro_mode,msg_noti_type,language,font,font_size,im_background,file_size_max,"
                        + "status_pull_timeout,subscrib_max,heartbeat_interval,"
                        + "service_valid_span,status_pull_max,status_pull_max_recent_contact,self_info_submit_span,is_voice_permit) "
                        + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[] { userId, configInfo.getStartupRun(),
                                configInfo.getShowNotiIcon(), configInfo.getSychMsg(),
                                configInfo.getMicoMode(), configInfo.getMsgNotiType(),
                                configInfo.getLanguage(), configInfo.getFont(),
                                configInfo.getFontSize(), configInfo.getBackground(),
                                configInfo.getFileSizeMax(), configInfo.getStatusPullTimeout(),
                                configInfo.getSubscribeMax(), configInfo.getHeartbeatInterval(),
                                configInfo.getServiceipValidSpan(), configInfo.getStatusPullMax(),
                                configInfo.getStatusPullMaxRecentContact(),
                                configInfo.getSelfInfoSubmitSpan(), configInfo.getIsVoicePermit() });
    }

    /**
     * Persists ECloudApp's CompanyInfo into ecloud_company keyed by companyid; any exception is
     * caught and ignored, leaving the previous row in place.
     */
    public void saveCompanyInfo() {
        try {
            CompanyInfo companyInfo = ECloudApp.i().getCompanyInfo();
            SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
            db.execSQL("replace into ecloud_company(companyid,name,eupdatetime,dupdatetime,uupdatetime,"
                            + "duupdatetime,contacttime,albumtime,infotime,companytime,eranktime,positiontime,regiontime,name_en)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[] { companyInfo.getcompanyid(), companyInfo.getname(),
                                    companyInfo.geteupdatetime(), companyInfo.getdupdatetime(),
                                    companyInfo.getuupdatetme(), companyInfo.getduupdatetime(),
                                    companyInfo.getcontacttime(), companyInfo.getalbumtime(),
                                    companyInfo.getinfotime(), companyInfo.getcompanytime(),
                                    companyInfo.geteranktime(), companyInfo.getpositiontime(),
                                    companyInfo.getregiontime(), companyInfo.getname_en() });
        } catch (Exception ex) {
        }
    }

    /**
     * Fills configInfo from the stored row by column position, so it depends on im_config having
     * user_id at index 0 followed by the fields in saveConfigInfo's order; with no row for userId
     * the object is left unchanged.
     */
    public void loadConfigInfo(int userId, ConfigInfo configInfo) {
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select * from im_config where user_id=?",
                new String[] { String.valueOf(userId) });
        if (cursor.moveToFirst()) {
            configInfo.setStartupRun(cursor.getInt(1));
            configInfo.setShowNotiIcon(cursor.getInt(2));
            configInfo.setSychMsg(cursor.getInt(3));
            configInfo.setMicoMode(cursor.getInt(4));
            configInfo.setMsgNotiType(cursor.getInt(5));
            configInfo.setLanguage(cursor.getInt(6));
            configInfo.setFont(cursor.getInt(7));
            configInfo.setFontSize(cursor.getInt(8));
            configInfo.setBackground(cursor.getString(9));
            configInfo.setFileSizeMax(cursor.getInt(10));
            configInfo.setStatusPullTimeout(cursor.getInt(11));
            configInfo.setSubscribeMax(cursor.getInt(12));
            configInfo.setHeartbeatInterval(cursor.getInt(13));
            configInfo.setServiceipValidSpan(cursor.getInt(14));
            configInfo.setStatusPullMax(cursor.getInt(15));
            configInfo.setStatusPullMaxRecentContact(cursor.getInt(16));
            configInfo.setSelfInfoSubmitSpan(cursor.getInt(17));
            configInfo.setIsVoicePermit(cursor.getInt(18));
        }
        cursor.close();
    }

    /**
     * Restores the last login from the user id kept in the SharedPreferences file named by
     * R.string.packagename (key "userid", default 0), then reads that user's ecloud_login row.
     */
    public void loadLastLoginInfo(LoginInfo loginInfo) {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getResources().getString(
                R.string.packagename), Context.MODE_PRIVATE);
        int userId = sp.getInt("userid", 0);
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select userid,loginuser,password,saveflag,usercode,companyid from ecloud_login where userid=?",
                        new String[] { String.valueOf(userId) });
        // A row is found only if SaveLoginInfo ran for this id; otherwise loginInfo keeps its
        // prior values and username is not set.
        if (cursor.moveToFirst()) {
            loginInfo.setUserid(cursor.getInt(0));
            loginInfo.setLoginName(cursor.getString(1));
            loginInfo.setLoginPassword(cursor.getString(2));
            loginInfo.setSaveFlag(cursor.getInt(3));
            loginInfo.setUsercode(cursor.getString(4));
            loginInfo.setCompanyid(cursor.getInt(5));
            // The display name comes from im_user through getEmployeeName, so it is "" when the
            // user's profile row is missing and follows the current language.
            loginInfo.setUsername(getEmployeeName(cursor.getInt(0)));
        }
        cursor.close();
    }

    /**
     * Reads the whole ecloud_login row for loginInfo's userid by position, indexes 0 to 19, so the
     * table's column layout must match these reads; no row leaves loginInfo unchanged.
     */
    public void loadLoginInfo(LoginInfo loginInfo) throws Exception {
        int userId = loginInfo.getUserid();
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select * from ecloud_login where userid=?",
                new String[] { String.valueOf(userId) });
        if (cursor.moveToFirst()) {
            loginInfo.setUserid(cursor.getInt(0));
            loginInfo.setUsercode(cursor.getString(1));
            loginInfo.setCompanyid(cursor.getInt(2));
            loginInfo.setLoginName(cursor.getString(3));
            loginInfo.setLoginPassword(cursor.getString(4));
            loginInfo.setloginTime(cursor.getInt(5));
            loginInfo.setSaveFlag(cursor.getInt(6));
            loginInfo.setautoFlag(cursor.getInt(7));
            loginInfo.setserverIP(cursor.getString(8));
            loginInfo.setserverPort(cursor.getInt(9));
            loginInfo.setalbumtime_self(cursor.getInt(10));
            loginInfo.setinfotime_self(cursor.getInt(11));
            loginInfo.setIs_info_submit(cursor.getInt(12));
            loginInfo.setInfo_submit_time(cursor.getInt(13));
            loginInfo.setvgrouptime(cursor.getInt(14));
            loginInfo.setblacktime(cursor.getInt(15));
            loginInfo.setdefaultfreqcontacttime(cursor.getInt(16));
            loginInfo.setfreqdepttime(cursor.getInt(17));
            loginInfo.setfreqcontacttime(cursor.getInt(18));
            loginInfo.setgrouptime(cursor.getInt(19));
            loginInfo.setUsername(getEmployeeName(cursor.getInt(0)));
        }
        cursor.close();
    }

    /**
     * Looks up ecloud_company by the companyid already set on companyInfo and overwrites its
     * fields from columns 0 to 13; a missing row leaves the object as it was.
     */
    public void loadCompanyInfo(CompanyInfo companyInfo) throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select * from ecloud_company where companyid=?",
                new String[] { String.valueOf(companyInfo.getcompanyid()) });

        if (cursor.moveToFirst()) {
            companyInfo.setcompanyid(cursor.getInt(0));
            companyInfo.setname(cursor.getString(1));
            companyInfo.seteupdatetime(cursor.getInt(2));
            companyInfo.setdupdatetime(cursor.getInt(3));
            companyInfo.setuupdatetme(cursor.getInt(4));
            companyInfo.setduupdatetime(cursor.getInt(5));
            companyInfo.setcontacttime(cursor.getInt(6));
            companyInfo.setalbumtime(cursor.getInt(7));
            companyInfo.setinfotime(cursor.getInt(8));
            companyInfo.setcompanytime(cursor.getInt(9));
            companyInfo.seteranktime(cursor.getInt(10));
            companyInfo.setpositiontime(cursor.getInt(11));
            companyInfo.setregiontime(cursor.getInt(12));
            companyInfo.setname_en(cursor.getString(13));
        }
        cursor.close();
    }

    /**
     * Lists the direct child departments of parentId within one enterprise, ordered by sequence
     * then deptid. The filter hide_type <> 0 drops rows whose hide_type is 0 and also rows whose
     * hide_type is NULL, because a comparison with NULL is never true in SQL.
     */
    public ArrayList<DeptInfo> getDepts(int parentId, int enterpriseid) {
        ArrayList<DeptInfo> alist = new ArrayList<DeptInfo>();
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.query("im_dept", deptSelection, "parentid=? and enterpriseid=?"
                + " and hide_type <>0", new String[] { String.valueOf(parentId),
                String.valueOf(enterpriseid) }, null, null, "sequence ASC,deptid ASC");
        while (cursor.moveToNext()) {
            DeptInfo deptinfo = new DeptInfo();
            int dept_id = cursor.getInt(1);
            String deptname = cursor.getString(2);
            int parent_id = cursor.getInt(3);
            String tel = cursor.getString(4);
            String deptname_en = cursor.getString(5);
            // is_show is read only for the log line below; it is not copied onto DeptInfo.
            String is_show = cursor.getString(6);
            deptinfo.setDeptid(dept_id);
            deptinfo.setDeptname(deptname);
            deptinfo.setDeptname_en(deptname_en);
            deptinfo.setParentid(parent_id);
            deptinfo.setDeptphone(tel);
            alist.add(deptinfo);
            Log.i(TAG, "getDepts dept_id==>>>" + dept_id);
            Log.i(TAG, "getDepts is_show==>>>" + is_show);

        }
        cursor.close();
        return alist;
    }

    /**
     * Rebuilds the whole department forest: the map is cleared, departments with parentid 0 become
     * roots, and loadDeptChildren adds every descendant depth-first. The map ends up indexing each
     * loaded node by deptid; no enterprise or hide filter applies.
     */
    public List<DeptTree> loadDeptTree(HashMap<Integer, DeptTree> map) {
        map.clear();
        // 查找所有父亲为0的部门
        List<DeptTree> list = new ArrayList<DeptTree>();
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select deptid,deptname from im_dept where parentid=0 ", null);
        while (cursor.moveToNext()) {
            int deptId = cursor.getInt(0);
            String deptName = cursor.getString(1);

            DeptTree dept = new DeptTree(null, deptId, deptName);
            map.put(deptId, dept);
            list.add(dept);
        }

        // 加载部门的下级
        for (DeptTree dept : list) {
            // The root list is complete before recursion starts, because the while loop has
            // drained the root cursor; the cursor itself is closed only after all subtrees are
            // loaded.
            loadDeptChildren(dept, map);
        }

        cursor.close();

        return list;
    }

    /**
     * Depth-first loader: queries the children of dept, links each as a child with dept as parent,
     * registers it in the map, then recurses. It needs parentid links to form a tree; a cycle
     * would recurse without end.
     */
    private void loadDeptChildren(DeptTree dept, HashMap<Integer, DeptTree> map) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select deptid,deptname from im_dept where parentid=?",
                new String[] { String.valueOf(dept.getDeptid()) });
        while (cursor.moveToNext()) {
            int deptId = cursor.getInt(0);
            String deptName = cursor.getString(1);

            DeptTree r = new DeptTree(dept, deptId, deptName);
            map.put(deptId, r);
            dept.getChildren().add(r);
        }

        // Closing before recursing means only the cursors of the current level are open, however
        // deep the tree goes.
        cursor.close();
        // 加载部门的下级
        for (DeptTree r : dept.getChildren()) {
            loadDeptChildren(r, map);
        }
    }

    /**
     * Sets each department's Totalofuser to its direct member count: users counted through
     * im_dept_user whose hide_type is not 1 (NULL hide types are excluded as well). Members of
     * sub-departments are not added to the parent. Example: dept 5 with three members, one with
     * hide_type 1, gets 2.
     */
    public void loadDeptUserCount(HashMap<Integer, DeptTree> map) {
        // Every node is reset to 0 first, so departments that have no row in the grouped query end
        // with 0 rather than a stale count.
        for (Object o : map.keySet()) {
            DeptTree dept = map.get(o);
            dept.setTotalofuser(0);
        }

        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select count(*) total,deptid from im_dept_user a,im_user b where a.user_id=b.user_id and b.hide_type !=1 group by deptid",
                        null);
        while (cursor.moveToNext()) {
            int deptId = cursor.getInt(1);
            int totalOfUser = cursor.getInt(0);
            // Counts for departments absent from the map, such as ones added after loadDeptTree
            // ran, are skipped.
            if (map.containsKey(deptId)) {
                DeptTree dept = map.get(deptId);
                dept.setTotalofuser(totalOfUser);
            }
        }

        cursor.close();
    }

    /**
     * Returns the first im_dept row for deptId as a DeptInfo, or null when none exists; unlike
     * getDepts there is no hide filter, and tel and is_show are not copied.
     */
    public DeptInfo getDept(int deptId) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor dc = db.query("im_dept", deptSelection, "deptid=?",
                new String[] { String.valueOf(deptId) }, null, null, "sequence ASC,deptid ASC");
        DeptInfo info = null;
        if (dc.moveToNext()) {
            int dept_id = dc.getInt(1);
            String deptname = dc.getString(2);
            int parent_id = dc.getInt(3);
            String deptname_en = dc.getString(5);

            info = new DeptInfo();
            info.setDeptid(dept_id);
            info.setDeptname(deptname);
            info.setParentid(parent_id);
            info.setDeptname_en(deptname_en);

        }

        dc.close();

        return info;
    }

    /**
     * Returns the parent id, or 0 both when deptId is a root and when it does not exist; callers
     * cannot tell the two cases apart from the result.
     */
    public int getParentDeptId(int deptId) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select parentid from im_dept where deptid=?",
                new String[] { String.valueOf(deptId) });
        int parentId = 0;
        if (cursor.moveToNext()) {
            parentId = cursor.getInt(0);
        }

        cursor.close();

        return parentId;
    }

    /**
     * True when at least one im_dept row names deptId as parent, hidden children included.
     */
    public boolean isContainsKeyChildren(int deptId) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select * from im_dept  where parentid=? ",
                new String[] { String.valueOf(deptId) });

        int Count = cursor.getCount();
        cursor.close();

        return Count > 0;
    }

    /**
     * Builds the root-first path by recursing up through parents. Example: dept 12 "Sales" with
     * parent 3 "HQ", whose parent is 0, gives "HQ/Sales". If a parent row is missing, the
     * recursive call returns "" and the result becomes "/Sales"; a parentid cycle would recurse
     * without end.
     */
    public String getDeptFullName(int deptId) {
        String name = "";
        DeptInfo dept = getDept(deptId);
        if (dept != null) {
            name = dept.getDeptname();
            if (dept.getParentid() != 0) {
                name = getDeptFullName(dept.getParentid()) + "/" + name;
            }
        }
        return name;
    }

    public String getDeptShortName(int deptId) {
        DeptInfo dept = getDept(deptId);
        if (dept != null) {
            return dept.getDeptname();
        }
        return "";
    }

    /**
     * Same path walk as getDeptFullName, but each level uses its English name and falls back to
     * the Chinese name only for that level. Example: "HQ" with no English name over "Sales" named
     * "Sales Dept" gives "HQ/Sales Dept".
     */
    public String getDeptFullNameEn(int deptId) {
        String name = "";
        DeptInfo dept = getDept(deptId);
        if (dept != null) {
            name = dept.getDeptname_en();
            // 没有英文名时使用中文名
            if (name == null || name.length() == 0) {
                name = dept.getDeptname();
            }
            if (dept.getParentid() != 0) {
                name = getDeptFullNameEn(dept.getParentid()) + "/" + name;
            }
        }
        return name;
    }

    /**
     * English leaf name of the department, or its Chinese name when the English one is null or
     * empty; "" when the department does not exist.
     */
    public String getDeptShortNameEn(int deptId) {
        String name = "";
        DeptInfo dept = getDept(deptId);
        if (dept != null) {
            name = dept.getDeptname_en();
            // 没有英文名时使用中文名
            if (name == null || name.length() == 0) {
                name = dept.getDeptname();
            }
        }
        return name;
    }

    /**
     * Leaf-first version of the path: for dept 12 "Sales" under 3 "HQ" it returns "Sales/HQ". Each
     * level recurses to its parent, so the root name ends up last.
     */
    public String getDeptReverseFullName(int deptId) {

        String name = "";
        DeptInfo dept = getDept(deptId);
        if (dept != null) {
            name = dept.getDeptname();
            if (dept.getParentid() != 0) {
                name = name + "/" + getDeptReverseFullName(dept.getParentid());
            }
        }
        return name;
    }

    /**
     * Applies a batch of department edits inside one transaction: edittype 3 deletes the
     * department and any other value replaces it. The userid argument is written into the
     * enterpriseid column, the same column that getDepts and SearchDeptWithPrefix filter on.
     */
    public void saveDept(ArrayList<DeptInfo> list, int userid) {
        SQLiteDatabase DB = helper.getWritableDatabase(DB_PASSWORD);
        DB.beginTransaction();
        for (DeptInfo deptinfo : list) {
            if (deptinfo.getEdittype() == 3) {
                // 删除部门
                DB.execSQL(String.format("delete from im_dept where deptid=%d", deptinfo.getDeptid()));
            } else { // 2:修改 1：添加
                // Columns not listed here, hide_type among them, return to their defaults when a
                // row with the same key is replaced, so an edited department loses any visibility
                // previously stored on it.
                DB.execSQL(
                        "replace into im_dept(deptid,deptname,parentid,enterpriseid,sequence,tel,deptname_en) "
                                + "values(?,?,?,?,?,?,?)",
                        new Object[] { deptinfo.getDeptid(), deptinfo.getDeptname(),
                                deptinfo.getParentid(), userid, deptinfo.getSequence(),
                                deptinfo.getDeptphone(), deptinfo.getDeptname_en() });
            }
        }

        DB.setTransactionSuccessful();
        DB.endTransaction();
    }

    /**
     * Returns the first membership row's deptid for the user, or 0 if there is none; no ORDER BY
     * applies, so which department comes back for a user in several is not fixed.
     */
    public int getDeptId(int userid) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select deptid from im_dept_user where user_id=?",
                new String[] { String.valueOf(userid) });
        int deptId = 0;
        if (cursor.moveToNext()) {
            deptId = cursor.getInt(0);
        }
        cursor.close();
        return deptId;
    }

    /**
     * Returns all department ids the user belongs to; the array is sized from getCount before
     * iterating, so it always holds exactly the number of membership rows, possibly zero.
     */
    public int[] getUserDept(int userid) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select deptid from im_dept_user where user_id=?",
                new String[] { String.valueOf(userid) });
        int deptIds[] = new int[cursor.getCount()];

        int i = 0;
        while (cursor.moveToNext()) {
            deptIds[i] = cursor.getInt(0);
            i++;
        }

        cursor.close();

        return deptIds;
    }

    /**
     * Like getUserDept, but the join with im_user returns nothing when the user's hide_type is 1
     * or NULL, giving an empty array for such a user.
     */
    public int[] getUserDeptNoHide(int userid) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select deptid from im_dept_user"
                + " a,im_user b where a.user_id=? and a.user_id=b.user_id and b.hide_type != 1",
                new String[] { String.valueOf(userid) });
        int deptIds[] = new int[cursor.getCount()];

        int i = 0;
        while (cursor.moveToNext()) {
            deptIds[i] = cursor.getInt(0);
            i++;
        }

        cursor.close();

        return deptIds;
    }

    /**
     * Adds the user ids of deptId and of every descendant department to userIds; the set absorbs
     * users who belong to several departments in the subtree. The caller's set is only added to,
     * never cleared.
     */
    public void getDeptUserId(int deptId, HashSet<Integer> userIds) {
        // 找出该部门下的用户

        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select user_id from im_dept_user where deptid=?",
                new String[] { String.valueOf(deptId) });
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            userIds.add(userid);
        }

        cursor.close();

        // 找出该部门下的子部门

        cursor = db.rawQuery("select deptid from im_dept where parentid=?",
                new String[] { String.valueOf(deptId) });
        // Child ids are copied into an array and the cursor is closed before recursing, so no
        // cursor stays open across the recursive calls.
        int[] deptIds = new int[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            deptIds[i] = cursor.getInt(0);
            i++;
        }
        cursor.close();

        for (i = 0; i < deptIds.length; i++) {
            getDeptUserId(deptIds[i], userIds);
        }
    }

    /*
     * 根据部门获取成员
     */
    public ArrayList<DeptElement> getEmployeesByDept(DeptElement parent, int rank) {
        // Returns the visible members of one department. If the department row's hide_type is "1"
        // the list is empty; otherwise users with hide_type 1 are excluded and the rest are
        // ordered by rank_id descending, then usercode. Each element gets type 1, the caller's
        // rank and parent.
        ArrayList<DeptElement> alist = new ArrayList<DeptElement>();

        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select hide_type from im_dept where deptid=?",
                        new String[] { String.valueOf(parent.getId()) });
        if (cursor.moveToNext()) {
            // The hide check compares text, so hide_type stored as 1 matches "1"; a department
            // with no row at all skips the check and goes on to list members.
            if (cursor.getString(0).equals("1")) {
                // 如果部门是隐藏的，下面的成员也是隐藏的
                cursor.close();
                return alist;
            }
        }
        cursor.close();
        cursor = db
                .rawQuery(
                        "select a.user_id,a.username,a.sex,a.sign,a.hide_type,a.username_en,a.usercode from im_user as a,im_dept_user as b where a.user_id = b.user_id and b.deptid = ? and hide_type <> 1 order by rank_id desc, a.usercode",
                        new String[] { String.valueOf(parent.getId()) });
        // Language 0 shows the Chinese username; any other value shows the English name, or the
        // usercode when the English name is null or empty.
        int lang = ECloudApp.i().GetCurrnetLang();
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            String sign = cursor.getString(3);
            int hide_type = cursor.getInt(4);
            String username_en = cursor.getString(5);
            String usercode = cursor.getString(6);
            DeptElement node;
            if (lang == 0)
                node = new DeptElement(userid, username, 1, rank, parent);
            else {// 显示英文名 若无则显示工号
                if (username_en == null || username_en.length() <= 0) {
                    node = new DeptElement(userid, usercode, 1, rank, parent);
                } else {
                    node = new DeptElement(userid, username_en, 1, rank, parent);
                }
            }
            node.setSex(sex);
            node.setElementRemark(sign);
            node.setHideType(hide_type);
            alist.add(node);
        }
        cursor.close();
        return alist;
    }

    /*************************************************************************
     * 根据ownerid 获取备选列表
     *************************************************************************/
    public ArrayList<DeptElement> getEmployeesByFavorite(int ownerid,
            HashMap<Integer, String> userIds) {
        // Lists the owner's favorite users together with the default favorites stored under
        // ownerid 0. The join with im_dept_user drops favorites that have no department
        // membership; because c.rank_id is selected, distinct still returns a user twice when the
        // two memberships carry different ranks. No hide filter applies.
        ArrayList<DeptElement> alist = new ArrayList<DeptElement>();

        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);

        String sql = "select distinct a.user_id,a.username,a.sex,a.sign,a.hide_type,"
                + "a.username_en,a.usercode,c.rank_id from im_user a,im_favorite b, im_dept_user c where a.user_id=b.user_id and b.user_id=c.user_id and a.user_id=c.user_id and (b.ownerid="
                + ownerid + " or b.ownerid=0) order by rank_id desc, a.usercode";
        Cursor cursor = db.rawQuery(sql, null);

        DeptElement node;
        int lang = ECloudApp.i().GetCurrnetLang();
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            String sign = cursor.getString(3);
            int hide_type = cursor.getInt(4);
            String username_en = cursor.getString(5);
            String usercode = cursor.getString(6);
            if (lang == 0)
                node = new DeptElement(userid, username, 1, 0, null);
                // 显示英文名 若无则显示工号
            else {
                if (username_en == null || username_en.length() <= 0) {
                    node = new DeptElement(userid, usercode, 1, 0, null);
                } else {
                    node = new DeptElement(userid, username_en, 1, 0, null);
                }
            }
            node.setSex(sex);
            node.setElementRemark(sign);
            node.setHideType(hide_type);
            // Users already present in userIds are still listed but marked not checkable; a null
            // map skips the check entirely.
            if (userIds != null && userIds.containsKey(userid))// 不能重复进行添加相同的人员
                node.setCheckEnable(false);
            alist.add(node);
        }
        cursor.close();
        return alist;
    }

    /*************************************************************************
     * 根据ownerid 获取常用部门列表
     *************************************************************************/
    public ArrayList<DeptElement> getFavoriteDept(int ownerid) {
        // Lists the owner's favorite departments; the join with im_dept omits favorites whose
        // department row no longer exists. In a non-zero language the English name is used when
        // present, otherwise the Chinese name.
        ArrayList<DeptElement> alist = new ArrayList<DeptElement>();

        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);

        String sql = "select a.dept_id,deptname,deptname_en from im_favorite_dept a,im_dept b where a.dept_id=b.deptid and a.ownerid="
                + ownerid;

        Cursor cursor = db.rawQuery(sql, null);
        DeptElement node;
        int lang = ECloudApp.i().GetCurrnetLang();
        while (cursor.moveToNext()) {
            int deptid = cursor.getInt(0);
            String deptname = cursor.getString(1);
            String deptname_en = cursor.getString(2);
            if (lang == 0)
                node = new DeptElement(deptid, deptname, 0, 1, null);
            else {
                if (deptname_en != null && deptname_en.length() > 0)
                    node = new DeptElement(deptid, deptname_en, 0, 1, null);
                else
                    node = new DeptElement(deptid, deptname, 0, 1, null);
            }

            alist.add(node);
        }
        cursor.close();
        return alist;
    }

    public ArrayList<DeptElement> getEmployeesByDept(DeptElement parent, int rank,
            HashMap<Integer, String> userIds) {
        // Overload used for picking members: it skips the department hide check, omits users with
        // hide_type 1, and disables elements already in userIds. Here userIds must not be null,
        // since containsKey is called on it directly.
        ArrayList<DeptElement> alist = new ArrayList<DeptElement>();

        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select a.user_id,a.username,a.sex,a.sign,a.username_en,a.usercode from im_user as a,im_dept_user as b where a.user_id = b.user_id and b.deptid = ? and hide_type <> 1 order by rank_id desc, a.usercode",
                        new String[] { String.valueOf(parent.getId()) });
        int lang = ECloudApp.i().GetCurrnetLang();
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            String sign = cursor.getString(3);
            String username_en = cursor.getString(4);
            String usercode = cursor.getString(5);
            String show_name;
            if (lang == 0)
                show_name = username;
            else {
                if (username_en != null && username_en.length() > 0)
                    show_name = username_en;
                else
                    show_name = usercode;
            }

            DeptElement node = new DeptElement(userid, show_name, 1, rank, parent);
            node.setSex(sex);
            if (userIds.containsKey(userid)) {
                node.setCheckEnable(false);
            }

            node.setElementRemark(sign);
            alist.add(node);
        }
        cursor.close();
        return alist;
    }

    /**
     * Builds a short profile for userid, or returns null if the user is missing. In a non-zero
     * language the name falls back from English name to usercode to Chinese username, so an empty
     * English name and empty code still yield a name.
     */
    public UserShortInfo getUserShortInfo(int userid) {

        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);

        Cursor cursor = db
                .rawQuery(
                        "select a.user_id,a.username,a.sex,a.username_en,a.usercode from im_user a where a.user_id = ?",
                        new String[] { String.valueOf(userid) });
        UserShortInfo info = null;
        if (cursor.moveToNext()) {
            String username;
            if (ECloudApp.i().GetCurrnetLang() == 0)
                username = cursor.getString(1);
            else {
                username = cursor.getString(3);
                if (username == null || username.length() <= 0)
                    username = cursor.getString(4);
                if (username == null || username.length() <= 0)
                    username = cursor.getString(1);
            }
            int sex = cursor.getInt(2);
            info = new UserShortInfo(userid, username, sex, 0);
        }
        cursor.close();

        return info;
    }

    /**
     * Looks a user up by usercode and takes the first matching row. In a non-zero language the
     * fallback stops at the usercode: if that is empty too, the name stays empty rather than using
     * the Chinese username.
     */
    public UserShortInfo getUserShortInfo(String usercode) {

        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);

        Cursor cursor = db.rawQuery(
                "select a.user_id,a.username,a.sex,username_en,usercode from im_user a where a.usercode = ?",
                new String[] { usercode });

        UserShortInfo info = null;
        if (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username;
            if (ECloudApp.i().GetCurrnetLang() == 0)
                username = cursor.getString(1);
            else {
                username = cursor.getString(3);
                if (username == null || username.length() <= 0)
                    username = cursor.getString(4);
            }
            int sex = cursor.getInt(2);
            info = new UserShortInfo(userid, username, sex, 0);
        }
        cursor.close();

        return info;
    }

    /**
     * Direct members of deptId with their Chinese usernames regardless of language; hidden users
     * are included and sub-departments are not searched.
     */
    public ArrayList<UserShortInfo> getUserInfoByDept(int deptId) {
        ArrayList<UserShortInfo> userInfos = new ArrayList<UserShortInfo>();

        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select a.user_id,username,sex from im_user a,im_dept_user b where a.user_id = b.user_id and deptid=?",
                        new String[] { String.valueOf(deptId) });
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);

            UserShortInfo userInfo = new UserShortInfo(userid, username, sex, 0);
            userInfos.add(userInfo);
        }
        cursor.close();

        return userInfos;
    }

    /**
     * Loads a full Employee for userid. When the row is missing, the result still comes back with
     * empty strings, sex 0, initialize 0 and hide type -1, so callers receive an object rather
     * than null.
     */
    public Employee getEmployee(int userid) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select username,usercode,sex,tel,phone,sign,email,album,localalbum,position,housetel,emergencytel,initialize,hide_type,seralbumupdatetime,username_en,fax,address from im_user where user_id=?",
                        new String[] { String.valueOf(userid) });
        String username = "";
        String username_en = "";
        String usercode = "";
        int sex = 0;
        String tel = "";
        String phone = "";
        String email = "";
        String fax = "";
        String address = "";
        String sign = "";
        String album = "";
        String localalbum = "";
        String position = "";
        String hometel = "";
        String emergencytel = "";
        int initailize = 0;
        int hide_type = -1;
        int seralbumupdatetime = 0;
        if (cursor.moveToFirst()) {
            username = cursor.getString(0);
            usercode = cursor.getString(1);
            sex = cursor.getInt(2);
            tel = cursor.getString(3);
            phone = cursor.getString(4);
            sign = cursor.getString(5);
            email = cursor.getString(6);
            album = cursor.getString(7);
            localalbum = cursor.getString(8);
            position = cursor.getString(9);
            hometel = cursor.getString(10);
            emergencytel = cursor.getString(11);
            initailize = cursor.getInt(12);
            hide_type = cursor.getInt(13);
            seralbumupdatetime = cursor.getInt(14);
            username_en = cursor.getString(15);
            fax = cursor.getString(16);
            address = cursor.getString(17);

        }
        cursor.close();
        // Department names are looked up even when the user row is missing; getDeptByUerid returns
        // "" when the user has no memberships.
        String dept = getDeptByUerid(userid);
        Employee emp = new Employee();
        emp.setUserid(userid);
        emp.setUsername(username);
        emp.setUsernameEn(username_en);
        emp.setUsercode(usercode);
        emp.setEmail(email);
        emp.setFax(fax);
        emp.setAddress(address);
        emp.setTel(tel);
        emp.setPhone(phone);
        emp.setPosition(position);
        emp.setSex(sex);
        emp.setLocalalbum(localalbum);
        emp.setDeptname(dept);
        emp.setInitialize(initailize);
        emp.setAlbum(album);
        emp.setAlbumUpdateTime(seralbumupdatetime);
        emp.setSign(sign);
        emp.setHometel(hometel);
        emp.setEmergencytel(emergencytel);
        emp.setHideType(hide_type);
        return emp;
    }

    /*
     * 获取员工信息
     */
    public Employee getEmployeeWithShortDept(int userid) {

        // Same as getEmployee minus fax and address, and with department names reduced to each
        // department's own name instead of its full path.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select username,usercode,sex,tel,phone,sign,email,album,localalbum,position,housetel,emergencytel,initialize,hide_type,seralbumupdatetime,username_en from im_user where user_id=?",
                        new String[] { String.valueOf(userid) });
        String username = "";
        String username_en = "";
        String usercode = "";
        int sex = 0;
        String tel = "";
        String phone = "";
        String email = "";
        String sign = "";
        String album = "";
        String localalbum = "";
        String position = "";
        String hometel = "";
        String emergencytel = "";
        int initailize = 0;
        int hide_type = -1;
        int seralbumupdatetime = 0;
        if (cursor.moveToFirst()) {
            username = cursor.getString(0);
            usercode = cursor.getString(1);
            sex = cursor.getInt(2);
            tel = cursor.getString(3);
            phone = cursor.getString(4);
            sign = cursor.getString(5);
            email = cursor.getString(6);
            album = cursor.getString(7);
            localalbum = cursor.getString(8);
            position = cursor.getString(9);
            hometel = cursor.getString(10);
            emergencytel = cursor.getString(11);
            initailize = cursor.getInt(12);
            hide_type = cursor.getInt(13);
            seralbumupdatetime = cursor.getInt(14);
            username_en = cursor.getString(15);

        }
        cursor.close();
        String dept = getShortDeptByUerid(userid);
        Employee emp = new Employee();
        emp.setUserid(userid);
        emp.setUsername(username);
        emp.setUsernameEn(username_en);
        emp.setUsercode(usercode);
        emp.setEmail(email);
        emp.setTel(tel);
        emp.setPhone(phone);
        emp.setPosition(position);
        emp.setSex(sex);
        emp.setLocalalbum(localalbum);
        emp.setDeptname(dept);
        emp.setInitialize(initailize);
        emp.setAlbum(album);
        emp.setAlbumUpdateTime(seralbumupdatetime);
        emp.setSign(sign);
        emp.setHometel(hometel);
        emp.setEmergencytel(emergencytel);
        emp.setHideType(hide_type);

        return emp;
    }

    /**
     * Joins the full path of each department the user belongs to with ";". Example: memberships in
     * 12 and 7 build ";HQ/Sales;HQ/IT", and the final substring drops the leading separator.
     * Joining with im_dept skips memberships whose department row is gone.
     */
    public String getDeptByUerid(int userid) {
        String deptNames = "";
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select b.deptid from im_dept_user b, im_dept c where b.deptid = c.deptid and b.user_id=?",
                        new String[] { String.valueOf(userid) });
        if (ECloudApp.i().GetCurrnetLang() == 0) {
            while (cursor.moveToNext()) {
                int deptid = cursor.getInt(0);
                deptNames = deptNames + ";" + getDeptFullName(deptid);
            }
        } else {
            while (cursor.moveToNext()) {
                int deptid = cursor.getInt(0);
                // getDeptFullNameEn already falls back to Chinese names level by level, so the
                // Chinese branch is reached only when that result is empty, for example when every
                // name on the path is empty.
                if (getDeptFullNameEn(deptid) != null
                        && getDeptFullNameEn(deptid).length() > 0) {
                    deptNames = deptNames + ";" + getDeptFullNameEn(deptid);
                } else
                    deptNames = deptNames + ";" + getDeptFullName(deptid);
            }

        }
        cursor.close();
        // Each name was prefixed with ";", so dropping the first character removes exactly that
        // leading separator; with no memberships the empty string is returned unchanged.
        return deptNames.length() > 0 ? deptNames.substring(1) : deptNames;

    }

    /**
     * Like getDeptByUerid but joins only each department's own name, for example "Sales;IT"
     * instead of full paths, with the same language fallback.
     */
    public String getShortDeptByUerid(int userid) {
        String deptNames = "";
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select b.deptid from im_dept_user b, im_dept c where b.deptid = c.deptid and b.user_id=?",
                        new String[] { String.valueOf(userid) });

        if (ECloudApp.i().GetCurrnetLang() == 0) {
            while (cursor.moveToNext()) {
                int deptid = cursor.getInt(0);
                deptNames = deptNames + ";" + getDeptShortName(deptid);
            }
        } else {
            while (cursor.moveToNext()) {
                int deptid = cursor.getInt(0);
                if (getDeptShortNameEn(deptid) != null
                        && getDeptShortNameEn(deptid).length() > 0) {
                    deptNames = deptNames + ";" + getDeptShortNameEn(deptid);
                } else
                    deptNames = deptNames + ";" + getDeptShortName(deptid);
            }

        }
        cursor.close();
        return deptNames.length() > 0 ? deptNames.substring(1) : deptNames;
    }

    /**
     * A lighter profile read without hide type, English name, fax, address or album timestamp;
     * deptname is always "" and a missing user yields empty fields rather than null.
     */
    public Employee getEmployeeInfo(int userid) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select username,usercode,sex,tel,phone,sign,email,album,localalbum,position,housetel,emergencytel,initialize from im_user where user_id=?",
                        new String[] { String.valueOf(userid) });
        String username = "";
        String usercode = "";
        int sex = 0;
        String tel = "";
        String phone = "";
        String email = "";
        String sign = "";
        String album = "";
        String localalbum = "";
        String position = "";
        String hometel = "";
        String emergencytel = "";
        int initailize = 0;
        if (cursor.moveToFirst()) {
            username = cursor.getString(0);
            usercode = cursor.getString(1);
            sex = cursor.getInt(2);
            tel = cursor.getString(3);
            phone = cursor.getString(4);
            sign = cursor.getString(5);
            email = cursor.getString(6);
            album = cursor.getString(7);
            localalbum = cursor.getString(8);
            position = cursor.getString(9);
            hometel = cursor.getString(10);
            emergencytel = cursor.getString(11);
            initailize = cursor.getInt(12);
        }
        cursor.close();

        Employee emp = new Employee();
        emp.setUserid(userid);
        emp.setUsername(username);
        emp.setUsercode(usercode);
        emp.setEmail(email);
        emp.setTel(tel);
        emp.setPhone(phone);
        emp.setPosition(position);
        emp.setSex(sex);
        emp.setLocalalbum(localalbum);
        emp.setDeptname("");
        emp.setInitialize(initailize);
        emp.setAlbum(album);
        emp.setSign(sign);
        emp.setHometel(hometel);
        emp.setEmergencytel(emergencytel);
        return emp;
    }

    /**
     * Returns the display name for userid, or "" when the user is missing. In a non-zero language
     * the English name is used only when it is longer than one character; a null, empty or
     * one-character English name falls back to the usercode.
     */
    public String getEmployeeName(int userid) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery(
                "select username,username_en,usercode from im_user where user_id=?",
                new String[] { String.valueOf(userid) });
        String name = "";
        int lang = ECloudApp.i().GetCurrnetLang();
        if (cursor.moveToFirst()) {
            if (lang == 0)
                name = cursor.getString(0);
            else
                name = (cursor.getString(1) == null || cursor.getString(1).length() <= 1) ? cursor
                        .getString(2) : cursor.getString(1);
        }
        cursor.close();
        return name;
    }

    /**
     * Records the downloaded album file path and thumbnail flag on the user's row; with no
     * matching row nothing is written.
     */
    public void saveEmployeeAlbum(String albumFile, int userId, int thumbnail) {
        ContentValues values = new ContentValues();
        values.put("localalbum", albumFile);
        values.put("thumbnail", thumbnail);

        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        database.update("im_user", values, "user_id=?", new String[] { String.valueOf(userId) });
    }

    /**
     * Stores both the local and remote album references plus the thumbnail flag in one update of
     * the user's row.
     */
    public void updateContactAlbum(String localAlbum, String album, int userid, int thumbnail) {
        ContentValues values = new ContentValues();
        values.put("localalbum", localAlbum);
        values.put("album", album);
        values.put("thumbnail", thumbnail);
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        // 更新查询条件，此处为：user_id=?
        String args[] = { String.valueOf(userid) };
        database.update("im_user", values, "user_id=?", args);
    }

    /**
     * Applies one profile field change chosen by datatype: 8 sign, 0 sex, 5 phone, 4 tel. Any
     * other datatype writes nothing.
     */
    public void updateContactInfo(int datatype, String data, int userid) {
        if (datatype == 8)// 说说
        {
            ContentValues values = new ContentValues();
            values.put("sign", data);
            SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
            // 更新查询条件，此处为：user_id=?
            String args[] = { String.valueOf(userid) };
            database.update("im_user", values, "user_id=?", args);
        } else if (datatype == 0)// 性别
        {
            ContentValues values = new ContentValues();
            // The sex value arrives as text and is parsed here, so non-numeric data throws
            // NumberFormatException and nothing is written.
            values.put("sex", Integer.valueOf(data));
            SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
            // 更新查询条件，此处为：user_id=?
            String args[] = { String.valueOf(userid) };
            database.update("im_user", values, "user_id=?", args);
        } else if (datatype == 5)// 手机号码
        {
            ContentValues values = new ContentValues();
            values.put("phone", data);
            SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
            // 更新查询条件，此处为：user_id=?
            String args[] = { String.valueOf(userid) };
            database.update("im_user", values, "user_id=?", args);
        } else if (datatype == 4)// 工作电话
        {
            ContentValues values = new ContentValues();
            values.put("tel", data);
            SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
            // 更新查询条件，此处为：user_id=?
            String args[] = { String.valueOf(userid) };
            database.update("im_user", values, "user_id=?", args);
        }
    }

    /*
     * 保存本地图像文件时间戳
     */
    public void saveAlbumUpdateTime(int userId, int updateTime) {
        // Stores the local album timestamp; when a row was updated, observers of the album content
        // URI are notified, and a failure of that notification is only printed.
        ContentValues values = new ContentValues();
        values.put("albumupdatetime", updateTime);
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        // 更新查询条件，此处为：user_id=?
        String args[] = { String.valueOf(userId) };
        int count = database.update("im_user", values, "user_id=?", args);
        if (count > 0) {
            Log.i(TAG, "成功保存本地时间戳" + updateTime);
            try {
                mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI_ALBUM, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "保存本地时间戳失败" + updateTime);
        }
    }

    /*
     * 保存Seralbumupdatetime 图像文件时间戳
     */
    public void saveSerAlbumUpdateTime(int userId, int updateTime) {
        // Stores the server-side album timestamp; unlike saveAlbumUpdateTime it sends no change
        // notification and only logs the outcome.
        ContentValues values = new ContentValues();
        values.put("seralbumupdatetime", updateTime);
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        // 更新查询条件，此处为：user_id=?
        String args[] = { String.valueOf(userId) };
        int count = database.update("im_user", values, "user_id=?", args);
        if (count > 0) {
            Log.i(TAG, "成功保存服务器时间戳" + updateTime);
        } else {
            Log.i(TAG, "保存服务器时间戳失败" + updateTime);
        }
    }

    public int getAlbumUpdateTime(int userid) {
        return 0;
    }

    public int getSerAlbumUpdateTime(int userid) {
        return 0;
    }

    /**
     * Takes the user id as a string; returns "" when the row is missing, and null when the row
     * exists but localalbum is NULL, since Cursor.getString returns null for a NULL column.
     */
    public String getUserLocalAlbum(String userId) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select localalbum from im_user where user_id=?",
                new String[] { userId });
        String album = "";
        if (cursor.moveToFirst()) {
            album = cursor.getString(0);
        }
        cursor.close();
        return album;
    }

    /**
     * Returns the stored thumbnail flag, or 0 when the user is missing; updateAlbumList resets it
     * to 0 for change type 3.
     */
    public int getUserAlbumThumbnail(int userId) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select thumbnail from im_user where user_id=?",
                new String[] { String.valueOf(userId) });
        int thumbnail = 0;
        if (cursor.moveToFirst()) {
            thumbnail = cursor.getInt(0);
        }
        cursor.close();
        return thumbnail;
    }

    /**
     * Returns the remote album reference, "" for a missing user and null for a NULL column.
     */
    public String getUserRemoteAlbum(String userId) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select album from im_user where user_id=?",
                new String[] { userId });
        String album = "";
        if (cursor.moveToFirst()) {
            album = cursor.getString(0);
        }
        cursor.close();
        return album;
    }

    /**
     * Upserts an Employee: an existing row is updated only in the listed columns, so localalbum,
     * pinyin, hide_type and albumupdatetime survive; a missing row is inserted with user_id.
     * Afterwards the subject of any one-to-one chat (chattype 0) whose chatid is this user id is
     * renamed to the username.
     */
    public void updateEmployee(Employee emp) {
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery(
                "select  username from im_user where user_id=" + emp.getUserid(), null);
        if (cursor.moveToFirst()) {
            cursor.getString(0);
            ContentValues values = new ContentValues();
            values.put("username", emp.getUsername());
            values.put("enterpriseid", emp.getEnterpriseid());
            values.put("email", emp.getEmail());
            values.put("usercode", emp.getUsercode());
            values.put("tel", emp.getTel());
            values.put("phone", emp.getPhone());
            values.put("position", emp.getPosition());
            values.put("sign", emp.getSign());
            values.put("album", emp.getAlbum());
            values.put("seralbumupdatetime", emp.getAlbumUpdateTime());
            values.put("sex", emp.getSex());
            values.put("housetel", emp.getHometel());
            values.put("emergencytel", emp.getEmergencytel());
            values.put("initialize", emp.getInitialize());
            values.put("username_en", emp.getUsernameEn());
            values.put("fax", emp.getFax());
            values.put("address", emp.getAddress());
            SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
            database.update("im_user", values, "user_id=?",
                    new String[] { String.valueOf(emp.getUserid()) });
        } else {
            ContentValues values = new ContentValues();
            values.put("user_id", emp.getUserid());
            values.put("username", emp.getUsername());
            values.put("enterpriseid", emp.getEnterpriseid());
            values.put("email", emp.getEmail());
            values.put("usercode", emp.getUsercode());
            values.put("tel", emp.getTel());
            values.put("phone", emp.getPhone());
            values.put("position", emp.getPosition());
            values.put("sign", emp.getSign());
            values.put("album", emp.getAlbum());
            values.put("seralbumupdatetime", emp.getAlbumUpdateTime());
            values.put("sex", emp.getSex());
            values.put("housetel", emp.getHometel());
            values.put("emergencytel", emp.getEmergencytel());
            values.put("initialize", emp.getInitialize());
            values.put("username_en", emp.getUsernameEn());
            values.put("fax", emp.getFax());
            values.put("address", emp.getAddress());
            SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
            database.insert("im_user", null, values);
        }
        // String.valueOf turns a null username into the text "null", which would become the chat
        // subject.
        db.execSQL(
                "update im_chat set  subject=? where chattype=0 and chatid=?",
                new String[] { String.valueOf(emp.getUsername()), String.valueOf(emp.getUserid()) });
        cursor.close();
    }

    /*
     * 将获取到的用户数据插入到数据表中
     */
    public void saveEmployees(List<UserShortInfo> userInfos, int enterpriseid, int loginuserid,
            int initialize, PinyinHelper pinyinHelper) {
        // Applies a batch of user changes in one transaction. The logged-in user only gets pinyin
        // refreshed; updatetype 3 deletes and updatetype 2 updates, but only when initialize > 0.
        // Every other case, including types 3 and 2 when initialize <= 0, replaces the row with
        // five columns. pinyinHelper is created on first need and reused for the rest of the
        // batch.
        String pinyin = "";
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.beginTransaction();
        for (UserShortInfo userInfo : userInfos) {
            int mode = userInfo.getUpdatetype();
            // 登录用户只更新拼音
            if (loginuserid == userInfo.getUserid()) {
                if (pinyinHelper == null)
                    pinyinHelper = new PinyinHelper();
                // Pinyin is always stored lowercased, matching SearchMemberWithPrefix, which
                // lowercases the keyword before comparing against this column.
                pinyin = pinyinHelper.getPinYin(userInfo.getUsername());
                db.execSQL("update im_user set pinyin=? where user_id=?",
                        new Object[] { pinyin.toLowerCase(), userInfo.getUserid() });
            } else if (mode == 3 && initialize > 0)// 删除符合条件的用户
            {
                // Favorites are removed before the user so no im_favorite row keeps pointing at a
                // deleted user.
                db.execSQL(String.format("delete from im_favorite where user_id=%d",
                        userInfo.getUserid()));
                db.execSQL(String.format("delete from im_user where user_id=%d",
                        userInfo.getUserid()));
            } else if (mode == 2 && initialize > 0)// 更新符合条件的用户
            {
                // 编辑数据之前保存不需要更新的信息
                String username = "";
                String usercode = "";
                String tel = "";
                String phone = "";
                String email = "";
                String sign = "";
                String album = "";
                String position = "", housetel = "", emergencytel = "";
                String localalbum = "";
                pinyin = "";
                boolean exists = false;
                // An existing row is updated in place, so columns that UserShortInfo does not
                // carry keep their values. With no existing row the fields stay "", and the user
                // is inserted with empty fields.
                Cursor cursor = db
                        .rawQuery(
                                "select usercode,tel,phone,email,sign,album,position,localalbum,housetel,emergencytel,username,pinyin from im_user where user_id=?",
                                new String[] { String.valueOf(userInfo.getUserid()) });
                if (cursor.moveToFirst()) {
                    exists = true;
                    // The stored pinyin is kept unless the name changes below; a NULL pinyin
                    // becomes "" so toLowerCase can run on it.
                    pinyin = cursor.isNull(11) ? "" : cursor.getString(11);
                    usercode = cursor.getString(0);
                    tel = cursor.getString(1);
                    phone = cursor.getString(2);
                    email = cursor.getString(3);
                    sign = cursor.getString(4);
                    album = cursor.getString(5);
                    position = cursor.getString(6);
                    localalbum = cursor.getString(7);
                    housetel = cursor.getString(8);
                    emergencytel = cursor.getString(9);
                    username = cursor.getString(10);
                }
                cursor.close();

                // When no row was found, username is "", so a new user always has pinyin computed
                // unless the incoming name is also "". Example: stored name "张三" and incoming "张三"
                // keep the old pinyin; a rename recomputes it.
                if (!username.equals(userInfo.getUsername())) {
                    if (pinyinHelper == null)
                        pinyinHelper = new PinyinHelper();
                    pinyin = pinyinHelper.getPinYin(userInfo.getUsername());
                }

                if (exists) {
                    // Only name, enterprise, sex and pinyin change here, so contact fields set
                    // elsewhere, such as phone or album, remain on the row.
                    db.execSQL(
                            "update im_user set username=?,enterpriseid=?,sex=?,pinyin=? where user_id=?",
                            new Object[] { userInfo.getUsername(), enterpriseid,
                                    userInfo.getSex(), pinyin.toLowerCase(), userInfo.getUserid() });
                } else {
                db.execSQL(
                        "replace into im_user(user_id,username,enterpriseid,sex,"
                                + "usercode,tel,phone,email,sign,album,position,localalbum,pinyin,housetel,emergencytel) "
                                + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[] { userInfo.getUserid(), userInfo.getUsername(),
                                enterpriseid, userInfo.getSex(), usercode, tel, phone, email,
                                sign, album, position, localalbum, pinyin.toLowerCase(), housetel,
                                emergencytel });
                }
            } else
            {
                // Default path for additions and for any update type when initialize <= 0: the
                // replace writes five columns, and on a key conflict every other column of the row
                // returns to its default.
                if (pinyinHelper == null)
                    pinyinHelper = new PinyinHelper();
                pinyin = pinyinHelper.getPinYin(userInfo.getUsername());
                db.execSQL("replace into im_user(user_id,username,enterpriseid,sex,pinyin) "
                                + "values(?,?,?,?,?)",
                        new Object[] { userInfo.getUserid(), userInfo.getUsername(), enterpriseid,
                                userInfo.getSex(), pinyin.toLowerCase() });
            }

        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Fills empty or NULL usercodes from the user's im_dept_user rows. The correlated subquery
     * yields NULL for users without membership, and when it returns several distinct codes SQLite
     * uses the first row it produces.
     */
    public void updateUserCode() {
        SQLiteDatabase DB = helper.getWritableDatabase(DB_PASSWORD);
        DB.execSQL("update im_user  set usercode "
                + "= (select distinct usercode from im_dept_user where im_user.user_id = user_id) where usercode='' or usercode is null");
    }

    /**
     * True only when the user's row exists with initialize = 0; a missing row and any other value,
     * such as 1 from saveLoginInfo or 2 from updateEmployees, give false.
     */
    public boolean isUpdateUserInfo(int userId) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select initialize from im_user where user_id=?",
                new String[] { String.valueOf(userId) });
        boolean needUpdate = true;
        if (cursor.moveToFirst()) {
            int value = cursor.getInt(0);
            Log.i(TAG, "initialize=" + value);
            if (value == 0)
                needUpdate = true;// 更新
            else
                needUpdate = false;// 不更新
        } else {
            needUpdate = false;
        }
        cursor.close();
        return needUpdate;
    }

    /**
     * Finds distinct users by optional comma-separated id lists for rank, work and region, each
     * inserted verbatim into an IN clause. Example: rankids "1,2" and workids "5" produce "... and
     * rank_id in(1,2) and work_id in(5)"; with all three empty every user with a membership is
     * returned.
     */
    public ArrayList<UserShortInfo> searchContacts(String rankids, String workids, String regionids) {
        ArrayList<UserShortInfo> alist = new ArrayList<UserShortInfo>();

        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        String sql = "select distinct  b.user_id, username,sex from im_dept_user a,im_user b  where a.user_id=b.user_id";
        if (!TextUtils.isEmpty(rankids)) {
            sql = "select distinct  b.user_id, username,sex from im_dept_user a,im_user b  where a.user_id=b.user_id and rank_id in("
                    + rankids + ")";
        }

        if (!TextUtils.isEmpty(workids)) {
            sql += " and work_id in(" + workids + ")";
        }

        if (!TextUtils.isEmpty(regionids)) {
            sql += " and region_id in(" + regionids + ")";
        }

        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            int user_id = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            UserShortInfo user = new UserShortInfo(user_id, username, sex, 0);

            alist.add(user);
        }

        cursor.close();

        return alist;
    }

    /**
     * Runs a contains-style member search (prefix "%") limited to 100 rows and appends each match
     * whose id is not already in map. len2 is fixed before the loop, so matches are compared only
     * against the entries present at the start; they cannot repeat among themselves because each
     * im_user row is one user.
     */
    public void searchmember(int searchType, String keyword, ArrayList<DeptElement> map) {
        ArrayList<DeptElement> matches = new ArrayList<DeptElement>();
        int len1, len2, i, j;
        int searchcount = 100;
        SearchMemberWithPrefix(searchType, keyword, matches, "%", searchcount);
        len1 = matches.size();
        len2 = map.size();
        for (i = 0; i < len1; i++) {
            for (j = 0; j < len2; j++) {
                if (matches.get(i).getId() == map.get(j).getId())
                    break;
            }
            if (j >= len2)
                map.add(matches.get(i));
        }
    }

    /**
     * Searches im_user by one field chosen by searchType: 1 usercode, 2 pinyin, 3 username, 4
     * username_en; any other type, or RecordNumber <= 0, returns 0 without querying. The pattern
     * is prefix + lowercased, trimmed keyword + "%", so prefix "" with "Zh" gives "zh%" and prefix
     * "%" matches "zh" anywhere. Users with hide_type 1 are excluded and results are ordered by
     * usercode.
     */
    public int SearchMemberWithPrefix(int searchType, String keyword, ArrayList<DeptElement> map,
            String prefix, int RecordNumber) {
        DBLog.write_V39_Mesage("搜索开始");
        if (RecordNumber <= 0)
            return 0;
        String args[] = { prefix + keyword.toLowerCase().trim() + "%" };
        String sql;

        if (searchType == 1) {
            sql = "select user_id,username,sex,usercode,hide_type,username_en,usercode from im_user where 1=1 and hide_type<>1"
                    + " and usercode like ? ";
        } else if (searchType == 2) {
            sql = "select user_id,username,sex,usercode,hide_type,username_en,usercode from im_user where 1=1 and hide_type<>1"
                    + " and pinyin like ? ";
        } else if (searchType == 3) {
            sql = "select user_id,username,sex,usercode,hide_type,username_en,usercode from im_user where 1=1 and hide_type<>1"
                    + " and username like ? ";
        } else if (searchType == 4) {
            sql = "select user_id,username,sex,usercode,hide_type,username_en,usercode from im_user where 1=1 and hide_type<>1"
                    + " and username_en like ? ";
        } else
            return 0;

        sql += "  order by usercode";
        sql += "  limit " + RecordNumber;
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery(sql, args);
        DeptElement node;
        int cout = 0;
        int lang = ECloudApp.i().GetCurrnetLang();
        while (cursor.moveToNext()) {
            int userid = cursor.getInt(0);
            String username = cursor.getString(1);
            int sex = cursor.getInt(2);
            // This user-level hide type is overwritten by the hide type of the user's first
            // department whenever that membership and department row exist.
            int hide_type = cursor.getInt(4);

            String show_name;// 显示多语言名字
            if (lang == 0)
                show_name = username;
            else {
                if (cursor.getString(5) == null || cursor.getString(5).length() <= 0)
                    show_name = cursor.getString(6);// 取英文名字，若无则显示工号
                else
                    show_name = cursor.getString(5);// 取英文名字
            }

            node = new DeptElement(userid, show_name, 1, 0, null);

            // 根据用户的deptid 判断隐藏等级
            String userArgs[] = { "" + userid };
            Cursor userDeptCursor = db.rawQuery("select deptid from im_dept_user where user_id=?", userArgs);
            if (userDeptCursor.moveToNext()) {
                int deptid = userDeptCursor.getInt(0);
                String deptArgs[] = { "" + deptid };
                Cursor deptCursor = db.rawQuery(
                        "select hide_type from im_dept where deptid=?",
                        deptArgs);
                if (deptCursor.moveToNext()) {
                    hide_type = deptCursor.getInt(0);
                }
                deptCursor.close();
            }
            userDeptCursor.close();

            node.setSex(sex);
            node.setHideType(hide_type);
            // Only nodes ending with hide type 1 or 2 are added. Since users with hide_type 1 were
            // filtered out, 1 can only come from the department. Example: a user with hide_type 0
            // in a department with hide_type 2 is added; the same user in a department with
            // hide_type 0 is dropped.
            if (hide_type == 2 || hide_type == 1)
                map.add(node);
            // The returned count covers every row read, including rows dropped by the hide-type
            // check, so it can be larger than the number of nodes added.
            cout++;
        }
        cursor.close();
        DBLog.write_V39_Mesage("搜索结束");
        return cout;
    }

    /*
     * 搜索部门
     */
    public void searchdept(String keyword, int userid, ArrayList<DeptInfo> map) {
        // Two passes: prefix "" finds names starting with the keyword, then "%_" finds names
        // containing it after at least one character, and second-pass results not already in map
        // are appended. Example: for "Sal", "Sales" comes from the first pass and "HR Sales" from
        // the second, so names that start with the keyword come first.
        SearchDeptWithPrefix(keyword, userid, map, "");
        int len1, len2, i, j;
        ArrayList<DeptInfo> secondPass = new ArrayList<DeptInfo>();
        SearchDeptWithPrefix(keyword, userid, secondPass, "%_");
        len1 = map.size();
        len2 = secondPass.size();
        for (i = 0; i < len2; i++) {
            for (j = 0; j < len1; j++) {
                if (secondPass.get(i).getDeptid() == map.get(j).getDeptid())
                    break;
            }
            if (j >= len1)
                map.add(secondPass.get(i));
        }
    }

    public void SearchDeptWithPrefix(String keyword, int userid, ArrayList<DeptInfo> map,
            String prefix) {

        // The keyword is trimmed but not lowercased here; SQLite's LIKE ignores case only for
        // ASCII letters.
        String args[] = { prefix + keyword.trim() + "%" };
        // The userid parameter is compared against enterpriseid, the column saveDept fills from
        // its own userid argument; results come ordered by sequence, then parentid.
        String sql = "select deptid,deptname,parentid,tel from im_dept where deptname like ? "
                + " and  enterpriseid=" + userid + " order by  sequence,parentid";
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cur = db.rawQuery(sql, args);
        while (cur.moveToNext()) {
            int dept_id = cur.getInt(0);
            String deptname = cur.getString(1);
            int parent_id = cur.getInt(2);
            String tel = cur.getString(3);
            DeptInfo info = new DeptInfo();

            info.setDeptid(dept_id);
            info.setDeptname(deptname);
            info.setParentid(parent_id);
            info.setDeptphone(tel);
            map.add(info);
        }

        cur.close();

    }

    /**
     * count(*) always yields one row, so the user exists exactly when that count is non-zero.
     */
    public boolean isExitUser(int userid) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select count(*) from im_user where user_id=?",
                new String[] { String.valueOf(userid) });
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count != 0;
    }

    /**
     * Applies a batch of user change notices in one transaction: type 3 removes the user and their
     * favorite entries, and type 2 for anyone except the logged-in user sets initialize = 2, the
     * value getNeedUpdateUser looks for. Other types are ignored.
     */
    public void updateEmployees(ArrayList<ChangeEmployee> employees) {
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        database.beginTransaction();
        Iterator<ChangeEmployee> employeeIterator = employees.iterator();
        int userId = ECloudApp.i().getLoginInfo().getUserid();
        // One argument array is reused across statements; execSQL binds the current value on each
        // call, so later changes to args do not affect statements already run.
        Object[] args = new Object[1];

        while (employeeIterator.hasNext()) {
            ChangeEmployee employee = employeeIterator.next();
            args[0] = employee.getUserid();

            if (employee.getUpdateType() == 3) {
                // 删除用户
                database.execSQL("delete from im_favorite where user_id=?", args);
                database.execSQL("delete from im_user where user_id=?", args);
            } else if (employee.getUpdateType() == 2 && employee.getUserid() != userId) {
                database.execSQL("update im_user set initialize = 2 where user_id =?", args);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Appends to userIds every user whose local album timestamp is non-zero; NULL timestamps are
     * excluded because NULL != 0 is not true.
     */
    public void loadAlbumList(ArrayList<Integer> userIds) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select user_id from im_user where ALBUMUPDATETIME != 0", null);
        while (cursor.moveToNext()) {
            userIds.add(cursor.getInt(0));
        }
        cursor.close();
    }

    /**
     * Applies album change types per user inside one transaction, stamping every affected user
     * with the same serTimeStamp. Type 3 also sets thumbnail to 0; all other types only set the
     * server timestamp.
     */
    public void updateAlbumList(HashMap<Integer, Integer> changeInfos, int serTimeStamp) {
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        database.beginTransaction();
        Iterator<Integer> mIterator = changeInfos.keySet().iterator();
        Object[] objects = new Object[2];
        while (mIterator.hasNext()) {
            Integer key = mIterator.next();
            Integer value = changeInfos.get(key);
            objects[0] = serTimeStamp;
            objects[1] = key;
            // value is unboxed for the comparison, so a null entry in changeInfos throws
            // NullPointerException and the transaction is left without being marked successful.
            if (value == 3) {
                database.execSQL(
                        "update im_user set thumbnail = 0, seralbumupdatetime = ? where user_id =?",
                        objects);
            } else {
                database.execSQL("update im_user set seralbumupdatetime = ? where user_id =?",
                        objects);
                Log.i(TAG, "头像更新===userid:" + key + "-----changeType:" + value + "-----time="
                        + serTimeStamp);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    // 部门成员关系的增删，updatetype 1 为添加
    public void saveUserDepts(ArrayList<UserDept> userDeptList) {
        // Inside one transaction, updatetype 1 replaces the membership with its usercode; any
        // other updatetype deletes the deptid/user pair.
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        database.beginTransaction();
        for (UserDept userDept : userDeptList) {
            if (userDept.getUpdatetype() == 1) {
                database.execSQL(
                        "replace into im_dept_user(deptid,user_id,usercode) values(?,?,?)",
                        new Object[] { userDept.getDeptid(), userDept.getUserid(),
                                userDept.getUsercode() });
            } else {
                String strSql = String.format("delete from im_dept_user where deptid=%d and user_id=%d",
                        userDept.getDeptid(), userDept.getUserid());
                database.execSQL(strSql);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    // 创建共用群组
    public void saveCommongroup(int userid, String groupid, String groupname) {
        // 将返回的结果插进数据库
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        // Inserts a common group for userid only if no row already has this trimmed groupid for
        // the same user. grouptag is set to 1, the only tag loadFreqGroup and loadCGroup list.
        String[] columns = new String[] {
            "groupid", "groupname", "userid", "grouptag"
        };
        Cursor cursor = db.query("im_cgroup", null, "groupid=? and userid=?", new String[] {
                groupid.trim(), String.valueOf(userid)
        }, null, null, null);
        int Count = cursor.getCount();
        cursor.close();

        // 如果群组已存在，什么都不用做
        if (Count > 0) {
            return;
        }

        db = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        values.put(columns[0], groupid);
        values.put(columns[1], groupname);
        values.put(columns[2], userid);
        values.put(columns[3], 1);
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing; the result
        // is not checked here.
        db.insert("im_cgroup", "groupid", values);

    }

    // 加人到共用群组
    public void addCGroupMember(String groupid, int userid) {
        // Inserts a membership on every call without checking for an existing row.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        String[] columns = new String[] {
            "groupid", "userid"
        };
        values.put(columns[0], groupid);
        values.put(columns[1], userid);
        db.insert("im_cgroup_member", "groupid", values);

    }

    // 删除共用群组成员
    public void deleteCGroupMember(String groupid, int userid) {
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.delete("im_cgroup_member", "groupid = ? and userid = ?", new String[] {
                groupid, String.valueOf(userid)
        });
    }

    // 根据组ID和用户id获取用户群组的_id
    public String getCGroupIndexID(String groupname, int userid) {
        // Looks up by the groupid column using the value passed as groupname, trimmed; when
        // several rows match, the _id of the last one read is returned, and "" when none match.
        System.out.println("groupid=" + groupname + "=======userid=" + userid);
        String _idString = "";
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        String[] columns = new String[] {
                "_id", "groupid", "groupname", "isdeleted", "userid"
        };
        Cursor cursor = db.query("im_cgroup", null, "groupid=? and userid=?", new String[] {
                groupname.trim(), String.valueOf(userid)
        }, null, null, null);
        while (cursor.moveToNext()) {
            _idString = cursor.getString(cursor.getColumnIndex(columns[0]));
        }
        cursor.close();
        return _idString;
    }

    /**
     * 更新用户组名称
     * 
     * @param userid 用户id
     * @param groupid 组id
     * @param groupname 新组名
     */
    public boolean updateCommonGroupName(int userid, String groupid, String groupname) {
        // Returns true when at least one row was renamed, after notifying contact observers; a
        // notification failure is printed and does not change the result.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        values.put("groupname", groupname);
        long rows = db.update("im_cgroup", values, "groupid=? and userid=?", new String[] {
                groupid.trim(), String.valueOf(userid)
        });
        if (rows > 0) {
            try {
                mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    // 创建固定组
    public void createFixedGroup(int userid, String groupid, String groupname, String groupnotice,
            int grouptime, int usercount,
            ArrayList<HashMap<String, Integer>> members) {
        // Rebuilds a fixed group from scratch: the group and all its members are deleted, then one
        // im_fgroup row is inserted using userid as creator and both name and notice changer, with
        // grouptime for every time field. No transaction wraps these statements, so each commits
        // on its own.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        // 先删除
        db.delete("im_fgroup", "groupid=?", new String[] {
            groupid
        });
        db.delete("im_fgroup_member", "groupid=?", new String[] {
            groupid
        });

        ContentValues values = new ContentValues();
        values.put("createrid", userid);
        values.put("groupid", groupid);
        values.put("groupname", groupname);
        values.put("namechangeid", userid);
        values.put("namechangetime", grouptime);
        values.put("groupnotice", groupnotice);
        values.put("noticechangeid", userid);
        values.put("noticechangetime", grouptime);
        values.put("grouptime", grouptime);
        values.put("groupusernumber", usercount);
        // 再插入
        long rows = db.insert("im_fgroup", null, values);
        Log.i(TAG, "createFixedGroup插入记录=" + rows);
        values.clear();

        // 然后对组成员进行添加
        for (HashMap<String, Integer> map : members) {
            // 把组员的群组ID进行添加
            int userId = map.get("userid");
            int usertype = map.get("usertype");
            // Since all members were deleted above, this delete matters only when the list repeats
            // a userid: the later entry replaces the earlier, leaving one row with the last
            // usertype.
            db.delete("im_fgroup_member", "groupid=? and userid=?", new String[] {
                    groupid, String.valueOf(userId)
            });

            // 对里面的属性一个个的入库
            values.put("groupid", groupid);
            values.put("userid", userId);
            values.put("usertype", usertype);
            db.insert("im_fgroup_member", null, values);
            values.clear();
        }
    }

    /**
     * 超级群更新
     */
    public void createSuperFixedGroup(int userid, String groupid, String groupname,
            String groupnotice, int grouptime, int usercount,
            ArrayList<HashMap<String, Integer>> members, int updateId, int time) {

        // The group row is rebuilt only the first time this groupid is absent from
        // ECloudApp.superGroupList; later calls for the same group skip the wipe and only upsert
        // the listed members, so members from earlier calls stay.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        // 先删除
        if (!ECloudApp.i().superGroupList.contains(groupid)) {
            db.beginTransaction();
            db.delete("im_fgroup", "groupid=?", new String[] {
                groupid
            });
            db.delete("im_fgroup_member", "groupid=?", new String[] {
                groupid
            });

            ContentValues values = new ContentValues();
            values.put("createrid", userid);
            values.put("groupid", groupid);
            values.put("groupname", groupname);
            values.put("namechangeid", userid);
            values.put("namechangetime", grouptime);
            values.put("groupnotice", groupnotice);
            values.put("noticechangeid", userid);
            values.put("noticechangetime", grouptime);
            values.put("grouptime", grouptime);
            values.put("groupusernumber", usercount);
            // 再插入
            db.insert("im_fgroup", null, values);
            values.clear();
            DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() delete group");
            db.setTransactionSuccessful();
            db.endTransaction();
            // The id is recorded only after the group's transaction has ended, so an exception
            // before this point leaves the group unmarked and the next call rebuilds it.
            ECloudApp.i().superGroupList.add(groupid);
        }
        DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() groupName:" + groupname
                + ", total member:" + usercount + ", userList size:" + members.size());
        ContentValues values = new ContentValues();
        // 然后对组成员进行添加
        for (HashMap<String, Integer> map : members) {
            // 把组员的群组ID进行添加
            int userId = map.get("userid");
            int usertype = map.get("usertype");
            // Each member gets its own small transaction, so one member's failed insert only logs
            // and does not undo members already written.
            db.beginTransaction();
            db.delete("im_fgroup_member", "groupid=? and userid = ?", new String[] {
                    groupid, "" + userId
            });
            // 对里面的属性一个个的入库
            values.put("groupid", groupid);
            values.put("userid", userId);
            values.put("usertype", usertype);
            long rows = db.insert("im_fgroup_member", null, values);
            values.clear();
            db.setTransactionSuccessful();
            db.endTransaction();
            if (rows <= 0)
                DBLog.writeLoseMesage("OrganizationDAO createSuperFixedGroup() insert fail groupName:"
                        + groupname + ", userid:" + userId);
        }

    }

    // 删除固定组
    public void deleteFixedGroup(int userid, int grouptime, String groupid) {
        // Deletes only the im_fgroup row; the group's im_fgroup_member rows remain, but
        // loadFixGroup and loadCGroup start from im_fgroup and so no longer list the group.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.delete("im_fgroup", "groupid=?", new String[] {
            groupid
        });
    }

    // 修改固定组信息
    public void updateFixedGroup(int userid, int grouptime, String groupid, String groupname,
            String groupnotice) {

        // Updates either the name or the notice: a non-null groupname wins and groupnotice is then
        // ignored. If both are null, values is empty, and Android's SQLiteDatabase.update throws
        // IllegalArgumentException for empty values.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        // 先更新组名称，如果通知的是修改组名称，那么只有groupname不为空，groupnotice为空，数据库的原先组通知不变
        if (groupname != null) {
            values.put("groupname", groupname);
            values.put("namechangeid", userid);
            values.put("namechangetime", grouptime);
        }
        // 若是修改关于通知，那么通知不为空，名字为空。
        else if (groupnotice != null) {
            values.put("groupnotice", groupnotice);
            values.put("noticechangeid", userid);
            values.put("noticechangetime", grouptime);
        }

        // 更新
        long rows = db.update("im_fgroup", values, "groupid=?", new String[] {
            groupid
        });
        Log.i(TAG, "updateFixedGroup更新固定组=" + rows);
    }

    // 修改固定组成员
    public void changeFixedGroupMember(int creatorid, int grouptime, int updatetype,
            String groupid,
            int usercount, ArrayList<HashMap<String, Integer>> members) {

        // updatetype 0 upserts members, 1 deletes them, 2 updates the usertype of members already
        // present; any other value changes nothing.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        if (updatetype == 0)// 追加成员
        {
            // 把这些成员插入或者更新到数据库
            for (HashMap<String, Integer> map : members) {
                int usertype = map.get("usertype");
                int userid = map.get("userid");
                db.delete("im_fgroup_member", "groupid=? and userid=?", new String[] {
                        groupid, String.valueOf(userid)
                });

                // 对里面的属性一个个的入库
                values.put("groupid", groupid);
                values.put("userid", userid);
                values.put("usertype", usertype);
                long rows = db.insert("im_fgroup_member", null, values);
                Log.i(TAG, "changeFixedGroupMember插入成员记录=" + rows);
                values.clear();
            }
        }
        // 删除成员
        else if (updatetype == 1) {
            for (HashMap<String, Integer> map : members) {
                int deluserid = map.get("userid");
                long rows = db.delete("im_fgroup_member", "groupid=? and userid=?", new String[] {
                        groupid, String.valueOf(deluserid)
                });
                Log.i(TAG, "changeFixedGroupMember删除成员记录=" + rows);
            }

        }
        // 更新成员信息
        else if (updatetype == 2) {
            // 把这些成员插入或者更新到数据库
            for (HashMap<String, Integer> map : members) {
                int usertype = map.get("usertype");
                int userid = map.get("userid");
                // 对里面的属性一个个的入库
                values.put("groupid", groupid);
                values.put("userid", userid);
                values.put("usertype", usertype);
                // An update creates nothing, so members listed under type 2 that have no row stay
                // missing.
                long rows = db.update("im_fgroup_member", values, "groupid=? and userid=?",
                        new String[] {
                                groupid, String.valueOf(userid)
                        });
                Log.i(TAG, "changeFixedGroupMember更新成员记录=" + rows);
                values.clear();
            }
        }
    }

    // 更新虚拟群组
    public void updateVGroup(int userid, String action, String contacttag,
            int userids[]) {
        // Replaces the user's virtual group identified by action: the old row is deleted; if
        // userids has entries, a new row is inserted, the chat whose chatid equals action is
        // renamed to contacttag, and members are inserted. Null or empty userids leave the group
        // removed.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.delete("im_cgroup", "groupid=? and userid=?", new String[] {
                action, String.valueOf(userid)
        });

        if (userids != null && userids.length > 0) {
            ContentValues values = new ContentValues();

            values.put("groupid", action);
            values.put("groupname", contacttag);
            values.put("userid", userid);
            long rowId = db.insert("im_cgroup", "groupid", values);
            values.clear();
            values.put("subject", contacttag);
            db.update("im_chat", values, "chatid=?", new String[] {
                action
            });
            values.clear();
            int len = userids.length;
            for (int i = 0; i < len; i++) {
                int memberId = userids[i];
                // Members are linked by the new im_cgroup row's numeric _id, not by the action
                // string, which is why deleteVGroup and deleteGGroup delete by _id.
                values.put("groupid", rowId);
                values.put("userid", memberId);
                db.insert("im_cgroup_member", "groupid", values);
                values.clear();
            }
        }
    }

    // 删除虚拟群组
    public void deleteVGroup(String groupid, String sender) {

        // Here groupid is matched against the im_cgroup _id column, and sender against the chat's
        // chatid; both deletions run independently.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.delete("im_cgroup", "_id = ? ", new String[] {
            groupid
        });
        db.delete("im_chat", "chatid = ?", new String[] {
            sender
        });
    }

    // 删除管理员的群组
    public void deleteGGroup(String _id) {
        // Deletes by the row _id, such as the one returned by getCGroupIndexID.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.delete("im_cgroup", "_id = ? ", new String[] {
            _id
        });
    }

    public void deleteGGroup(String groupid, int userid) {
        // Deletes by the trimmed group id together with the owning user, matching how
        // saveCommongroup checks for existing rows.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.delete("im_cgroup", "groupid=? and userid=?", new String[] {
                groupid.trim(), String.valueOf(userid)
        });
    }

    // 更新用户群组中某群组的删除状态。
    public void updateGroupDeleteStatus(String groupid, int userid, int isDeleted) {
        // Sets the isdeleted flag, which loadFreqGroup and loadCGroup copy onto each GroupElement
        // as its status.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        values.put("isdeleted", isDeleted);
        db.update("im_cgroup", values, "groupid=? and userid=?", new String[] {
                groupid.trim(), String.valueOf(userid)
        });

    }

    // 只获取用户创建的群组
    public void loadFreqGroup(int userid, ArrayList<GroupElement> groups) {
        // Appends the user's common groups, keeping only rows whose grouptag is 1. Columns are
        // read by name, so the select order can change without breaking the reads.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        int status;
        String _idString, groupid, groupname;
        Cursor cursor = db
                .rawQuery(
                        "select _id,groupid,groupname,isdeleted ,grouptag from im_cgroup where userid=?",
                        new String[] { String.valueOf(userid) });
        while (cursor.moveToNext()) {
            _idString = cursor.getString(cursor.getColumnIndex("_id"));
            groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            groupname = cursor.getString(cursor.getColumnIndex("groupname"));
            status = cursor.getInt(cursor.getColumnIndex("isdeleted"));
            int grouptag = cursor.getInt(cursor.getColumnIndex("grouptag"));
            if (grouptag == 1) {
                GroupElement groupElement = new GroupElement(_idString, groupname, 5);// 增加群的GroupElement是5
                groupElement.setStatus(status);
                groupElement.setGrouptag(grouptag);
                groupElement.setGroupid(groupid);
                groups.add(groupElement);
            }
        }

        cursor.close();

    }

    // 只获取当前用户所在的固定群组
    public void loadFixGroup(int userid, ArrayList<GroupElement> groups) {
        // Appends each fixed group in which userid has a member row; for every group the member
        // total is logged whether or not the user is a member. The member query runs while the
        // outer group cursor is still open.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);

        String _idString, groupid, groupname;
        Cursor cursor = db.rawQuery("select _id,groupid,groupname from im_fgroup ", null);
        while (cursor.moveToNext()) {
            _idString = cursor.getString(cursor.getColumnIndex("_id"));
            groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            groupname = cursor.getString(cursor.getColumnIndex("groupname"));
            Log.i(TAG, "名字:" + groupname);
            Cursor memberCursor = db.rawQuery(
                    "select * from im_fgroup_member where groupid = ? and userid = ?",
                    new String[] { groupid, "" + userid });
            if (memberCursor.moveToNext()) {
                memberCursor.close();
                DBLog.writeLoseMesage("OrganizationDAO loadFixGroup member sum:"
                        + getFixGroupMemberSum(groupid));
                GroupElement groupElement = new GroupElement(_idString, groupname, 2);// 2代表群组
                groupElement.setGroupid(groupid);
                groups.add(groupElement);
            } else {
                DBLog.writeLoseMesage("OrganizationDAO loadFixGroup current user not in group:"
                        + groupname + ", member sum:" + getFixGroupMemberSum(groupid));
                memberCursor.close();
            }
        }

        cursor.close();

    }

    /**
     * count() always returns one row, so the 0 for an empty cursor is a guard; the finally block
     * closes the cursor on every return path, including the exception path that returns 0.
     */
    public int getFixGroupMemberSum(String groupid) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery(
                "select count(userid) from im_fgroup_member where groupid = ?", new String[] {
                    groupid
                });
        try {
            if (!cursor.moveToNext()) {
                return 0;
            }
            return cursor.getInt(0);
        } catch (Exception e) {
            return 0;
        } finally {
            cursor.close();
        }
    }

    // 获取所有群组
    public void loadCGroup(int userid, ArrayList<GroupElement> groups, ArrayList<GroupElement> vgroups) {
        // Fills two lists: groups receives the user's common groups with grouptag 1, and vgroups
        // receives every fixed group without the membership check loadFixGroup applies.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        int status;
        String _idString, groupid, groupname;

        /*
         * 1.虚拟群组
         */
        Cursor cursor = db
                .rawQuery(
                        "select _id,groupid,groupname,isdeleted ,grouptag from im_cgroup where userid=?",
                        new String[] { String.valueOf(userid) });
        while (cursor.moveToNext()) {
            _idString = cursor.getString(cursor.getColumnIndex("_id"));
            groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            groupname = cursor.getString(cursor.getColumnIndex("groupname"));
            status = cursor.getInt(cursor.getColumnIndex("isdeleted"));
            int grouptag = cursor.getInt(cursor.getColumnIndex("grouptag"));
            if (grouptag == 1) {

                GroupElement groupElement = new GroupElement(_idString, groupname, 5);// 增加群的GroupElement是5
                groupElement.setStatus(status);
                groupElement.setGrouptag(grouptag);
                groupElement.setGroupid(groupid);
                groups.add(groupElement);
            }

        }
        cursor.close();

        /*
         * 2.固定群组
         */
        cursor = db.rawQuery("select _id,groupid,groupname from im_fgroup ", null);
        while (cursor.moveToNext()) {
            _idString = cursor.getString(cursor.getColumnIndex("_id"));
            groupid = cursor.getString(cursor.getColumnIndex("groupid"));
            groupname = cursor.getString(cursor.getColumnIndex("groupname"));
            Log.i(TAG, "名字:" + groupname);
            GroupElement groupElement = new GroupElement(_idString, groupname, 2);// 2代表群组
            groupElement.setGroupid(groupid);
            vgroups.add(groupElement);
        }

        cursor.close();

    }

    // 将联系人添加到常用联系人
    public void add2Favorite(int ownerid, int user_id) {
        // Inserts the favorite only when the owner/user pair is absent, and notifies contact
        // observers only in that case.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select * from im_favorite where ownerid=? and user_id=?",
                new String[] { String.valueOf(ownerid), String.valueOf(user_id) });
        int Count = cursor.getCount();
        cursor.close();

        // 如果联系人已存在，什么都不用做
        if (Count == 0) {
            db.execSQL("insert into im_favorite(ownerid,user_id) values(?,?)", new Object[] {
                    ownerid, user_id
            });
            try {
                mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Batch version: adds missing pairs inside one transaction and notifies after it ends, so
     * observers see the committed rows; the notification is sent even when nothing was inserted.
     */
    public void add2Favorite(int ownerid, HashSet<Integer> user_ids) {
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.beginTransaction();
        for (int user_id : user_ids) {
            Cursor cursor = db.rawQuery("select * from im_favorite where ownerid=? and user_id=?",
                    new String[] { String.valueOf(ownerid), String.valueOf(user_id) });
            int Count = cursor.getCount();
            // 如果联系人不存在，插入
            if (Count == 0) {
                db.execSQL("insert into im_favorite(ownerid,user_id) values(?,?)", new Object[] {
                        ownerid, user_id
                });
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        try {
            mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*************************************************************************
     * 将联系人添加到常用联系人的系统默认常用联系人
     *************************************************************************/
    public void add2DefaultFavorite(HashSet<Integer> user_ids) {

        // Default favorites are stored with ownerid 0, which getEmployeesByFavorite merges into
        // every owner's list and clearDefaultFavorite removes.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.beginTransaction();
        for (int user_id : user_ids) {
            Cursor cursor = db.rawQuery(
                    "select * from im_favorite where ownerid=0 and user_id=?",
                    new String[] { String.valueOf(user_id) });
            int Count = cursor.getCount();
            // 如果联系人不存在，插入
            if (Count == 0) {
                db.execSQL("insert into im_favorite(ownerid,user_id) values(0,?)", new Object[] {
                        user_id
                });
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        try {
            mContext.getContentResolver().notifyChange(Contact.Contacts.CONTENT_URI, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*************************************************************************
     * 将部门加入我的常用
     *************************************************************************/
    public void add2FavoriteDept(int ownerid, int dept_id) {

        // Adds the owner/department pair only when absent; unlike contact favorites, no change
        // notification is sent.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);

        Cursor cursor = db.rawQuery(
                "select * from im_favorite_dept where ownerid=? and dept_id=?", new String[] {
                        String.valueOf(ownerid), String.valueOf(dept_id)
                });
        int Count = cursor.getCount();
        cursor.close();

        // 如果部门已存在，什么都不用做
        if (Count == 0) {
            db.execSQL("insert into im_favorite_dept(ownerid,dept_id) values(?,?)", new Object[] {
                    ownerid, dept_id
            });
        }

    }

    /*************************************************************************
     * 从我的部门中移出部门
     *************************************************************************/
    public void deleteFavoriteDept(int ownerid, int dept_id) {

        // Deletes only the owner's entry for the department; entries for other owners stay.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.execSQL("delete from im_favorite_dept where ownerid=? and dept_id=?", new Object[] {
                ownerid, dept_id
        });

    }

    /*************************************************************************
     * 将部门加入我的常用
     *************************************************************************/
    public void add2FavoriteDept(int ownerid, HashSet<Integer> deptids) {

        // Batch version inside one transaction; pairs already present are skipped and no
        // notification follows.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.beginTransaction();
        int Count;
        for (int dept_id : deptids) {
            Cursor cursor = db.rawQuery(
                    "select * from im_favorite_dept where ownerid=? and dept_id=?", new String[] {
                            String.valueOf(ownerid), String.valueOf(dept_id)
                    });
            Count = cursor.getCount();
            cursor.close();
            // 如果部门不存在，插入
            if (Count == 0) {
                db.execSQL("insert into im_favorite_dept(ownerid,dept_id) values(?,?)",
                        new Object[] {
                                ownerid, dept_id
                        });
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    // 将联系人从常用联系人删除
    public void removeFavorite(int ownerid, int user_id) {

        // Removes only the owner's own entry; a default entry stored under ownerid 0 for the same
        // user stays and still appears through getEmployeesByFavorite.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.execSQL("delete from im_favorite where ownerid=? and user_id=?", new Object[] {
                ownerid, user_id
        });

    }

    // 根据ownerid 获取常用
    public void getFavoriteContact(int ownerid, ArrayList<GroupElement> favorites) {
        // Lists only the owner's own favorites, excluding the ownerid 0 defaults, ordered by
        // pinyin; each user id is read as text to serve as the GroupElement id, and hidden users
        // are not filtered.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select a.user_id,username,sex,sign,pinyin from im_user a,im_favorite b where a.user_id=b.user_id and b.ownerid="
                                + ownerid + " order by pinyin", null);
        while (cursor.moveToNext()) {
            String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            int sex = cursor.getInt(cursor.getColumnIndex("sex"));
            String sign = cursor.getString(cursor.getColumnIndex("sign"));
            GroupElement groupElement = new GroupElement(user_id, username, 3);// 3代表常用联系人,2是固定组
            groupElement.setSex(sex);
            groupElement.setSign(sign);
            favorites.add(groupElement);
        }
        cursor.close();
    }

    // 获取常用联系人中需要更新信息的用户
    public void getNeedUpdateUser(int ownerid, HashSet<Integer> userids) {
        // Collects the owner's favorites marked initialize = 2, the state updateEmployees sets for
        // changed users, into userids.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select a.user_id,album from im_user a,im_favorite b where a.user_id=b.user_id and b.ownerid="
                                + ownerid + "  and initialize =2", null);
        while (cursor.moveToNext()) {
            userids.add(cursor.getInt(cursor.getColumnIndex("user_id")));
        }
        cursor.close();
    }

    // 查看联系人是否为常用联系人
    public boolean isFavorite(int ownerid, int user_id) {
        // Checks only the owner's own entries; a user present only among the ownerid 0 defaults
        // counts as not a favorite here.
        System.out.println("ownerid=" + ownerid + "=======userid=" + user_id);
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cur = db.rawQuery("select * from im_favorite  where user_id=? and ownerid=?",
                new String[] { String.valueOf(user_id), String.valueOf(ownerid) });
        int Count = cur.getCount();
        cur.close();

        return Count != 0;
    }

    /*************************************************************************
     * 查看部门是否为我的常用部门
     *************************************************************************/
    public boolean isFavoriteDept(int ownerid, int dept_id) {

        // True when the owner/department pair exists in im_favorite_dept.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cur = db.rawQuery(
                "select * from im_favorite_dept  where dept_id=? and ownerid=?", new String[] {
                        String.valueOf(dept_id), String.valueOf(ownerid)
                });
        int Count = cur.getCount();
        cur.close();

        return Count != 0;
    }

    // 更新用户等级
    public void updateRank(ArrayList<UserRank> ranks, int ecompanyid) {
        // Updatetype 3 deletes the rank by id across all companies; any other type replaces it
        // under ecompanyid. No transaction wraps the loop, so each statement commits separately.
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        Object[] objects = new Object[3];
        for (UserRank rank : ranks) {
            if (rank.getUpdatetype() == 3) {
                database.execSQL("delete from user_rank where rank_id=" + rank.getRankid());
            } else {
                objects[0] = rank.getRankid();
                objects[1] = rank.getRankname();
                objects[2] = ecompanyid;
                database.execSQL("replace into user_rank(rank_id,rank_name,companyid) values(?,?,?)",
                        objects);
            }
        }
    }

    /*************************************************************************
     * 获取公司用户等级列表
     *************************************************************************/
    public ArrayList<UserRank> getRank(int companyid) {
        // Returns the ranks stored for companyid in no set order; an unknown company gives an
        // empty list.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select rank_id,rank_name from user_rank where companyid=?",
                new String[] { String.valueOf(companyid) });
        UserRank rank;
        ArrayList<UserRank> ranks = new ArrayList<UserRank>();
        while (cursor.moveToNext()) {
            rank = new UserRank();
            rank.setRankid(cursor.getInt(0));
            rank.setRankname(cursor.getString(1));
            ranks.add(rank);
        }
        cursor.close();

        return ranks;
    }

    // 更新用户职位
    public void updateWork(ArrayList<UserWork> works, int ecompanyid) {
        // Same pattern as updateRank for work entries: type 3 deletes by work_id, any other type
        // replaces under ecompanyid.
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        Object[] objects = new Object[3];
        for (UserWork work : works) {
            if (work.getUpdatetype() == 3) {
                database.execSQL("delete from user_work where work_id=" + work.getWorkid());
            } else {
                objects[0] = work.getWorkid();
                objects[1] = work.getWorkname();
                objects[2] = ecompanyid;
                database.execSQL("replace into user_work(work_id,work_name,companyid) values(?,?,?)",
                        objects);
            }
        }
    }

    // 获取公司下的职位列表
    public ArrayList<UserWork> getWorks(int companyid) {
        // Returns the company's work entries, or an empty list when none are stored.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select work_id,work_name from user_work where companyid=?",
                new String[] { String.valueOf(companyid) });
        UserWork work;
        ArrayList<UserWork> works = new ArrayList<UserWork>();
        while (cursor.moveToNext()) {
            work = new UserWork();
            work.setWorkid(cursor.getInt(0));
            work.setWorkname(cursor.getString(1));
            works.add(work);
        }
        cursor.close();

        return works;
    }

    // 更新地域信息
    public void updateRegion(ArrayList<UserRegion> regions, int ecompanyid) {
        // Same pattern as updateRank, also storing each region's parentid so getRegion can walk
        // the hierarchy one level at a time.
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        Object[] objects = new Object[4];
        for (UserRegion region : regions) {
            if (region.getUpdatetype() == 3) {
                database.execSQL("delete from user_region where region_id=" + region.getRegionid());
            } else {
                objects[0] = region.getRegionid();
                objects[1] = region.getRegionname();
                objects[2] = region.getParentid();
                objects[3] = ecompanyid;
                database.execSQL(
                        "replace into user_region(region_id,region_name,parentid,companyid) values(?,?,?,?)",
                        objects);
            }
        }
    }

    /*************************************************************************
     * 获取公司下的地域列表
     *************************************************************************/
    public ArrayList<UserRegion> getRegion(int ecompanyid, int pregionid) {
        // Returns only the direct child regions of pregionid within the company, not deeper
        // descendants.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery(
                "select region_id,region_name from user_region where parentid=? and companyid=?",
                new String[] { String.valueOf(pregionid), String.valueOf(ecompanyid) });
        UserRegion region;
        ArrayList<UserRegion> regions = new ArrayList<UserRegion>();
        while (cursor.moveToNext()) {
            region = new UserRegion();
            region.setRegionid(cursor.getInt(0));
            region.setRegionname(cursor.getString(1));
            regions.add(region);
        }
        cursor.close();
        return regions;
    }

    // 获取地域名称
    public String getRegionName(int regionid) {
        // Returns "" when the region id is unknown.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select region_id,region_name from user_region where region_id=?",
                new String[] { String.valueOf(regionid) });
        String regionname = "";
        if (cursor.moveToNext()) {
            regionname = cursor.getString(1);
        }
        cursor.close();
        return regionname;
    }

    // 获取职位小于某一个值的用户
    public HashSet<Integer> getUserByRank(int rankid) {
        // Collects users with a membership whose rank_id lies in 1..rankid inclusive; for example,
        // rankid 3 matches ranks 1, 2 and 3, and the set keeps one entry per user even across
        // several memberships.
        HashSet<Integer> userids = new HashSet<Integer>();
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select user_id from im_dept_user where rank_id <= ? and rank_id > 0",
                        new String[] { String.valueOf(rankid) });
        while (cursor.moveToNext()) {
            userids.add(cursor.getInt(0));
        }
        cursor.close();
        return userids;
    }

    /**
     * Sets the department's hide_type, then copies the same value to every user in its subtree
     * except users individually hidden with hide_type 1. Sub-department rows keep their own
     * hide_type. Example: setting 2 on dept 5 updates dept 5 and its non-hidden users, including
     * those in child departments.
     */
    public void updateDeptIsShow(int deptid, int is_show) {
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        values.put("hide_type", is_show);
        database.update("im_dept", values, "deptid=?", new String[] { String.valueOf(deptid) });
        HashSet<Integer> userids = new HashSet<Integer>();
        getDeptUserId(deptid, userids);
        for (Integer userid : userids) {
            if (isUserHidden(userid))
                continue;
            updateDeptUserHideType(userid, is_show);
        }
    }

    /**
     * Applies each department's show level to im_dept inside one transaction; users are not
     * touched. Reusing values is harmless because the single key is overwritten on every pass.
     */
    public void updateHideDeptIsShow(ArrayList<DeptInfo> mIntHideDepts) {
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        database.beginTransaction();
        ContentValues values = new ContentValues();
        for (int i = 0; i < mIntHideDepts.size(); i++) {
            values.put("hide_type", mIntHideDepts.get(i).getShowlevel());
            database.update(
                    "im_dept",
                    values,
                    "deptid=?",
                    new String[] { String.valueOf(mIntHideDepts.get(i).getDeptid()) });
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Sets hide_type on every department row at once; user rows keep their own values.
     */
    public void updateDefaultDeptIsShow(int is_show) {
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        values.put("hide_type", is_show);
        database.update("im_dept", values, null, null);
    }

    /**
     * Writes hide_type onto one user's im_user row; a missing user is silently skipped by the
     * update.
     */
    public void updateDeptUserHideType(int userid, int hide_type) {
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        ContentValues values = new ContentValues();
        values.put("hide_type", hide_type);
        database.update("im_user", values, "user_id=?", new String[] { String.valueOf(userid) });
    }

    /**
     * Records a special hide level for an id together with its id_type; getHideTypes later returns
     * only entries whose id_type is 0.
     */
    public void saveSpecialHideType(int userid, int hide_type, int id_type) {
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.execSQL(
                "replace into im_special_list_hidetype(special_id,hide_type,id_type) values(?,?,?)",
                new Object[] { userid, hide_type, id_type });
    }

    /*
     * 新增白名单
     */
    public void saveSpecialWhite(int userid, int white_id) {
        // Records the pair of special_id and white_id that isInWhiteList checks for.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        db.execSQL(
                "replace into im_special_white_list(special_id,white_id) values(?,?)",
                new Object[] { userid, white_id });
    }

    /**
     * Reads hide_type as column index 2 of select *, the same layout getHideTypes relies on;
     * returns 0 when no entry exists.
     */
    public int getSpecialHideType(int hide_id) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select * from im_special_list_hidetype where special_id=?",
                new String[] { String.valueOf(hide_id) });
        int hide_type = 0;
        if (cursor.moveToFirst()) {
            hide_type = cursor.getInt(2);
        }
        cursor.close();
        return hide_type;
    }

    /*
     * 查询白名单
     */
    public boolean isInWhiteList(int special_id, int white_id) {
        // True when the exact pair of special_id and white_id is stored.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery(
                        "select * from im_special_white_list where special_id=? and white_id=?",
                        new String[] { String.valueOf(special_id), String.valueOf(white_id) });
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Removes every hide-type entry for the id, whatever its id_type, and prints how many rows
     * were deleted.
     */
    public void deleteSpecialHideType(int hide_id) {
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        int deleted = db.delete("im_special_list_hidetype", "special_id = ? ",
                new String[] { String.valueOf(hide_id) });
        System.out.println("delete special : " + deleted);
    }

    /*
     * 删除白名单
     */
    public void deleteSpecialWhite(int special_id, int white_id) {
        // Removes one whitelist pair and prints the number of rows deleted.
        SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
        int deleted = db.delete("im_special_white_list",
                "special_id=? and white_id=?",
                new String[] { String.valueOf(special_id), String.valueOf(white_id) });
        System.out.println("delete white : " + deleted);
    }

    /*
     * 判断用户是否被单独隐藏
     * @hide_type = 1;
     */
    public boolean isUserHidden(int userid) {
        // Matches hide_type exactly 1; other hide levels and missing users give false.
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select * from im_user where user_id=? and hide_type=1",
                new String[] { String.valueOf(userid) });
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /*
     * 获取被设置为特殊隐藏等级的联系人
     */
    public void getSpecialUserList(HashMap<Integer, Integer> speStringCircles) {
        // Clears the caller's map, then fills it with every user whose hide_type is non-zero; NULL
        // hide types are left out.
        speStringCircles.clear();
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select user_id,hide_type from im_user where hide_type !=0",
                null);
        while (cursor.moveToNext()) {
            int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
            int hide_type = cursor.getInt(cursor.getColumnIndex("hide_type"));
            speStringCircles.put(user_id, hide_type);
        }
        cursor.close();
    }

    /*
     * 获取 Map<id,hideType>
     */
    public Map<Integer, Integer> getHideTypes() {
        // Reads column 1 as the id and column 2 as the hide type, keeping only entries whose
        // id_type is 0.
        Map<Integer, Integer> result = new HashMap<Integer, Integer>();
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select * from im_special_list_hidetype where id_type=0", null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(1);
            int hideType = cursor.getInt(2);
            result.put(id, hideType);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns ancestors nearest first. Trace for 12 under 3 under root: 12 yields parent 3, which
     * is added; 3 yields parent 0, which is not added but is still queried; 0 has no row and
     * returns empty, giving [3]. A parentid cycle would recurse without end.
     */
    public List<Integer> getParentDeptIds(int deptId) {

        List<Integer> result = new ArrayList<Integer>();
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db
                .rawQuery("select parentid from im_dept where deptid=?",
                        new String[] { String.valueOf(deptId) });
        if (cursor.moveToFirst()) {
            int parentId = cursor.getInt(0);
            if (parentId != 0) {
                result.add(parentId);
            }
            result.addAll(getParentDeptIds(parentId));
        }
        cursor.close();
        return result;
    }

    /**
     * Reads the is_show column, not hide_type, and returns 0 when the department does not exist.
     */
    public int getDeptHideType(int deptId) {
        SQLiteDatabase db = helper.getReadableDatabase(DB_PASSWORD);
        Cursor cursor = db.rawQuery("select is_show from im_dept where deptid=?",
                new String[] { String.valueOf(deptId) });
        int deptHideType = 0;
        if (cursor.moveToFirst()) {
            deptHideType = cursor.getInt(0);
        }
        cursor.close();
        return deptHideType;
    }

    /*
     * 清空通讯录
     */
    public void emptyContacts(int userId) {
        // Deletes all departments and memberships for every user; user rows, favorites and groups
        // stay in place.
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        database.execSQL("delete from im_dept");
        database.execSQL("delete from im_dept_user");
    }

    /*
     * 清空数据库
     */
    public void clearDB() {
        // Deletes six tables in order with no transaction, so an exception stops the remaining
        // deletes while earlier ones stay committed; the exception is only logged.
        try {
            DBLog.write_V39_Mesage("clearDB start");
            SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
            database.execSQL("delete from im_user");
            database.execSQL("delete from im_dept");
            database.execSQL("delete from im_dept_user");
            database.execSQL("delete from im_chat_content");
            database.execSQL("delete from im_chat_member");
            database.execSQL("delete from im_file");
            DBLog.write_V39_Mesage("clearDB end");
        } catch (Exception e) {
            DBLog.write_V39_Mesage("clearDB exception" + e.getMessage());
        }
    }

    /**
     * Removes the owner's own favorites; the ownerid 0 defaults are kept.
     */
    public void clearFavorite(int userId) {
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        database.execSQL("delete from im_favorite where ownerid=?",
                new Object[] { Integer.valueOf(userId) });
    }

    /**
     * Removes only the default favorites stored under ownerid 0.
     */
    public void clearDefaultFavorite() {
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        database.execSQL("delete from im_favorite where ownerid=0");
    }

    /**
     * Removes every favorite department stored for the given owner.
     */
    public void clearFavoriteDept(int userId) {
        SQLiteDatabase database = helper.getWritableDatabase(DB_PASSWORD);
        database.execSQL("delete from im_favorite_dept where ownerid=?",
                new Object[] { Integer.valueOf(userId) });
    }
}
