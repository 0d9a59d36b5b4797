/*
 * Shows the chat records that match a search keyword, both passed in through the intent extras
 * "models" and "key". onCreate hides the window title, sets the layout, then initView binds the
 * views, registers the back button and calls initData. initData fills both titles and the list
 * adapter. Tapping a row opens ChatActivity with that record's subject, chatid, chattype and
 * content.
 */
package com.mirero.ecloud.im.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.model.ChatModel;

import java.util.ArrayList;

/**
 * 查询结果列表界面
 */

public class SearchResultListActivity extends BaseActivity implements
        View.OnClickListener {

    private final String TAG = "SearchResultListActivity";
    // 返回按钮
    private Button btn_back;
    // 头标题
    private TextView top_title_tv;
    // 头标题下一行的文字标题
    private TextView textView_title;
    //显示查询结果的列表
    private ListView lv_search_list;

    //用于存放显示数据的 数据集
    private ArrayList<ChatModel> models = null;
    //适配器
    private SearchListAdapter adapter;
    //关键字
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature has to be requested before setContentView, because Android rejects
        // feature requests once the content is set.
        setContentView(R.layout.activity_search_result_list);
        initView();
    }


    /****************************************
     * method: init View
     ****************************************/
    private void initView() {
        // The views are looked up before initListener and initData run, since both of those use
        // these fields.
        btn_back = (Button) this.findViewById(R.id.btn_back);
        top_title_tv = (TextView) this.findViewById(R.id.top_title_tv);
        textView_title = (TextView) this.findViewById(R.id.textView_title);
        lv_search_list = (ListView) this.findViewById(R.id.lv_search_list);
        initListener();
        initData();
    }

    /****************************************
     * method: init Listener
     ****************************************/
    private void initListener() {
        btn_back.setOnClickListener(this);
    }


    /****************************************
     * method: init Data
     ****************************************/
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // If the intent or its extras are missing, models stays null and the block below
                // is skipped, so the list and titles stay empty.
                models = (ArrayList<ChatModel>) bundle.getSerializable("models");
                key = bundle.getString("key");
            }
        }
        if (models != null) {
            // The header shows the subject of the first matching record.
            top_title_tv.setText(models.get(0).getSubject());
            // For example, 3 records and key "abc" give "共3条与abc相关的记录".
            textView_title.setText("共" + models.size() + "条与" + key + "相关的记录");
            adapter = new SearchListAdapter(this, models, key);
            lv_search_list.setAdapter(adapter);
            lv_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The position indexes models directly, because the adapter was built on the
                    // same list.
                    ChatModel model = models.get(position);
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    intent.putExtra("subject", model.getSubject());
                    intent.putExtra("chatid", model.getChatid());
                    intent.putExtra("chattype", model.getChattype());
                    intent.putExtra("content", model.getContent());
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * 各个view 点击事件接口
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Closing the activity returns to the previous screen.
                finish();
                break;
            default:
                break;
        }

    }


    /**
     * Hands the TAG constant to BaseActivity through its getTAG hook.
     */
    @Override
    protected String getTAG() {
        return TAG;
    }

}
