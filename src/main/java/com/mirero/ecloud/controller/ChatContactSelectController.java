/*
 * Drives a contact picker: it builds department trees from OrganizationDAO, tracks which users are
 * checked, and turns the final choice into a JSON result for the screen, a direct chat, or a
 * chat-group create or invite request. The selection state is a set of maps keyed by user id.
 * existContacts holds users who can't be picked, selectAllContacts holds every checked user, and
 * selectContacts, selectSearchContacts, allContacts and allSearchContacts link one user's rows in
 * the tree list and the search list so a check in one is mirrored in the other. initialization
 * must run first, because it fills existContacts and, for origin 2, binds CommunicationService.
 * Group creation runs on ChatGroupThread, which waits for the service callback and reports to
 * ChatGroupHandler; onDestroy removes the content observer and, for origin 2, the service binding.
 */
package com.mirero.ecloud.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.im.activity.GroupElement;
import com.mirero.ecloud.im.data.Contact;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.DeptInfo;
import com.mirero.ecloud.model.LoginInfo;
import com.mirero.ecloud.model.UserRank;
import com.mirero.ecloud.model.UserShortInfo;
import com.mirero.ecloud.model.UserWork;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.service.aidl.IGroupChatCallback;
import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.ChatContactSelectScreen;
import com.mirero.ecloud.utils.ContactSortUtils;
import com.mirero.ecloud.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatContactSelectController {

    private Context context;
    /**
     * List owned by the caller; initialization appends the root departments to it when it is
     * non-null.
     */
    private ArrayList<DeptElement> contactList;
    private LoginInfo loginInfo;
    private OrganizationDAO dao;
    private ChatDAO chatDAO;
    private ChatContactSelectScreen screen;
    private ProgressDialog progressDialog;
    private ChatGroupHandler chatGroupHandler;
    private ChatGroupThread chatGroupThread;
    private ICommunicationService iCommunicationService;
    private WxChatListener wxChatListener;
    /**
     * User id to the tree-list element that was checked from the normal list, so a removal made in
     * the search list can uncheck the matching tree row.
     */
    private HashMap<Integer, DeptElement> selectContacts;
    /**
     * User id to the element checked from the search-result list, so a removal made in the tree
     * can uncheck the matching search row.
     */
    private HashMap<Integer, DeptElement> selectSearchContacts;
    /**
     * Users who are already members or were passed in. They are never added to the selection,
     * can't be removed, and count toward maxSelect.
     */
    private HashMap<Integer, String> existContacts;
    /**
     * Every user this picker has checked, mapped to a display name. submitSelected reads it, and
     * getSelectContacts returns this map rather than selectContacts.
     */
    private HashMap<Integer, String> selectAllContacts;
    /**
     * User id to every tree element seen for that user. A user listed under several departments
     * has several elements, hence a set.
     */
    private HashMap<Integer, HashSet<DeptElement>> allContacts;
    /**
     * Replaced as a whole by SearchContacts.onPostExecute with that search's per-user element
     * sets.
     */
    private HashMap<Integer, HashSet<DeptElement>> allSearchContacts;
    /**
     * Starts at the configured group maximum; the constructor may raise it, never lower it.
     */
    private int maxSelect = ECloudApp.i().getConfigInfo().getGroupMaxMemberNum();
    /**
     * Supplied by the caller and read only by the origin 4 branch of submitSelected.
     */
    private HashSet<DeptElement> selectDeptElement;
    private ArrayList<DeptElement> recentGroups;
    private ArrayList<DeptElement> recentContacts;
    private ArrayList<DeptElement> initializeList;
    private String chatid;
    private QueryTask queryTask = null;
    private boolean bTaskCancelled = false;
    /**
     * The value set by initialization picks the branches used in both initialization and
     * submitSelected.
     */
    private int origin;
    private int chattype;
    /**
     * Kept so repeated hits on the limit update one toast instead of stacking new ones.
     */
    private Toast maxToast = null;

    /**
     * Called by the service, not on the UI thread. Only events whose id equals the current chatid
     * are passed to chatGroupThread, which wakes its wait.
     */
    private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub() {

        public void onGroupMemberEdit(int flag, String userid) throws RemoteException {
            if (userid.equals(chatid)) {
                chatGroupThread.notifyGroup(flag);
            }
        }

        public void onGroupCreated(int flag, String userid) throws RemoteException {
            if (userid.equals(chatid)) {
                chatGroupThread.notifyGroup(flag);
            }
        }
    };

    /**
     * iCommunicationService is assigned only in onServiceConnected, so calls made through it need
     * the binding started in initialization to have completed.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            try {
                iCommunicationService.unregisterGroupChat(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            iCommunicationService = ICommunicationService.Stub.asInterface(service);
            try {
                iCommunicationService.registerGroupChat(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The selection maps start empty; initialization has to be called before the controller is
     * used for selection.
     */
    public ChatContactSelectController(Context context, ArrayList<DeptElement> contactList, HashSet<DeptElement> selectDeptElement, ChatContactSelectScreen screen) {
        this.context = context;
        this.contactList = contactList;
        this.screen = screen;
        this.dao = OrganizationDAO.getInstance();
        this.chatDAO = ChatDAO.getInstance();
        this.loginInfo = ECloudApp.i().getLoginInfo();
        selectContacts = new HashMap<Integer, DeptElement>();
        selectSearchContacts = new HashMap<Integer, DeptElement>();
        existContacts = new HashMap<Integer, String>();
        selectAllContacts = new HashMap<Integer, String>();
        allContacts = new HashMap<Integer, HashSet<DeptElement>>();
        allSearchContacts = new HashMap<Integer, HashSet<DeptElement>>();
        this.selectDeptElement = selectDeptElement;
        // Takes the larger of the two limits. For example, config 200 and purview value 500 give
        // 500, while config 200 and purview value 0 keep 200.
        maxSelect = Math.max(loginInfo.getPurviewParam(1), maxSelect);
    }

    /**
     * Fills existContacts according to origin, then loads the top-level departments into
     * initializeList and the caller's contactList.
     */
    public void initialization(int origin, int chattype, String param) {
        this.chattype = chattype;
        this.origin = origin;
        // For origin 1, param is a JSON array of objects with "userid" and "username". A parse
        // error stops the loop, but the entries read before the bad one stay in existContacts.
        if (origin == 1) {
            if (!TextUtils.isEmpty(param)) {
                try {
                    JSONArray jsonArray = new JSONArray(param);
                    JSONObject jsonObject = null;
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        jsonObject = (JSONObject) jsonArray.get(i);
                        existContacts.put(jsonObject.getInt("userid"), jsonObject.getString("username"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (origin == 2) {
            // For origin 2, param is a chat id. The bind returns at once, and the interface
            // arrives later in onServiceConnected.
            Intent intent = new Intent(context, CommunicationService.class);
            context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            this.chatid = param;
            if (!TextUtils.isEmpty(chatid)) {
                // With chattype 0 the chat id is parsed as an employee id and that user's name is
                // looked up. Other chat types load all members of the stored chat.
                if (chattype == 0) {
                    String name = dao.getEmployeeName(Integer.valueOf(this.chatid));
                    existContacts.put(Integer.valueOf(this.chatid), name);
                } else {
                    ArrayList<ChatMemberModel> members = chatDAO.loadChatMember(this.chatid);
                    for (ChatMemberModel member : members) {
                        existContacts.put(member.getUserid(), member.getUsername());
                    }
                }
            }
            // The current user is always placed in existContacts for origin 2, so they count
            // toward the limit and can't be selected. Language 0 uses the plain name; otherwise
            // the English name is used, falling back to the user code when it is empty.
            if (ECloudApp.i().GetCurrnetLang() == 0) {
                existContacts.put(loginInfo.getUserid(), loginInfo.getUsername());
            } else {
                if (loginInfo.getUsername_en() != null && loginInfo.getUsername_en().length() > 0) {
                    existContacts.put(loginInfo.getUserid(), loginInfo.getUsername_en());
                } else {
                    existContacts.put(loginInfo.getUserid(), loginInfo.getUsercode());
                }
            }
        }
        initializeList = new ArrayList<DeptElement>();
        // Level 0 with no parent returns only departments, because getDeptElement adds employees
        // only when deptlevel is non-zero.
        ArrayList<DeptElement> list = getDeptElement(0, 0, null);
        initializeList.addAll(list);
        if (contactList != null) {
            contactList.addAll(initializeList);
        }
    }

    /**
     * Mirrors initialization: the observer registered by submitSelected is dropped, and for origin
     * 2 the callback is unregistered before unbinding.
     */
    public void onDestroy() {
        if (wxChatListener != null) {
            context.getContentResolver().unregisterContentObserver(wxChatListener);
        }
        if (origin == 2) {
            try {
                if (iCommunicationService != null) {
                    iCommunicationService.unregisterGroupChat(mCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            context.unbindService(mServiceConnection);
        }
    }

    public ArrayList<DeptElement> getRecentGroups() {
        return recentGroups;
    }

    public ArrayList<DeptElement> getRecentContacts() {
        return recentContacts;
    }

    public HashMap<Integer, String> getSelectContacts() {
        return selectAllContacts;
    }

    public ArrayList<DeptElement> getInitializeList() {
        return initializeList;
    }

    public HashMap<Integer, String> getExistContacts() {
        return existContacts;
    }

    /**
     * Counts existing plus selected users. For example, with maxSelect 50, 3 existing and 47
     * selected give 50 >= 50, so the toast shows and the method returns true. Only the single-user
     * path of selectAllChildElement calls it.
     */
    private boolean isMaxSelect() {
        if (selectAllContacts.size() + existContacts.size() >= maxSelect) {
            if (null == maxToast) {
                maxToast = Toast.makeText(context, String.format(context.getResources().getString(R.string.total_contacts_num), maxSelect), Toast.LENGTH_SHORT);
            } else {
                maxToast.setText(String.format(context.getResources().getString(R.string.total_contacts_num), maxSelect));
            }
            maxToast.show();
            return true;
        }
        return false;
    }

    /**
     * When deptlevel is non-zero, the parent's employees come first and then the sub-departments
     * of deptid. Each sub-department becomes a type 0 element at the same level and with the same
     * parent. The name used is the English name when the language isn't 0 and one exists,
     * otherwise the default name.
     */
    public ArrayList<DeptElement> getDeptElement(int deptid, int deptlevel, DeptElement parent) {
        ArrayList<DeptElement> list = new ArrayList<DeptElement>();
        if (deptlevel != 0) {
            list.addAll(dao.getEmployeesByDept(parent, deptlevel, existContacts));
        }
        ArrayList<DeptInfo> depts = dao.getDepts(deptid, loginInfo.getCompanyid());
        if (depts.size() > 0) {
            DeptElement element = null;
            int currentLang = ECloudApp.i().GetCurrnetLang();
            for (DeptInfo info : depts) {
                if (currentLang == 0) {
                    element = new DeptElement(info.getDeptid(), info.getDeptname(), 0, deptlevel, parent);
                } else {
                    if (info.getDeptname_en() != null && info.getDeptname_en().length() > 0) {
                        element = new DeptElement(info.getDeptid(), info.getDeptname_en(), 0, deptlevel, parent);
                    } else {
                        element = new DeptElement(info.getDeptid(), info.getDeptname(), 0, deptlevel, parent);
                    }
                }
                list.add(element);
            }
        }
        return list;
    }

    /**
     * The DAO receives existContacts along with the user id; the result is copied into a new list.
     */
    public ArrayList<DeptElement> getFavoriteContact(int userid) {
        ArrayList<DeptElement> list = new ArrayList<DeptElement>();
        ArrayList<DeptElement> elements = dao.getEmployeesByFavorite(userid, existContacts);
        list.addAll(elements);
        return list;
    }

    public ArrayList<DeptElement> getFavoriteDept(int userid) {
        ArrayList<DeptElement> list = new ArrayList<DeptElement>();
        list.addAll(dao.getFavoriteDept(userid));
        return list;
    }

    /**
     * Every frequent group gets the fixed id -3, level 1 and no parent, so the string id holding
     * the group id is what tells the groups apart.
     */
    public ArrayList<DeptElement> getFreqGroup(int userid) {
        ArrayList<DeptElement> list = new ArrayList<DeptElement>();
        ArrayList<GroupElement> elements = new ArrayList<GroupElement>();
        dao.loadFreqGroup(userid, elements);
        for (GroupElement elem : elements) {
            DeptElement element = new DeptElement(-3, elem.getTitle(), 0, 1, null);
            element.setStringid(elem.getGroupid());
            list.add(element);
        }
        return list;
    }

    /**
     * Members become type 1 (employee) elements at level 0 with no parent.
     */
    public ArrayList<DeptElement> getFreqGroupMember(String groupid) {
        ArrayList<DeptElement> list = new ArrayList<DeptElement>();
        ArrayList<ChatMemberModel> members = chatDAO.loadChatMember(groupid);
        for (ChatMemberModel model : members) {
            DeptElement element = new DeptElement(model.getUserid(), model.getUsername(), 1, 0, null);
            list.add(element);
        }
        return list;
    }

    /**
     * Same as getFreqGroup, but each element gets the fixed id -4.
     */
    public ArrayList<DeptElement> getFixGroup(int userid) {
        ArrayList<DeptElement> list = new ArrayList<DeptElement>();
        ArrayList<GroupElement> elements = new ArrayList<GroupElement>();
        dao.loadFixGroup(userid, elements);
        for (GroupElement elem : elements) {
            DeptElement element = new DeptElement(-4, elem.getTitle(), 0, 1, null);
            element.setStringid(elem.getGroupid());
            list.add(element);
        }
        return list;
    }

    /**
     * Stops at the first employee that isn't selected. mHasSelected ends up true whenever the list
     * holds any employee. For example, [dept, user 5 selected, user 7 not] gives (true, false); a
     * list with only departments gives (false, true).
     */
    public void checkStatus(ArrayList<DeptElement> elements) {
        boolean mAllSelected = true;
        boolean mHasSelected = false;
        for (DeptElement element : elements) {
            if (element.getElementType() == 1) {
                if (!selectAllContacts.containsKey(element.getId())) {
                    mHasSelected = true;
                    mAllSelected = false;
                    break;
                }
                mHasSelected = true;
            }
        }
        screen.setCheckAllButton(mHasSelected, mAllSelected);
    }

    /**
     * The limit here is the configured group maximum read straight from config, not maxSelect. For
     * example, with a maximum of 10, 8 already counted and three new users, the first two are
     * added, the count reaches 10, the screen is told about those two, and the check-all button is
     * left as it was.
     */
    public void checkAllNowElements(ArrayList<DeptElement> elements) {
        int curSize = selectAllContacts.size() + existContacts.size();
        int MaxMember = ECloudApp.i().getConfigInfo().getGroupMaxMemberNum();
        if (curSize >= MaxMember) {
            return;
        }
        ArrayList<DeptElement> addedElements = new ArrayList<DeptElement>();
        // check now and select user for add
        for (DeptElement deptElement : elements) {
            // get employee type
            if (deptElement.getElementType() == 1) {
                // Existing members and users already selected are skipped, so they neither count
                // again nor appear in addedElements.
                if (!existContacts.containsKey(deptElement.getId()) && !selectAllContacts.containsKey(deptElement.getId())) {
                    selectAllContacts.put(deptElement.getId(), deptElement.getTitle());
                    addedElements.add(deptElement);
                    curSize++;
                    if (curSize >= ECloudApp.i().getConfigInfo().getGroupMaxMemberNum()) {
                        screen.setContactSelected(addedElements, true);
                        return;
                    }
                }
            }
        }
        screen.setContactSelected(addedElements, true);
        screen.setCheckAllButton(true, true);
    }

    /**
     * Only selectAllContacts is updated here. Existing members keep their checked state, and the
     * check-all button is set to "some, not all".
     */
    public void removeAllNowElements(ArrayList<DeptElement> elements) {
        for (DeptElement deptElement : elements) {
            if (deptElement.getElementType() == 1) {
                if (!existContacts.containsKey(deptElement.getId())) {
                    selectAllContacts.remove(Integer.valueOf(deptElement.getId()));
                    screen.setContactSelected(deptElement, false);
                }
            }
        }
        screen.setCheckAllButton(true, false);
    }

    /**
     * Types 0, 3 and 5 are treated as containers whose child elements are selected; any other type
     * is handled as one user. The container branch applies no count limit. isMaxSelect is
     * consulted only for a single user.
     */
    public void selectAllChildElement(DeptElement element, boolean isSearchResult) {
        if (element.getElementType() == 0 || element.getElementType() == 3 || element.getElementType() == 5) {
            ArrayList<DeptElement> childElement = element.getChildElement();
            // Only department (type 0) children are loaded on demand, one level deeper, with this
            // element as parent. Types 3 and 5 must already have children.
            if (childElement == null) {
                if (element.getElementType() == 0) {
                    int elementLevel = element.getElementLevel() + 1;
                    childElement = getDeptElement(element.getId(), elementLevel, element);
                }
            }
            element.setChildElements(childElement);
            for (DeptElement deptElement : childElement) {
                // Children that are already checked are skipped, so they aren't mirrored again.
                // Every child, including sub-departments and existing members, is marked checked
                // afterwards. Members of sub-departments are not visited here.
                if (!deptElement.isChecked()) {
                    if (deptElement.getElementType() == 1) {
                        if (!existContacts.containsKey(deptElement.getId())) {
                            selectAllContacts.put(deptElement.getId(), deptElement.getTitle());
                            // A check made in the search list is mirrored to the same user's tree
                            // rows through allContacts.
                            if (isSearchResult) {
                                selectSearchContacts.put(deptElement.getId(), deptElement);
                                if (allContacts.containsKey(deptElement.getId())) {
                                    HashSet<DeptElement> screenElements = allContacts.get(deptElement.getId());
                                    for (DeptElement deElement : screenElements) {
                                        if (!deElement.isChecked()) {
                                            screen.setContactSelected(deElement, true);
                                        }
                                    }
                                }
                            } else {
                                // A check made in the tree records the element in allContacts, so
                                // a later search check can find it, then mirrors to search rows
                                // through allSearchContacts.
                                if (!allContacts.containsKey(deptElement.getId())) {
                                    HashSet<DeptElement> holder = new HashSet<DeptElement>();
                                    holder.add(deptElement);
                                    allContacts.put(deptElement.getId(), holder);
                                } else {
                                    HashSet<DeptElement> holder = allContacts.get(deptElement.getId());
                                    if (!holder.contains(deptElement)) {
                                        holder.add(deptElement);
                                    }
                                }
                                selectContacts.put(deptElement.getId(), deptElement);
                                if (allSearchContacts.containsKey(deptElement.getId())) {
                                    HashSet<DeptElement> searchElements = allSearchContacts.get(deptElement.getId());
                                    for (DeptElement soElement : searchElements) {
                                        if (!soElement.isChecked()) {
                                            screen.setSearchContactSelected(soElement, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                deptElement.setChecked(true);
            }
        } else {
            if (!existContacts.containsKey(element.getId())) {
                if (!isMaxSelect()) {
                    selectAllContacts.put(element.getId(), element.getTitle());
                    if (isSearchResult) {
                        selectSearchContacts.put(element.getId(), element);
                        if (allContacts.containsKey(element.getId())) {
                            HashSet<DeptElement> screenElements = allContacts.get(element.getId());
                            for (DeptElement deElement : screenElements) {
                                if (!deElement.isChecked()) {
                                    screen.setContactSelected(deElement, true);
                                }
                            }
                        }
                    } else {
                        selectContacts.put(element.getId(), element);
                        if (!allContacts.containsKey(element.getId())) {
                            HashSet<DeptElement> holder = new HashSet<DeptElement>();
                            holder.add(element);
                            allContacts.put(element.getId(), holder);
                        } else {
                            HashSet<DeptElement> holder = allContacts.get(element.getId());
                            if (!holder.contains(element)) {
                                holder.add(element);
                            }
                        }
                        if (allSearchContacts.containsKey(element.getId())) {
                            HashSet<DeptElement> searchElements = allSearchContacts.get(element.getId());
                            for (DeptElement soElement : searchElements) {
                                if (!soElement.isChecked()) {
                                    screen.setSearchContactSelected(soElement, true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike selection, removal recurses into sub-departments. A container whose children were
     * never loaded has nothing to remove.
     */
    public void removeAllChildElement(DeptElement element, boolean isSearchResult) {
        if (element.getElementType() == 0 || element.getElementType() == 3 || element.getElementType() == 5) {
            ArrayList<DeptElement> childElement = element.getChildElement();
            if (childElement == null) {
                return;
            }
            for (DeptElement deptElement : childElement) {
                if (deptElement.getElementType() == 0) {
                    removeAllChildElement(deptElement, isSearchResult);
                } else if (deptElement.getElementType() == 1) {
                    if (!existContacts.containsKey(deptElement.getId())) {
                        selectAllContacts.remove(Integer.valueOf(deptElement.getId()));
                        // The map for the list being edited is cleared, and the row remembered in
                        // the other list's map is unchecked on screen.
                        if (isSearchResult) {
                            selectSearchContacts.remove(Integer.valueOf(deptElement.getId()));
                            if (selectContacts.containsKey(deptElement.getId())) {
                                screen.setContactSelected(selectContacts.get(deptElement.getId()), false);
                            }
                        } else {
                            selectContacts.remove(Integer.valueOf(deptElement.getId()));
                            if (selectSearchContacts.containsKey(deptElement.getId())) {
                                screen.setSearchContactSelected(selectSearchContacts.get(deptElement.getId()), false);
                            }
                        }
                    }
                }
                deptElement.setChecked(false);
            }
        } else {
            // Existing members can't be removed, so the call returns without changing any state.
            if (existContacts.containsKey(element.getId())) {
                return;
            }
            selectAllContacts.remove(Integer.valueOf(element.getId()));
            if (isSearchResult) {
                selectSearchContacts.remove(Integer.valueOf(element.getId()));
                if (selectContacts.containsKey(element.getId())) {
                    screen.setContactSelected(selectContacts.get(element.getId()), false);
                }
            } else {
                selectContacts.remove(Integer.valueOf(element.getId()));
                if (selectSearchContacts.containsKey(element.getId())) {
                    screen.setSearchContactSelected(selectSearchContacts.get(element.getId()), false);
                }
            }
        }
    }

    /*
     * action == 1: members are the contacts chosen in the address book and
     * are invited into the chat chatId
     */
    public void submitSelected(int action, HashMap<Integer, String> members, String chatId) {

        // num is set to the selection size below and tested against zero and, for origin 4,
        // against the purview limit.
        int num = 0;

        if (action == 1) {

            // Action 1 starts an invite thread for the given members and then still continues to
            // the listener registration and the origin branches below.
            this.chatid = chatId;

            progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.invate_chatting), false, false);
            chatGroupHandler = new ChatGroupHandler(progressDialog, context, screen);

            // The invited members are merged into existContacts before the thread starts, so the
            // branches below treat them as already present.
            existContacts.putAll(members);

            chatGroupThread = new ChatGroupThread(0, members);
            chatGroupThread.start();
        }

        // Registered on every call, including calls that are rejected below. The previous
        // listener is unregistered first.
        if (wxChatListener != null) {
            context.getContentResolver().unregisterContentObserver(wxChatListener);
        }
        // WxChatListener reads the chatGroupHandler field when a change arrives, not the handler
        // passed to it here.
        wxChatListener = new WxChatListener(chatGroupHandler);

        // if we register a listener on a URI path xx/ then that listener will
        // also be called for all URIs under this path(eg. xx/aa, xx/ab etc..)
        context.getContentResolver().registerContentObserver(Contact.Contacts.Virtual_group_70, true, wxChatListener);

        num = selectAllContacts.size();
        if (num == 0) {
            Toast.makeText(context, context.getResources().getString(R.string.select_contact), Toast.LENGTH_SHORT).show();
        } else if ((origin == 2 || origin == 1) && selectAllContacts.size() + existContacts.size() > maxSelect) {
            Toast.makeText(context, String.format(context.getResources().getString(R.string.total_contacts_num), maxSelect), Toast.LENGTH_SHORT).show();
        } else {
            if (origin == 1) {
                // Produces a JSON array of {"userid", "username"} for selected users not in
                // existContacts, and hands the string to the screen.
                Iterator<Integer> iter = selectAllContacts.keySet().iterator();
                JSONArray array = new JSONArray();
                String jsonString = "";
                try {
                    while (iter.hasNext()) {
                        int key = iter.next();
                        if (!existContacts.containsKey(key)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userid", key);
                            jsonObject.put("username", selectAllContacts.get(key));
                            array.put(jsonObject);
                        }
                    }
                    jsonString = array.toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                screen.submitResult(jsonString);

            } else if (origin == 2) {// wxchat
                // A new chat (chattype -1) with exactly one selected user opens a direct chat
                // instead of a group. The current user's id is removed first in case it is in the
                // selection.
                if (this.chattype == -1 && num == 1) {
                    // 发起点对点聊天
                    selectAllContacts.remove(Integer.valueOf(loginInfo.getUserid()));
                    Iterator<Integer> iter = selectAllContacts.keySet().iterator();
                    if (iter.hasNext()) {
                        int key = iter.next();
                        String name = selectAllContacts.get(key);
                        screen.startChat(0, String.valueOf(key), name);
                    }
                } else if (this.chattype == -1 || this.chattype == 0) {
                    // 创建新的群聊
                    this.chatid = ConstantModel.getGroupId(loginInfo.getUserid()).trim();
                    progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.ready_chatting), false, false);

                    HashMap<Integer, String> chatMembers = new HashMap<Integer, String>();
                    for (Integer key : selectAllContacts.keySet()) {
                        chatMembers.put(key, selectAllContacts.get(key));
                    }
                    for (Integer key : existContacts.keySet()) {
                        chatMembers.put(key, existContacts.get(key));
                    }

                    // The id array follows HashMap iteration order. findChatGroupID receives the
                    // full set of members, selected and existing.
                    int[] mMemberIds = new int[chatMembers.size()];
                    int index = 0;
                    String mChatId = "";
                    for (int key : chatMembers.keySet()) {
                        mMemberIds[index] = key;
                        index++;
                    }
                    mChatId = chatDAO.findChatGroupID(mMemberIds);

                    // A non-empty id from the DAO means a chat with these members already exists:
                    // it is reopened and no thread is started.
                    if (!mChatId.equals("")) {
                        progressDialog.dismiss();
                        screen.startChat(1, mChatId, "");
                    } else {
                        chatGroupHandler = new ChatGroupHandler(progressDialog, context, screen);
                        chatGroupThread = new ChatGroupThread(0, chatMembers);
                        chatGroupThread.start();
                    }
                } else if (this.chattype == 1) {
                    // 向多人聊天邀请新成员
                    HashMap<Integer, String> newChatMembers = new HashMap<Integer, String>();
                    for (Integer key : selectAllContacts.keySet()) {
                        if (!existContacts.containsKey(key)) {
                            newChatMembers.put(key, selectAllContacts.get(key));
                        }
                    }
                    progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.invate_chatting), false, false);
                    chatGroupHandler = new ChatGroupHandler(progressDialog, context, screen);
                    chatGroupThread = new ChatGroupThread(1, newChatMembers);
                    chatGroupThread.start();
                }
            } else if (origin == 3) {
                // Same result format as origin 1: a JSON array of the new users' ids and names,
                // passed to submitResult.
                Iterator<Integer> iter = selectAllContacts.keySet().iterator();
                JSONArray array = new JSONArray();
                String jsonString = "";
                try {
                    while (iter.hasNext()) {
                        int key = iter.next();
                        if (!existContacts.containsKey(key)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userid", key);
                            jsonObject.put("username", selectAllContacts.get(key));
                            array.put(jsonObject);
                        }
                    }
                    jsonString = array.toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                screen.submitResult(jsonString);

            } else if (origin == 4) {
                // If both purviews are present, purview 8 overrides purview 7. If neither is
                // present, the limit stays 0 and any selection is rejected. For example, 7 with
                // value 100 and 8 with value 500 give 500.
                int selectLimit = 0;
                if (loginInfo.containsPurview(7)) {
                    selectLimit = loginInfo.getPurviewParam(7);
                }
                if (loginInfo.containsPurview(8)) {
                    selectLimit = loginInfo.getPurviewParam(8);
                }
                if (num > selectLimit) {
                    Toast.makeText(context, String.format("一呼万应最多只能选择%d位接收者", selectLimit), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Drops search selections whose user is also selected in the tree. The later loop
                // over search values then adds only users picked solely from search.
                Iterator<Integer> it = selectSearchContacts.keySet().iterator();
                while (it.hasNext()) {
                    int key = it.next();
                    if (selectContacts.containsKey(key)) {
                        it.remove();
                    }
                }

                HashSet<Integer> deptid = new HashSet<Integer>();
                HashSet<Integer> userid = new HashSet<Integer>();
                HashSet<Integer> adminuserid = new HashSet<Integer>();

                // Departments picked in the tree are sent as whole department ids. Employees, and
                // the children of type 3 and 5 elements, are sent as user ids.
                for (DeptElement element : selectDeptElement) {
                    if (element.getElementType() == 1) {
                        userid.add(element.getId());
                    } else if (element.getElementType() == 0) {
                        deptid.add(element.getId());
                    } else if (element.getElementType() == 3) {
                        ArrayList<DeptElement> childElement = element.getChildElement();
                        if (childElement != null)
                            for (DeptElement childElem : childElement) {
                                userid.add(childElem.getId());
                            }
                    } else if (element.getElementType() == 5) {
                        ArrayList<DeptElement> childElement = element.getChildElement();
                        if (childElement != null)
                            for (DeptElement childElem : childElement) {
                                userid.add(childElem.getId());
                            }
                    }
                }

                for (DeptElement element : selectSearchContacts.values()) {
                    if (element.getElementType() == 1) {
                        userid.add(element.getId());
                    }
                }

                // Selected users who have rank 5 are collected separately into the "rank" array.
                HashSet<Integer> adminuser = dao.getUserByRank(5);

                if (adminuser.size() > 0) {
                    for (Integer i : adminuser) {
                        if (selectAllContacts.containsKey(i)) {
                            adminuserid.add(i);
                        }
                    }
                }

                JSONArray deptArray = null;
                JSONArray userArray = null;
                JSONArray adminUserArray = null;
                JSONObject memberJson = null;
                JSONObject retJson = null;
                String controlString = "";
                // The output shape is {"count": n, "member": {"userid": [...], "deptid": [...],
                // "rank": [...]}}. count is the size of selectAllContacts, not the number of ids
                // listed.
                try {
                    memberJson = new JSONObject();
                    userArray = new JSONArray();
                    for (int id : userid) {
                        userArray.put(id);
                    }
                    memberJson.put("userid", userArray);
                    deptArray = new JSONArray();
                    for (int id : deptid) {
                        deptArray.put(id);
                    }
                    memberJson.put("deptid", deptArray);
                    adminUserArray = new JSONArray();
                    for (int id : adminuserid) {
                        adminUserArray.put(id);
                    }
                    memberJson.put("rank", adminUserArray);
                    retJson = new JSONObject();
                    retJson.put("count", selectAllContacts.size());
                    retJson.put("member", memberJson);
                    controlString = retJson.toString();

                    screen.submitResult(controlString);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels an unfinished earlier query, so only the latest text reaches the screen;
     * QueryTask.onPostExecute drops cancelled results. The thread pool executor keeps the search
     * from queueing behind other AsyncTasks.
     */
    public void searchUser(String text) {
        if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
            queryTask = null;
        }

        queryTask = new QueryTask();
        if (queryTask == null) {
            return;
        }
        queryTask.SetHandle(queryTask);
        queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
    }

    /**
     * Each non-empty argument loses its first character before the search. For example, "Xlee"
     * becomes "lee". The search runs on the thread pool and reports through onSearchResult.
     */
    public void searchUser(String name, String deptname, String telno) {
        SearchContacts searchContacts = new SearchContacts();
        if (!TextUtils.isEmpty(name)) {
            name = name.substring(1);
        }
        if (!TextUtils.isEmpty(deptname)) {
            deptname = deptname.substring(1);
        }
        if (!TextUtils.isEmpty(telno)) {
            telno = telno.substring(1);
        }
        searchContacts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name, deptname, telno);
    }

    public ArrayList<UserRank> getRank(int userid) {
        return dao.getRank(userid);
    }

    public ArrayList<UserWork> getWorks(int userid) {
        return dao.getWorks(userid);
    }

    /**
     * Tests only the first character against the CJK Unified Ideographs range U+4E00 to U+9FBB. An
     * empty string makes charAt(0) throw.
     */
    private static boolean isChinese(String text) {
        if (text.charAt(0) >= 0x4E00 && text.charAt(0) <= 0x9FBB) {
            return true;
        }
        return false;
    }

    /**
     * Accepts ASCII letters only; accented and full-width letters return false.
     */
    private static boolean isLetter(char text) {
        if (text >= 'a' && text <= 'z') {
            return true;
        }
        if (text >= 'A' && text <= 'Z') {
            return true;
        }
        return false;
    }

    /**
     * Cancels the running query but keeps the reference. A later searchUser call replaces it.
     */
    public void StopSearch() {
        if (queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
        }
    }

    /**
     * The handle argument isn't used; the call goes straight to the DAO, which fills list in
     * place.
     */
    private void searchUser(String searchText, ArrayList<DeptElement> list, int type, QueryTask handle) {
        dao.searchmember(type, searchText, list);
    }

    /**
     * SetHandle stores a reference to the task itself, and that reference is passed to each search
     * call.
     */
    private class QueryTask extends AsyncTask<String, Void, ArrayList<DeptElement>> {
        private QueryTask mQueryTask = null;

        public void SetHandle(QueryTask handle) {
            mQueryTask = handle;
        }

        @Override
        protected ArrayList<DeptElement> doInBackground(String... params) {
            String searchText = params[0];
            ArrayList<DeptElement> list = new ArrayList<DeptElement>();
            // The first character picks the DAO search type. A digit gives type 1. An ASCII letter
            // gives type 1 in language 0, otherwise type 4. A CJK character gives type 3. Any
            // other character returns an empty list.
            if (Character.isDigit(searchText.charAt(0))) {
                // search employees(telno)
                searchUser(searchText, list, 1, mQueryTask);
            } else if (ChatContactSelectController.isLetter(searchText.charAt(0))) {
                // search employees by latin letters
                if (ECloudApp.i().GetCurrnetLang() == 0) {
                    searchUser(searchText, list, 1, mQueryTask);
                } else {
                    searchUser(searchText, list, 4, mQueryTask);
                }
            } else if (ChatContactSelectController.isChinese(searchText)) {
                // search employees by chinese name
                searchUser(searchText, list, 3, mQueryTask);
            }
            if (searchText.length() > 0) {
                for (DeptElement element : list) {
                    element.setShowUserDept(true);
                }
            } else {
                for (DeptElement element : list) {
                    element.setShowUserDept(false);
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<DeptElement> list) {
            // A query cancelled by a newer searchUser or by StopSearch never reaches the screen.
            if (isCancelled()) {
                return;
            } else {
                screen.onQueryResult(list);
            }
        }
    }

    private class QueryContacts extends AsyncTask<String, Void, ArrayList<DeptElement>> {
        // 部门集合
        private HashMap<Integer, DeptInfo> detpMap = null;

        @Override
        protected ArrayList<DeptElement> doInBackground(String... params) {
            String text = params[0];
            ArrayList<DeptElement> list = new ArrayList<DeptElement>();
            // A digit searches by condition 1, an ASCII letter by condition 2, and CJK text by
            // condition 3. Only CJK text also searches departments and appends their trees after
            // the users.
            if (Character.isDigit(text.charAt(0))) {
                // search employees(telno)
                searchUser(1, text, list);
            } else if (ChatContactSelectController.isLetter(text.charAt(0))) {
                // search employees(usercode)
                searchUser(2, text, list);
            } else if (ChatContactSelectController.isChinese(text)) {
                detpMap = new HashMap<Integer, DeptInfo>();
                // search employees(username)
                searchUser(3, text, list);
                // search department(deptname)
                ArrayList<DeptInfo> groups = searchDept(text);
                for (DeptInfo info : groups) {
                    DeptElement element = createDeptElement(info, null);
                    list.add(element);
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<DeptElement> list) {
            screen.onQueryResult(list);
        }

        /**
         * After the DAO fills the list, each user gets the name of their department from the app's
         * department tree map as a remark, when that department is in the map. The list is then
         * sorted for display.
         */
        private void searchUser(int condition, String searchText, ArrayList<DeptElement> list) {
            dao.searchmember(condition, searchText, list);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                DeptElement deptElement = list.get(i);
                int deptId = dao.getDeptId(deptElement.getId());
                if (ECloudApp.i().getDeptTreeMap().containsKey(deptId)) {
                    deptElement.setElementRemark(ECloudApp.i().getDeptTreeMap().get(deptId).getDeptname());
                }
            }
            ContactSortUtils.sortContactForSearch(list);
        }

        /**
         * A root element has level 0, and each child has its parent's level plus 1.
         */
        private DeptElement createDeptElement(DeptInfo info, DeptElement parent) {
            int deptElemuentlevel = 0;
            if (parent != null) {
                deptElemuentlevel = deptElemuentlevel + parent.getElementLevel() + 1;
            }
            DeptElement deptElement = new DeptElement(info.getDeptid(), info.getDeptname(), 0, deptElemuentlevel, parent);
            ArrayList<DeptInfo> childrenGroup = info.getChildrenDept();
            if (childrenGroup != null) {
                ArrayList<DeptElement> lists = new ArrayList<DeptElement>();
                for (DeptInfo lowerInfo : childrenGroup) {
                    DeptElement lowerElement = createDeptElement(lowerInfo, deptElement);
                    lists.add(lowerElement);
                    lowerElement = createDeptElement(lowerInfo, lowerElement);
                }
                deptElement.setChildElements(lists);
            }
            return deptElement;
        }

        /**
         * Departments whose parentid is 0 are returned as roots. For any other department, the
         * chain up to its root is built through getParentDept, and that root is returned.
         */
        private ArrayList<DeptInfo> searchDept(String text) {
            ArrayList<DeptInfo> list = new ArrayList<DeptInfo>();
            if (!text.equals("")) {
                ArrayList<DeptInfo> groups = new ArrayList<DeptInfo>();
                dao.searchdept(text, loginInfo.getCompanyid(), groups);
                int size = groups.size();
                for (int i = 0; i < size; i++) {
                    DeptInfo info = groups.get(i);
                    detpMap.put(info.getDeptid(), info);
                    int parentid = info.getParentid();
                    if (parentid != 0) {
                        if (detpMap.containsKey(parentid)) {
                            ArrayList<DeptInfo> deptinfos = detpMap.get(parentid).getChildrenDept();
                            if (deptinfos == null) {
                                deptinfos = new ArrayList<DeptInfo>();
                            }
                            deptinfos.add(info);
                        } else {
                            DeptInfo deptinfo = getParentDept(info);
                            if (deptinfo != null) {
                                list.add(deptinfo);
                            }
                        }
                    } else {
                        list.add(info);
                    }
                }
            }
            return list;
        }

        /**
         * Climbs from info with dao.getDept. Each ancestor is cached in detpMap and given a
         * one-item child list holding the department below it. The climb stops at an ancestor
         * whose parentid is 0, which is returned. If an ancestor is already cached or can't be
         * found, the method returns null.
         */
        private DeptInfo getParentDept(DeptInfo info) {
            // 如果部门中已经存在此部门id,则把此部门添加进去
            if (detpMap.containsKey(info.getParentid())) {
                ArrayList<DeptInfo> deptinfos = detpMap.get(info.getParentid()).getChildrenDept();
                if (deptinfos == null) {
                    deptinfos = new ArrayList<DeptInfo>();
                }
                deptinfos.add(info);
                return null;
            } else {
                // 不存在则把此部门添加进去
                DeptInfo deptInfo = dao.getDept(info.getParentid());
                if (deptInfo == null) {
                    return null;
                }
                detpMap.put(deptInfo.getDeptid(), deptInfo);
                ArrayList<DeptInfo> list = new ArrayList<DeptInfo>();
                info.setParentDept(deptInfo);
                list.add(info);
                deptInfo.setChildrenDept(list);
                // 共有公司 没有父节点
                if (deptInfo.getParentid() == 0) {
                    return deptInfo;
                } else {
                    return getParentDept(deptInfo);
                }
            }
        }
    }

    /**
     * For each matching user, creates one element per department the user belongs to and groups
     * them under department elements. Each department is then climbed to its root, and roots with
     * the same id are merged, so each root appears once in the result.
     */
    private class SearchContacts extends AsyncTask<String, Void, ArrayList<DeptElement>> {

        /**
         * User id to all search elements for that user. onPostExecute publishes it on the UI
         * thread as allSearchContacts, so tree checks can mirror into search rows.
         */
        private HashMap<Integer, HashSet<DeptElement>> searchHolders = new HashMap<Integer, HashSet<DeptElement>>();

        @Override
        protected ArrayList<DeptElement> doInBackground(String... params) {
            String name = params[0];
            String deptname = params[1];
            String telno = params[2];
            ArrayList<UserShortInfo> userInfo = dao.searchContacts(name, deptname, telno);

            HashMap<Integer, DeptElement> deptMap = new HashMap<Integer, DeptElement>();

            // init search holders
            searchHolders.clear();
            int deptid;
            DeptInfo deptInfo;
            DeptElement deptElement;
            for (UserShortInfo userShortInfo : userInfo) {
                int[] deptids = dao.getUserDept(userShortInfo.getUserid());
                for (int i = 0; i < deptids.length; i++) {
                    deptid = deptids[i];
                    DeptElement element = new DeptElement(userShortInfo.getUserid(), userShortInfo.getUsername(), 1, 0, null);
                    element.setSex(userShortInfo.getSex());
                    if (!searchHolders.containsKey(userShortInfo.getUserid())) {
                        HashSet<DeptElement> holder = new HashSet<DeptElement>();
                        holder.add(element);
                        searchHolders.put(element.getId(), holder);
                    } else {
                        HashSet<DeptElement> holder = searchHolders.get(userShortInfo.getUserid());
                        holder.add(element);
                    }

                    // Existing members are shown but can't be checked. Users already selected in
                    // the tree start out checked.
                    if (existContacts.containsKey(element.getId())) {
                        element.setCheckEnable(false);
                    } else if (selectContacts.containsKey(element.getId())) {
                        element.setChecked(true);
                    }
                    // If the DAO has no record for a department, that user element is left out of
                    // the tree but stays in searchHolders.
                    if (!deptMap.containsKey(deptid)) {
                        deptInfo = dao.getDept(deptid);
                        if (deptInfo != null) {
                            deptElement = new DeptElement(deptid, deptInfo.getDeptname(), 0, 0, null);
                            ArrayList<DeptElement> list = new ArrayList<DeptElement>();
                            list.add(element);
                            deptElement.setChildElements(list);
                            element.setParentElement(deptElement);
                            deptMap.put(deptid, deptElement);
                        }
                    } else {
                        deptElement = deptMap.get(deptid);
                        element.setParentElement(deptElement);
                        deptElement.getChildElement().add(element);
                    }
                }
            }
            Collection<DeptElement> depts = deptMap.values();
            Iterator<DeptElement> it = depts.iterator();
            DeptElement dept;
            HashMap<Integer, DeptElement> rootMap = new HashMap<Integer, DeptElement>();
            // 对部门进行遍历 找父节点
            while (it.hasNext()) {
                dept = it.next();
                // A null root means the department or one of its ancestors couldn't be loaded, so
                // that branch is dropped from the result.
                DeptElement rootDeptElement = getParentDeptElement1(dept);
                if (rootDeptElement == null) {
                    continue;
                }
                // Child levels depend on the level that getParentDeptElement1 has just set on
                // dept.
                for (DeptElement containEle : dept.getChildElement()) {
                    containEle.setElementLevel(dept.getElementLevel() + 1);
                }

                // Two users under A/B and A/C produce two chains rooted at A. The second chain is
                // merged into the first, giving one A with children B and C.
                if (rootMap.containsKey(rootDeptElement.getId())) {
                    mergerRootDeptElement(rootMap.get(rootDeptElement.getId()), rootDeptElement);
                } else {
                    rootMap.put(rootDeptElement.getId(), rootDeptElement);
                }

            }
            depts = rootMap.values();
            it = depts.iterator();
            ArrayList<DeptElement> deptElementList = new ArrayList<DeptElement>();
            while (it.hasNext()) {
                deptElementList.add(it.next());
            }
            return deptElementList;
        }

        /**
         * Children matched by id are merged recursively. Unmatched children of twoRoot are
         * re-parented to oneRoot and appended. For example, merging A{C} into A{B} gives A{B, C},
         * and merging A{B{x}} into A{B{y}} gives A{B{y, x}}.
         */
        private void mergerRootDeptElement(DeptElement oneRoot, DeptElement twoRoot) {
            // 取得两个根节点的孩子
            ArrayList<DeptElement> incomingChildren = twoRoot.getChildElement();
            ArrayList<DeptElement> existingChildren = oneRoot.getChildElement();
            // 这里判断一下孩子，避免不可预测的情况发生
            if (incomingChildren == null || incomingChildren.size() == 0) {
                return;
            } else {
                // 开始合并两个孩子，以不失去保证层次关系为系原则合并根节点
                boolean sameFlag = false;
                for (DeptElement updeptElement : incomingChildren) {
                    sameFlag = false;
                    for (DeptElement downDeptElement : existingChildren) {
                        if (downDeptElement.getId() == updeptElement.getId()) {
                            sameFlag = true;
                            mergerRootDeptElement(downDeptElement, updeptElement);
                            break;
                        }
                    }
                    if (!sameFlag) {
                        updeptElement.setParentElement(oneRoot);
                        existingChildren.add(updeptElement);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<DeptElement> list) {
            allSearchContacts = searchHolders;
            screen.onSearchResult(list);
        }

        // 参数:当前部门元素
        private DeptElement getParentDeptElement(DeptElement element) {
            // 取得部门信息
            DeptInfo deptInfo = dao.getDept(element.getId());
            if (deptInfo == null) {
                return null;
            }
            if (deptInfo.getParentid() != 0) {
                DeptElement deptElement = getDeptElement(deptInfo.getParentid());
                // 如果此部门存在
                if (deptElement != null) {
                    ArrayList<DeptElement> list = new ArrayList<DeptElement>();
                    element.setElementLevel(deptElement.getElementLevel() + 1);
                    element.setParentElement(deptElement);
                    list.add(element);
                    deptElement.setChildElements(list);
                    deptElement = getParentDeptElement(deptElement);
                    return deptElement;
                } else {
                    return null;
                }
            } else {
                return element;
            }
        }

        /**
         * The recursive call comes before this element's level is set, so levels grow from the
         * root. For example, C under B under A (parentid 0) gives A level 0 and B level 1, with C
         * returned as level 2 under root A. If the climb above the parent fails, the parent itself
         * is returned as the root.
         */
        private DeptElement getParentDeptElement1(DeptElement element) {
            // 取得部门信息
            DeptInfo deptInfo = dao.getDept(element.getId());
            if (deptInfo == null) {
                return null;
            }
            if (deptInfo.getParentid() != 0) {
                DeptElement deptElement = getDeptElement(deptInfo.getParentid());
                // 如果此部门存在
                if (deptElement != null) {
                    DeptElement rootDeptElement = getParentDeptElement1(deptElement);
                    if (rootDeptElement != null) {
                        ArrayList<DeptElement> list = new ArrayList<DeptElement>();
                        element.setElementLevel(deptElement.getElementLevel() + 1);
                        element.setParentElement(deptElement);
                        list.add(element);
                        deptElement.setChildElements(list);
                        return rootDeptElement;
                    } else {
                        ArrayList<DeptElement> list = new ArrayList<DeptElement>();
                        element.setElementLevel(deptElement.getElementLevel() + 1);
                        element.setParentElement(deptElement);
                        list.add(element);
                        deptElement.setChildElements(list);
                        return deptElement;
                    }
                } else {
                    return null;
                }
            } else {
                // A department whose own parentid is 0 is its own root.
                return element;
            }
        }

        /**
         * Creates a new level 0 department element with no parent. Callers set the level and links
         * afterwards.
         */
        private DeptElement getDeptElement(int deptid) {
            DeptInfo deptInfo = dao.getDept(deptid);
            if (deptInfo != null) {
                return new DeptElement(deptInfo.getDeptid(), deptInfo.getDeptname(), 0, 0, null);
            }
            return null;
        }
    }

    /**
     * The handler passed to the constructor decides which thread onChange runs on.
     */
    private final class WxChatListener extends ContentObserver {

        private Handler handler;

        public WxChatListener(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        /**
         * Posts a message with what and arg1 both set to 70 to the current chatGroupHandler, which
         * leads to the handler's first error branch. If no handler exists yet, the change is
         * ignored.
         */
        public void onChange(boolean selfChange) {
            if (chatGroupHandler == null) {
                return;
            }
            Message message = chatGroupHandler.obtainMessage();
            message.what = 70;
            message.arg1 = 70;
            chatGroupHandler.sendMessage(message);
        }
    }

    private class ChatGroupThread extends Thread {

        /**
         * Selects the service call in run, and run copies it into message.what for the handler.
         */
        private int type;// 0:新建群聊,1:邀请群聊
        private HashMap<Integer, String> users;
        /**
         * Holds states delivered by notifyGroup. The monitor on this Vector connects the binder
         * thread and this thread.
         */
        private Vector<Integer> notifier = new Vector<Integer>();

        public ChatGroupThread(int type, HashMap<Integer, String> users) {
            this.type = type;
            this.users = users;
        }

        /**
         * Names are appended, each followed by "、", as long as StringUtil.count of the text so far
         * is below 39. The service then receives that text as the group name together with every
         * user id. chatid is read from the outer field when the thread runs.
         */
        public void run() {
            StringBuffer sb = new StringBuffer();
            int[] userids = new int[users.size()];
            int index = 0;
            for (int userid : users.keySet()) {
                userids[index++] = userid;
                if (StringUtil.count(sb.toString()) < 39) {
                    sb.append(users.get(userid));
                    sb.append("、");
                }
            }
            System.out.println("44添加人员测试======>>>chatid:" + chatid + " length:" + userids.length + "_userids " + userids[0] + " type:" + type);
            if (type == 0) {
                try {
                    iCommunicationService.createChatGroup(chatid, sb.toString(), userids);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    System.out.println("55添加人员测试======>>>chatid:" + chatid + " userids length:" + userids.length + "_userids " + userids[0]);
                    iCommunicationService.editChatGroupMember(chatid, 0, userids);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // 等待回调通知
            synchronized (notifier) {
                try {
                    if (notifier.isEmpty()) {
                        notifier.wait(35000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (notifier.isEmpty()) {
                    // 表示超时
                    Message message = chatGroupHandler.obtainMessage();
                    message.what = type;
                    message.arg1 = 1;
                    chatGroupHandler.sendMessage(message);
                } else {
                    int state = notifier.remove(0);
                    Message message = chatGroupHandler.obtainMessage();
                    message.what = type;
                    message.arg1 = state;
                    chatGroupHandler.sendMessage(message);
                }
            }
        }

        /**
         * Called from mCallback on a binder thread. Adding the state and notifying under the same
         * lock that run waits on makes the state visible when run wakes up.
         */
        public void notifyGroup(int state) {
            synchronized (notifier) {
                notifier.add(state);
                notifier.notify();
            }
        }
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * it. The outer submitSelected creates it before starting the worker thread.
     */
    class ChatGroupHandler extends Handler {

        private ProgressDialog progressDialog;
        private Context context;
        private ChatContactSelectScreen screen;

        public ChatGroupHandler(ProgressDialog progressDialog, Context context, ChatContactSelectScreen screen) {
            this.progressDialog = progressDialog;
            this.context = context;
            this.screen = screen;
        }

        @Override
        public void handleMessage(Message msg) {
            // The dialog from the request that created this handler is dismissed on every message,
            // whatever the outcome.
            progressDialog.dismiss();
            int type = msg.what;
            int state = msg.arg1;
            // State 0 opens the group chat using the outer chatid field, which holds the group id
            // set in submitSelected.
            if (state == 0) {
                // 表示成功
                if (screen != null) {
                    screen.startChat(1, chatid, "");
                }
            } else {
                // State 70 shows the same alert whether what is 0, 1 or 70. Other non-zero states
                // show a create-failure toast when what is 0 and an invite-failure toast when what
                // is 1. For example, an invite that times out arrives as what 1, arg1 1, and shows
                // the invite-failure toast.
                if ((type == 0 || type == 70) && state == 70) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.hint)).setMessage(context.getResources().getString(R.string.virtual_group_error_70));
                    builder.setNegativeButton(context.getResources().getString(R.string.ok), null);
                    builder.show();
                } else if (type == 0 && state != 70) {
                    Toast.makeText(context, context.getResources().getString(R.string.create_group_chat_fail), Toast.LENGTH_SHORT).show();
                } else if (type == 1 && state == 70) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.hint)).setMessage(context.getResources().getString(R.string.virtual_group_error_70));
                    builder.setNegativeButton(context.getResources().getString(R.string.ok), null);
                    builder.show();
                } else if (type == 1 && state != 70) {
                    Toast.makeText(context, context.getResources().getString(R.string.invate_contact_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
