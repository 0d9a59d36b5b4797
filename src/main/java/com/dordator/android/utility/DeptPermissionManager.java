package com.dordator.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.Logic.DeptScopeLogic;
import com.dordator.android.dbDao.ContactDao;
import com.dordator.android.model.response.RequestBaseResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Department scope of the logged-in user: which departments' people the user may see. It asks
 * the server (DeptScopeLogic) for the scope of the user's own department and keeps the answer,
 * in memory and in the preferences under "dept_scope" + user id, so it survives a restart.
 * The answer is {error, msg, deptid, scope: [dept ids]}; as long as no scope is known (no answer
 * yet, nothing kept), nothing is hidden.
 */
public class DeptPermissionManager {

    private static final String TAG = "DeptPermissionManager";
    private static final String SP_DEPT_SCOPE = "dept_scope";

    private final Context context;
    private String deptScope;
    /** The dept ids of deptScope; null while no scope is known. */
    private Set<Integer> scopeIds;

    public DeptPermissionManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        setDeptScope(getSP().getString(SP_DEPT_SCOPE + LoginInfo.getCurrentUserID(this.context), null));
    }

    /**
     * Requests the scope of the current user's department. The answer replaces the kept scope;
     * on an error the kept one stays.
     */
    public void requestDeptScope() {
        final int userID = LoginInfo.getCurrentUserID(context);
        int deptID = new ContactDao(context).getUserDept(String.valueOf(userID));
        new DeptScopeLogic() {
            @Override
            public void updateUIBySucess(String result) {
                setDeptScope(result);
                getSP().edit().putString(SP_DEPT_SCOPE + userID, result).commit();
                Log.log(TAG, "requestDeptScope...ok");
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                Log.log(TAG, "requestDeptScope...error " + (result != null ? result.msg : ""));
            }
        }.getDeptScope(String.valueOf(deptID));
    }

    /**
     * Whether the people of department deptID may be shown.
     */
    public synchronized boolean canShowDeptPerson(int deptID) {
        return scopeIds == null || scopeIds.contains(deptID);
    }

    /**
     * The departments of depts that lie in the scope, in their order, as a new list.
     */
    public synchronized List<Dept> filterDeptList(List<Dept> depts) {
        ArrayList<Dept> shown = new ArrayList<Dept>();
        if (depts == null) {
            return shown;
        }
        for (Dept dept : depts) {
            if (scopeIds == null || scopeIds.contains(dept.id)) {
                shown.add(dept);
            }
        }
        return shown;
    }

    private synchronized void setDeptScope(String scope) {
        deptScope = scope;
        scopeIds = parseScope(scope);
    }

    private static Set<Integer> parseScope(String scope) {
        if (scope == null || scope.length() == 0) {
            return null;
        }
        try {
            JSONArray ids = new JSONObject(scope).optJSONArray("scope");
            if (ids == null) {
                return null;
            }
            Set<Integer> set = new HashSet<Integer>();
            for (int i = 0; i < ids.length(); i++) {
                set.add(ids.getInt(i));
            }
            return set;
        } catch (JSONException e) {
            Log.log(TAG, "parseScope..." + e.getMessage());
            return null;
        }
    }

    private SharedPreferences getSP() {
        return context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
    }
}
