/*
 * Lists the current user's service accounts and opens a chat screen for the one tapped. onCreate
 * sets the layout, gets the DAO singleton, and builds the list view with an adapter over listData.
 * It then starts a background load, whose result replaces listData's contents on the UI thread
 * before the adapter is notified. Item taps look up listData by position, so they rely on that
 * list matching the rows the adapter shows.
 */
package com.mirero.ecloud.ec.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.ec.activity.adapter.ServiceCodeAdapter;
import com.mirero.ecloud.ec.model.Platform;
import com.mirero.ecloud.store.PlatFormDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业服务号
 *
 */
public class ServiceCodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    public static final String TAG = "ServiceCodeActivity";


    /**
     * 数据库操作访问对象
     */
    private PlatFormDao platformDAO;

    private ListView serviceListView;

    private ServiceCodeAdapter adapter;

    private List<Platform> listData = new ArrayList<Platform>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_code);
        // The DAO must be assigned before loadData runs, because the background task reads it.
        platformDAO = PlatFormDao.getInstance();
        initView();
        loadData();
    }

    private void initView() {
        initHeader();
        setTopTitle(R.string.org_header_name);
        hiddenFunctionButton();
        serviceListView = (ListView) findViewById(R.id.service_listview);
        serviceListView.setOnItemClickListener(this);
        // The adapter is created before loadData starts, so it already exists when onPostExecute
        // notifies it.
        adapter = new ServiceCodeAdapter(this, listData, serviceListView);
        serviceListView.setAdapter(adapter);
    }

    private void loadData() {
        AsyncTask<Void, Void, List<Platform>> asyncTask = new AsyncTask<Void, Void, List<Platform>>() {
            @Override
            protected List<Platform> doInBackground(Void... params) {
                // Runs off the UI thread and queries with the userid field inherited from
                // BaseActivity.
                return platformDAO.getServivceCode(userid);
            }

            @Override
            protected void onPostExecute(List<Platform> result) {
                // listData is cleared and refilled rather than reassigned because it is the object
                // handed to the adapter's constructor. Notifying afterwards makes the list redraw
                // with the new rows.
                listData.clear();
                listData.addAll(result);
                adapter.notifyDataSetChanged();
            }
        };
        // Using THREAD_POOL_EXECUTOR keeps this load from waiting behind other tasks queued on
        // AsyncTask's default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes listData directly, which holds because the adapter was built over
        // this list.
        Platform platform = listData.get(position);
        Intent intent = new Intent(this, PlatformChatActivity.class);
        // These four extra keys are the same ones ServiceCodeInfo reads in its initView.
        intent.putExtra("pid", platform.getPid());
        intent.putExtra("subject", platform.getTitle());
        intent.putExtra("desc", platform.getDesc());
        intent.putExtra("imagePath", platform.getImgpath());
        startActivity(intent);
    }
}
