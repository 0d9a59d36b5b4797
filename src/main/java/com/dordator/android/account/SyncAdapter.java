/*
 * Runs the account's sync by copying remote calendars into the device calendar. onPerformSync
 * builds a CaldavController for the stored current user. syncCalendar then discovers the user
 * principal, the calendar home set and its calendars. For each calendar it creates a local
 * calendar if one is missing, inserts or updates events by comparing eTags, and deletes local
 * events whose sync id is no longer present remotely. Fields shared between onPerformSync and the
 * background task hold this state, and failures are counted in the SyncResult the framework
 * supplies.
 */
package com.dordator.android.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.LogManager.CommonLogManager;
import com.dordator.android.R;
import com.dordator.android.calendar.CalendarManager;
import com.dordator.android.calendar.caldav.CaldavController;
import com.dordator.android.calendar.caldav.model.CalendarEvent;
import com.dordator.android.calendar.caldav.model.DavCalendar;
import com.dordator.android.dbDao.LoginDao;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.auth.AuthenticationException;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "SyncAdapter";
    /**
     * These four fields are overwritten on every run; eventList holds only the calendar processed
     * last.
     */
    List<DavCalendar> calendarList;
    List<CalendarEvent> eventList;
    URI userPrincipleUri;
    URI homeSetUri;
    /**
     * Set in onPerformSync; syncCalendar depends on it having been assigned first.
     */
    CaldavController testAuth;
    /**
     * Read once from the system property caldav.url, with a built-in default when the property is
     * not set.
     */
    public static final String url = System.getProperty("caldav.url", "https://calendar.example");
    Context context;
    Account account;
    SyncResult syncResult;

    /**
     * Appended to the user name before encryptByMD5 to form the second credential.
     */
    String pwdPadding = "PWD_PADDING_PLACEHOLDER";

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        Log.log(TAG, "SyncAdapter Constructor...");
        CommonLogManager.getInstance().logInfo(TAG,"SyncAdapter构造方法");
    }


    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        this.account = account;
        this.syncResult = syncResult;
        Log.log(TAG, "正在同步...");
        CommonLogManager.getInstance().logInfo(TAG,"onPerformSync");
        try {
            LoginInfo info = new LoginDao(context).getCurrentUser();
            String token = info.token;
            // The second credential is "MOA-" followed by the upper-cased encryptByMD5 output of
            // the user name plus pwdPadding.
            String encUserName = "MOA-"+ Utils.encryptByMD5(info.userName+pwdPadding).toUpperCase();
            testAuth = new CaldavController(
                    info.userName, encUserName,
                    url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        //设置当前线程的ContextClassLoader后再检查
        Thread.currentThread().setContextClassLoader(context.getClassLoader());
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader != null) {
            syncCalendar();
        } else {
            Log.log(TAG,"classLoader == null");
            CommonLogManager.getInstance().logInfo(TAG,"onPerformSync...classLoader == null");
        }
    }

    /**
     * Starts an AsyncTask and blocks on get() until doInBackground finishes, so onPerformSync does
     * not return before the remote pass ends. onPostExecute is posted to the main thread and may
     * run after get() returns. An interrupt restores the thread's interrupt flag, and an execution
     * failure is only printed.
     */
    @SuppressLint("StaticFieldLeak")
    public void syncCalendar() {
        try {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.log(TAG, "开始同步...");
                CommonLogManager.getInstance().logInfo(TAG,"开始同步");
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // Discovery must follow this order, because each lookup takes the URI found by
                    // the previous one.
                    userPrincipleUri = testAuth.getUserPrincipal();
                    homeSetUri = testAuth.getCalendarHomes(userPrincipleUri);
                    calendarList = testAuth.getCalendarsFromSet(homeSetUri);

                    AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
                    // The first account of the type owns every calendar and event created or
                    // updated below.
                    Account[] myaccounts = accountManager.getAccountsByType(context.getResources().getString(R.string.sync_account_type));
                    for (DavCalendar calendar : calendarList) {
                        Log.log(TAG, "calendar info : " + calendar.toString());
                        CommonLogManager.getInstance().logInfo(TAG,"日历信息 : " + calendar.toString());
                        long calendarId = calendar.getCalendarId(context);
                        // -1 is the not-found result, and only that value leads to creating the
                        // calendar; an existing calendar is left unchanged.
                        if (calendarId == -1) {
                            CommonLogManager.getInstance().logInfo(TAG,"日历不存在，创建日历");
                            calendar.createCalendar(context, myaccounts[0]);
                        } else {
                            CommonLogManager.getInstance().logInfo(TAG,"日历已存在，不做任何操作");
                        }
                        eventList = testAuth.getCalendarEvents(calendar.uri);
                        // The listing from getCalendarEvents is passed into getEvents, and only
                        // getEvents' result drives the comparison below.
                        List<CalendarEvent> list = testAuth.getEvents(calendar.uri, eventList);
                        List<String> remoteEventList = new ArrayList<>();

                        CommonLogManager.getInstance().logInfo(TAG,"检查事件是否需要新建或更新");
                        for (CalendarEvent event : list) {
                            String tag = event.getLocalEventTag(context);
                            // A null local tag means no local copy, so the event is inserted. A
                            // tag different from the remote eTag means the local copy is stale, so
                            // it is updated. An equal tag leaves the event unchanged.
                            if (tag == null) {
                                event.insertEvent(context, myaccounts[0]);
                                Log.log(TAG, "新增本地日程..." + event.uri + ", tag = " + event.eTag + ", summary = " + event.summary);
                                CommonLogManager.getInstance().logInfo(TAG,"新增本地日程..." + event.uri + ", tag = " + event.eTag + ", summary = " + event.summary);
                            } else if (!tag.equals(event.eTag)) {
                                event.updateEvent(context, myaccounts[0]);
                                Log.log(TAG, "更新本地日程..." + event.uri + ", tag = " + event.eTag + ", summary = " + event.summary);
                                CommonLogManager.getInstance().logInfo(TAG,"更新本地日程..." + event.uri + ", tag = " + event.eTag + ", summary = " + event.summary);
                            } else {
                                Log.log(TAG, "已有本地日程..." + event.uri + ", tag = " + event.eTag + ", summary = " + event.summary);
                            }
                            // Every remote uri is recorded whichever branch ran, so
                            // checkLocalEvents keeps inserted, updated and unchanged events alike.
                            remoteEventList.add(event.uri.toString());
                        }
                        CommonLogManager.getInstance().logInfo(TAG,"检查本地有没有需要删除的事件");
                        checkLocalEvents(remoteEventList, calendar.uri.toString());
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    if (syncResult != null) syncResult.stats.numParseExceptions++;
                } catch (IOException e) {
                    e.printStackTrace();
                    if (syncResult != null) syncResult.stats.numIoExceptions++;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    if (syncResult != null) syncResult.stats.numParseExceptions++;
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                    if (syncResult != null) syncResult.stats.numAuthExceptions++;
                }
                // The result is always null, and onPostExecute does not depend on it.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                Log.log(TAG, "同步结束...");
                CommonLogManager.getInstance().logInfo(TAG,"同步结束...");
                saveLastSyncTime();
            }
        }.execute().get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void saveLastSyncTime() {
    }

    /**
     * Deletes each local event of the calendar whose sync id is not in remoteEventList, comparing
     * exact strings against event.uri.toString() values. Example: local ids {a, b, c} and remote
     * {a, c} delete only b. contains is a linear scan, so the cost grows with local count times
     * remote count.
     */
    private void checkLocalEvents(List<String> remoteEventList, String calUri) {
        CalendarManager calendarManager = new CalendarManager();
        List<String> syncIdList = calendarManager.getAllCalendarSyncID(context,calUri);
        for (String id : syncIdList) {
            if (!remoteEventList.contains(id)) {
                int rows = calendarManager.deleteEventBySyncId(context, id);
                Log.log(TAG, "删除本地日程..." + id + ", rows = " + rows);
                CommonLogManager.getInstance().logInfo(TAG,"删除本地日程..." + id + ", rows = " + rows);
            }
        }
    }
}
