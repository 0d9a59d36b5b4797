/*
 * Drives an organization screen: it binds to CommunicationService, turns OrganizationDAO data into
 * DeptElement lists for the department tree, favorites and groups, runs member searches off the UI
 * thread, and edits favorites from a context dialog. initialize must run first, because it stores
 * the company id and starts the bind. Only after the asynchronous connection does
 * iCommunicationService exist and do both callbacks get registered. A favorite edit first changes
 * the local store and then asks the service to roam the change. A worker thread then waits up to
 * 15 seconds for the result that the service callback hands it, and a Handler closes the progress
 * dialog; destroy unregisters and unbinds.
 */
package com.mirero.ecloud.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.GroupElement;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.RoamDataEditCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IUserStatusCallback;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.OrganizationScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class IMOrganizationController {

    /**
     * Reassigned from OrganizationDAO.getInstance() in several methods, so every DAO call goes
     * through the singleton.
     */
    private OrganizationDAO dao;
    private OrganizationScreen screen;
    /**
     * Set only by initialize, so it is 0 until then; getDeptElement and searchDept pass it to the
     * DAO to limit departments to one company.
     */
    private int companyid;
    /**
     * Holds the most recent search so that a new search or StopSearch can cancel it while it is
     * still running.
     */
    private QueryTask queryTask = null;
    private boolean bTaskCancelled = false;
    /**
     * Null until onServiceConnected runs, which happens asynchronously after initialize binds the
     * service.
     */
    private ICommunicationService iCommunicationService;
    private Context context;
    /**
     * A new thread is created for each confirmed dialog action, and roamDataEditCallback forwards
     * the service result to whichever thread is current.
     */
    private RoamDataEditThread roamDataEditThread;
    private RoamDataEditHandler roamDataEditHandler;
    /**
     * Shown without a cancel option while a roam edit is pending; only RoamDataEditHandler
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Passes the status map from the service unchanged to the screen.
     */
    private IUserStatusCallback.Stub mCallback = new IUserStatusCallback.Stub() {
        @Override
        public void onUserStatusChange(Map userStatus) throws RemoteException {
            screen.notifyUserStatus(userStatus);
        }
    };
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                iCommunicationService.unregisterUserStatus(mCallback);
                iCommunicationService.unregisterRoamDataEdit(roamDataEditCallback.callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder as an ICommunicationService. Both callbacks are then
            // registered so that status changes and roam edit results reach this controller.
            iCommunicationService = ICommunicationService.Stub
                    .asInterface(service);
            try {
                iCommunicationService.registerUserStatus(mCallback);
                iCommunicationService.registerRoamDataEdit(roamDataEditCallback.callback);

            } catch (RemoteException e) {
                // There is nothing special we need to do if the service has
				// crashed.
                e.printStackTrace();
            }
        }
    };

    /**
     * Does not bind the service; initialize has to be called before anything that needs the
     * service or the company id.
     */
    public IMOrganizationController(Context context, OrganizationScreen screen) {
        this.screen = screen;
        this.context = context;
        dao = OrganizationDAO.getInstance();
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. The connection is reported later
     * through mServiceConnection, not during this call.
     */
    public void initialize(int companyid) {
        this.companyid = companyid;
        Intent intent = new Intent(context, CommunicationService.class);
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The callbacks are unregistered before unbinding, while the binder is still usable; before
     * the service has connected there is nothing to unregister.
     */
    public void destroy() {
        try {
            if (iCommunicationService != null) {
                iCommunicationService.unregisterUserStatus(mCallback);
                iCommunicationService.unregisterRoamDataEdit(roamDataEditCallback.callback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Must follow initialize, because unbindService rejects a connection that was never bound.
        context.unbindService(mServiceConnection);
    }

    /**
     * Builds one level of the tree. When elementRemark is nonzero, the employees of deptElement
     * come first, followed by the child departments of myDeptId in this company. elementRemark is
     * passed both to getEmployeesByDept and as the fourth constructor argument of each child, and
     * deptElement becomes each child's parent.
     */
    public ArrayList<DeptElement> getDeptElement(int myDeptId, int elementRemark, DeptElement deptElement) {
        dao = OrganizationDAO.getInstance();
        ArrayList<DeptElement> allDepts = new ArrayList<DeptElement>();
        if (elementRemark != 0) {
            List<DeptElement> employees = dao.getEmployeesByDept(deptElement, elementRemark);
            allDepts.addAll(employees);
        }

        ArrayList<DeptInfo> deptInfos = dao.getDepts(myDeptId, companyid);

        DeptElement childDept;
        if (deptInfos.size() > 0) {
            // With language 0 the native name is used. With any other language the English name is
            // used when present; for example, with language 1 and an empty English name,
            // getDeptname() is still shown.
            int lang = ECloudApp.i().GetCurrnetLang();
            for (DeptInfo info : deptInfos) {
                if (lang == 0) {
                    childDept = new DeptElement(info.getDeptid(), info.getDeptname(), 0, elementRemark, deptElement);
                } else {
                    if (info.getDeptname_en() == null || info.getDeptname_en().length() <= 0) {
                        childDept = new DeptElement(info.getDeptid(), info.getDeptname(), 0, elementRemark, deptElement);
                    } else {
                        childDept = new DeptElement(info.getDeptid(), info.getDeptname_en(), 0, elementRemark, deptElement);
                    }
                }
                // The element remark is filled with the department's phone number.
                childDept.setElementRemark(info.getDeptphone());
                allDepts.add(childDept);
            }
        }
        return allDepts;
    }

    /**
     * 获取常用联系人
     *
     * @param userId
     */
    public ArrayList<DeptElement> getFavoriteContact(int userId) {
        // The DAO list is copied into a new ArrayList so that callers get the concrete type.
        ArrayList<DeptElement> favorites = new ArrayList<DeptElement>();

        OrganizationDAO dao = OrganizationDAO.getInstance();
        List<DeptElement> employees = dao.getEmployeesByFavorite(userId, null);
        favorites.addAll(employees);


        return favorites;
    }

    /**
     * 获取常用部门
     *
     * @param userId
     */
    public ArrayList<DeptElement> getFavoriteDept(int userId) {
        ArrayList<DeptElement> favorites = new ArrayList<DeptElement>();

        OrganizationDAO dao = OrganizationDAO.getInstance();
        List<DeptElement> dept = dao.getFavoriteDept(userId);
        favorites.addAll(dept);

        return favorites;
    }

    /**
     * 获取临时讨论组
     */
    public ArrayList<DeptElement> getFreqGroup(int userId) {
        // Each group becomes a DeptElement with id -3 and no parent. Group ids are strings, so the
        // real id goes into setStringid; showContextDialog relies on the -3 id to allow a menu on
        // these entries.
        ArrayList<DeptElement> freqgroups = new ArrayList<DeptElement>();

        ArrayList<GroupElement> myfreqgroups = new ArrayList<GroupElement>();

        dao.loadFreqGroup(userId, myfreqgroups);

        for (GroupElement myfreqgroup : myfreqgroups) {
            DeptElement element = new DeptElement(-3, myfreqgroup.getTitle(), 0, 1, null);
            element.setStringid(myfreqgroup.getGroupid());
            freqgroups.add(element);
        }

        return freqgroups;
    }

    /**
     * 获取群组
     */
    public ArrayList<DeptElement> getFixGroup(int userId) {
        // Same conversion as getFreqGroup but with id -4; showContextDialog opens no menu for that
        // id.
        ArrayList<DeptElement> freqgroups = new ArrayList<DeptElement>();

        ArrayList<GroupElement> myfreqgroups = new ArrayList<GroupElement>();

        dao.loadFixGroup(userId, myfreqgroups);

        for (GroupElement myfreqgroup : myfreqgroups) {
            DeptElement element = new DeptElement(-4, myfreqgroup.getTitle(), 0, 1, null);
            element.setStringid(myfreqgroup.getGroupid());
            freqgroups.add(element);
        }

        return freqgroups;
    }

    /**
     * Opens ChatActivity with chattype 0 and the user id as a string chat id. screen.getUiScreen()
     * must return an Activity because of the cast.
     */
    public void sendMessage(String displayName, int userId) {
        Activity activity = (Activity) screen.getUiScreen();
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("subject", displayName);
        intent.putExtra("chatid", String.valueOf(userId));
        intent.putExtra("chattype", 0);
        activity.startActivity(intent);
    }

    /**
     * Any unfinished earlier search is cancelled so that stale results are not delivered after
     * newer ones. THREAD_POOL_EXECUTOR runs tasks in parallel rather than one after another, so a
     * cancelled task may still be running while the new one starts.
     */
    public void search(String key) {
        if (queryTask != null) {
            if (queryTask.getStatus() != QueryTask.Status.FINISHED) {
                queryTask.cancel(true);
                queryTask = null;
            }
        }
        queryTask = new QueryTask();
        if (queryTask == null) {
            return;
        }
        // Gives the task a reference to itself, which it passes on to searchUser.
        queryTask.SetHandle(queryTask);
        queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
    }

    /**
     * Searches members on a background thread and delivers the list to the screen on the UI thread
     * unless the task was cancelled.
     */
    private class QueryTask extends AsyncTask<String, Void, ArrayList<DeptElement>> {
        private QueryTask mQueryTask = null;

        public void SetHandle(QueryTask handle) {
            mQueryTask = handle;
        }

        @Override
        protected ArrayList<DeptElement> doInBackground(String... params) {
            // key.charAt(0) throws on an empty string, so callers must pass a non-empty key.
            String key = params[0];
            ArrayList<DeptElement> queryResult = new ArrayList<DeptElement>();

            // The first character picks the DAO flag. For example, "123" or "zhang" use flag 1, a
            // first character inside isChinese's range uses flag 3, and a key such as "#x" runs no
            // search and returns an empty list.
            if (Character.isDigit(key.charAt(0))) {
                searchUser(key, queryResult, 1, mQueryTask);
            } else if (isLetter(key.charAt(0))) {
                searchUser(key, queryResult, 1, mQueryTask);
            } else if (isChinese(key)) {
                searchUser(key, queryResult, 3, mQueryTask);
            }
            // Results from a non-empty key are marked to show each user's department.
            if (key.length() > 0) {
                for (DeptElement deptElement : queryResult) {
                    deptElement.setShowUserDept(true);
                }
            } else {
                for (DeptElement deptElement : queryResult) {
                    deptElement.setShowUserDept(false);
                }
            }
            return queryResult;
        }

        @Override
        protected void onPostExecute(ArrayList<DeptElement> result) {
            // A cancelled task's result is discarded so that only the latest search reaches the
            // screen.
            if (isCancelled()) {
                return;
            }
            screen.onQueryResult(result);
        }
    }

    /**
     * Tests only the first character against an inclusive range, and throws on an empty string.
     */
    public static boolean isChinese(String key) {
        char c = key.charAt(0);
        return (c >= 0x4E00 && c <= 0x9FBB);
    }

    /**
     * searchmember fills result in place; flag comes from the first-character test in
     * doInBackground.
     */
    private void searchUser(String key, ArrayList<DeptElement> result, int flag, QueryTask handle) {
        dao = OrganizationDAO.getInstance();
        dao.searchmember(flag, key, result);
    }

    /**
     * Builds a department tree for a keyword. The first step collects, for each match, its
     * ancestor chain root-first followed by the match itself, checking for cancellation between
     * matches. The second step turns that flat list into nested DeptElements.
     */
    private void searchDept(String key, ArrayList<DeptElement> queryResult, QueryTask handle) {
        DeptElement element;
        // 第一步 找出所有满足条件的
        DeptInfo dept;
        ArrayList<DeptInfo> deptInfos = new ArrayList<DeptInfo>();
        if (!key.equals("")) {
            ArrayList<DeptInfo> results = new ArrayList<DeptInfo>();
            dao.searchdept(key, companyid, results);

            for (int i = 0, size = results.size(); i < size; i++) {
                if (handle.isCancelled()) {
                    return;
                }
                dept = results.get(i);
                if (dept.getParentid() != 0) {
                    ArrayList<DeptInfo> parentDepts = new ArrayList<DeptInfo>();
                    // getParentDept appends ancestors root-first, so adding dept afterwards keeps
                    // each ancestor ahead of its descendants. For example, for a match C whose
                    // parent is B and whose grandparent is A, the list becomes [A, B, C].
                    getParentDept(dept.getParentid(), parentDepts);
                    parentDepts.add(dept);
                    deptInfos.addAll(parentDepts);
                } else {
                    deptInfos.add(dept);
                }

            }
        }

        // 去掉重复出现部门的干扰 第二步 升序排队 1 先加入的是父部门 再加入的是子部门
        HashSet<Integer> indexs = new HashSet<Integer>();

        while (true && !handle.isCancelled()) {
            if (deptInfos.size() > 0) {
                // Because ancestors precede descendants, the first remaining entry is treated as a
                // top-level element at level 0 with no parent. getChildDept then removes its
                // descendants from deptInfos.
                dept = deptInfos.get(0);
                deptInfos.remove(dept);
                indexs.add(dept.getDeptid());
                element = new DeptElement(dept.getDeptid(), dept.getDeptname(), 0, 0, null);
                element.setElementRemark(dept.getDeptphone());
                queryResult.add(element);
                getChildDept(element, deptInfos, queryResult, indexs, 1);
            } else {
                System.out.println("");
                break;
            }
        }

    }

    /**
     * Pulls from searchArray every direct child of pdept, recursing into each child at level
     * elementlevel + 1, and removes consumed or already-placed entries. Children are appended to
     * queryResult in depth-first order, and a parent with children gets them attached and is
     * marked folded.
     */
    private void getChildDept(DeptElement pdept, ArrayList<DeptInfo> searchArray, ArrayList<DeptElement> queryResult, HashSet<Integer> indexs, int elementlevel) {
        DeptInfo dept;
        DeptElement element;
        ArrayList<DeptElement> cDepts = new ArrayList<DeptElement>();
        int loop = 0;
        while (searchArray.size() != 0) {
            // 检索是否有当前部门的子部门 并递归处理
            if (loop < searchArray.size()) {
            } else {
                break;
            }
            dept = searchArray.get(loop);
            // An id that is already placed is removed wherever it is found; loop stays the same
            // because the next entry moves into this index.
            if (indexs.contains(dept.getDeptid())) {
                searchArray.remove(dept);
                continue;
            }
            if (dept.getParentid() == pdept.getId()) {
                searchArray.remove(dept);
                indexs.add(dept.getDeptid());
                element = new DeptElement(dept.getDeptid(), dept.getDeptname(), 0, elementlevel, pdept);
                element.setElementRemark(dept.getDeptphone());
                cDepts.add(element);
                queryResult.add(element);
                getChildDept(element, searchArray, queryResult, indexs, elementlevel + 1);
            } else {
                // Only entries that are not children of pdept advance the index, so entries
                // belonging elsewhere stay for other parents.
                loop++;
            }
        }
        if (cDepts.size() > 0) {
            pdept.setChildElements(cDepts);
            pdept.setFold(true);
        }
    }

    /**
     * Recurses up through parent ids before appending, so the list ends up root-first. For
     * example, for B whose parent is A (A's parent id is 0), the result is [A, B]. The climb stops
     * at parent id 0 or at an id the DAO does not find.
     */
    private void getParentDept(int deptid, ArrayList<DeptInfo> deptInfos) {
        DeptInfo parent = dao.getDept(deptid);
        if (parent != null) {
            if (parent.getParentid() != 0) {
                getParentDept(parent.getParentid(), deptInfos);
            }
            deptInfos.add(parent);
        }
    }

    /**
     * Cancels without clearing queryTask; the cancelled task then never calls
     * screen.onQueryResult.
     */
    public void StopSearch() {
        if (queryTask != null) {
            if (queryTask.getStatus() != QueryTask.Status.FINISHED) {
                queryTask.cancel(true);
            }
        }
    }

    public void showContextDialog(final DeptElement deptElement) {

        // No menu opens for ids of 0 or below other than -3, such as fixed groups (-4), or for
        // positive-id type-0 elements at level 0.
        if (deptElement.getId() <= 0 && deptElement.getId() != -3) {
            return;
        } else if (deptElement.getId() > 0 && deptElement.getElementType() == 0 && deptElement.getElementLevel() == 0) {
            return;
        }
        // Only type 1, handled through the contact favorite calls, and type 0, handled through the
        // department or group calls, get a menu.
        if (deptElement.getElementType() != 1 && deptElement.getElementType() != 0) {
            return;
        }
        View layout = View.inflate(context, R.layout.im_dialog_list, null);
        final Dialog dialog = new Dialog(context, R.style.white_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();
        TextView title = (TextView) layout.findViewById(R.id.dialog_title);
        title.setText(deptElement.getTitle());
        ListView list = (ListView) layout.findViewById(R.id.dialog_content_listview);
        // The adapter gets exactly one item, whose label reflects the favorite state at the time
        // the dialog opens.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
        if (deptElement.getElementType() == 1) {
            if (OrganizationDAO.getInstance().isFavorite(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId()) == true) {
                adapter.add(context.getResources().getString(R.string.cancel_add_contant_person));
            } else {
                adapter.add(context.getResources().getString(R.string.add_contant_person));
            }
        } else {
            if (deptElement.getId() == -3) {
                adapter.add(context.getResources().getString(R.string.remove_from_contant_group));
            } else {
                if (OrganizationDAO.getInstance().isFavoriteDept(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId()) == true) {
                    adapter.add(context.getResources().getString(R.string.cancel_add_contant_dept));
                } else {
                    adapter.add(context.getResources().getString(R.string.add_contant_dept));
                }
            }
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The favorite state is checked again at click time, so the action matches the
                // store even if it changed while the dialog was open.
                if (position == 0) {
                    // The thread is created before the service call but started later. A result
                    // that arrives in between is queued, because the callback forwards to any
                    // thread that is not TERMINATED, and run() finds it before waiting.
                    roamDataEditThread = new RoamDataEditThread(0, 0);

                    if (deptElement.getElementType() == 1) {
                        if (OrganizationDAO.getInstance().isFavorite(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId()) == true) {
                            OrganizationDAO.getInstance().removeFavorite(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());
                            screen.removeFreqContact(deptElement);

                            final int[] operaids = new int[1];
                            operaids[0] = deptElement.getId();
                            try {
                                // The first RoamDataEdit argument is 1 in the contact branch and 2
                                // in the department branch; the second is 2 on removal and 1 on
                                // addition.
                                iCommunicationService.RoamDataEdit(1, 2, operaids);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                        } else {
                            OrganizationDAO.getInstance().add2Favorite(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());

                            final int[] operaids = new int[1];
                            operaids[0] = deptElement.getId();
                            try {
                                iCommunicationService.RoamDataEdit(1, 1, operaids);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        if (OrganizationDAO.getInstance().isFavoriteDept(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId()) == true) {
                            OrganizationDAO.getInstance().deleteFavoriteDept(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());
                            screen.removeFreqDept(deptElement);

                            final int[] operaids = new int[1];
                            operaids[0] = deptElement.getId();
                            try {
                                iCommunicationService.RoamDataEdit(2, 2, operaids);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String idGGroup = "";
                            // A non-empty string id that maps to a common group index for this
                            // user marks the element as a common group.
                            if (deptElement.getStringid() != null && deptElement.getStringid().length() > 0) {
                                idGGroup = OrganizationDAO.getInstance().getCGroupIndexID(deptElement.getStringid(), ECloudApp.i().getLoginInfo().getUserid());
                            } else {
                                idGGroup = "";
                            }
                            if (!"".equals(idGGroup)) {
                                String mlocalid = OrganizationDAO.getInstance().getCGroupIndexID(deptElement.getStringid(), ECloudApp.i().getLoginInfo().getUserid());

                                // Common groups are removed locally only; the return skips the
                                // roam request, the progress dialog and the thread.
                                OrganizationDAO.getInstance().deleteGGroup(mlocalid);
                                screen.removeCommonGroup(deptElement);
                                Toast.makeText(context, context.getResources().getString(R.string.cancel_common_groups_tip), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                                return;
                            }

                            OrganizationDAO.getInstance().add2FavoriteDept(ECloudApp.i().getLoginInfo().getUserid(), deptElement.getId());
                            final int[] operaids = new int[1];
                            operaids[0] = deptElement.getId();
                            try {
                                iCommunicationService.RoamDataEdit(2, 1, operaids);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // The last two arguments make the dialog determinate and not cancelable, so it
                    // stays until the handler dismisses it.
                    progressDialog = ProgressDialog.show(context, null,
                            context.getResources().getString(R.string.roam_data_editing), false, false);
                    // The handler must exist before start(), because run() calls
                    // roamDataEditHandler. Created here on the UI thread, it delivers messages on
                    // that thread's Looper.
                    roamDataEditHandler = new RoamDataEditHandler(progressDialog, screen, context);
                    roamDataEditThread.start();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Waits for one roam edit result and reports it to roamDataEditHandler as msg.what.
     */
    private class RoamDataEditThread extends Thread {

        /**
         * Serves both as the queue of results and as the monitor that run() waits on and
         * notifyRoam signals.
         */
        private Vector<Integer> notifier = new Vector<Integer>();
        private int operatype;
        private int memberid;

        public RoamDataEditThread(int operatype, int memberid) {
            this.operatype = operatype;
            this.memberid = memberid;
        }

        public void run() {
            synchronized (notifier) {

                try {
                    // A result may already be queued before the thread runs, so waiting happens
                    // only on an empty queue; otherwise the earlier notify would be lost.
                    if (notifier.isEmpty()) {
                        notifier.wait(15000L);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message msg = roamDataEditHandler.obtainMessage();

                // no result within the timeout counts as failure
                if (notifier.isEmpty()) {
                    msg.what = 1;
                } else {
                    // Only the first queued result is reported; the thread then ends.
                    msg.what = notifier.remove(0);
                }
                roamDataEditHandler.sendMessage(msg);
            }
        }

        /**
         * The result is added and notify is called under the same lock, so the waiting thread
         * wakes up with the value already in the queue.
         */
        public void notifyRoam(final int result) {
            synchronized (notifier) {
                notifier.add(result);
                notifier.notify();
            }

        }
    }

    static class RoamDataEditHandler extends Handler {
        private ProgressDialog progressDialog;
        private OrganizationScreen screen;
        private Context context;

        public RoamDataEditHandler(ProgressDialog progressDialog,
                                   OrganizationScreen screen, Context context) {
            this.progressDialog = progressDialog;
            this.screen = screen;
            this.context = context;
        }

        /**
         * Dismisses the progress dialog for every message, whether it came from a timeout or from
         * a service result.
         */
        public void handleMessage(Message msg) {
            int arg1 = msg.arg1;
            progressDialog.dismiss();
            int what = msg.what;
        }
    }

    /**
     * Accepts ASCII letters only; accented or other non-ASCII letters return false.
     */
    private static boolean isLetter(char c) {
        boolean ret = false;
        if (c >= 'a' && c <= 'z') {
            ret = true;
        } else if (c >= 'A' && c <= 'Z') {
            ret = true;
        }
        return ret;
    }

    /**
     * Instance field initializers run before the constructor body, and onServiceConnected runs
     * only after initialize binds. As a result, this field is already set when its callback is
     * registered or unregistered.
     */
    private RoamDataEditCallback roamDataEditCallback = new RoamDataEditCallback() {
        @Override
        public void onEdited(int result) {
            // Results are forwarded until the waiting thread has finished. A result that arrives
            // after the timeout has already produced a message is dropped.
            if (roamDataEditThread != null && roamDataEditThread.getState() != Thread.State.TERMINATED)
                roamDataEditThread.notifyRoam(result);

        }
    };

}
