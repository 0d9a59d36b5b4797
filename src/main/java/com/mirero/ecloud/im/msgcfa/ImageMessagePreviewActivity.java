/*
 * Shows a list of pictures received through the launching intent as swipeable pages in a
 * ViewPager, with a header title giving the current position. onCreate reads the intent extras
 * into index and listData, then builds the views and pager from them. Page changes update index
 * and the title. Taps on the page content slide the header and bottom bars out of view or back in.
 * Items whose selected flag is flipped are recorded in changeData, which is attached to the
 * activity result.
 */
package com.mirero.ecloud.im.msgcfa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.multimage.PictureFolderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 图片预览编辑页面
 */
public class ImageMessagePreviewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 发送图片
     */
    public static final int SEND_IMGS = 1;

    private static final String TAG = "PicturePreviewActivity";
    private ViewPager pager;
    private ImageMessagePagerAdapter adapter;
    private TextView textV;
    private Button sendButton;
    private CheckBox originalCB;
    private RelativeLayout headView, bottomView;
    private CheckBox selectCB;

    /**
     * Zero-based position of the page on screen; it starts from the "index" extra and
     * onPageSelected keeps it in step with the pager.
     */
    private int index;
    private long imageSize;
    private List<PictureFolderItem> listData = new ArrayList<>();
    /**
     * Collects each item whose selected state changes here; it can hold the same item more than
     * once if it is toggled repeatedly.
     */
    private List<PictureFolderItem> changeData = new ArrayList<PictureFolderItem>();

    /**
     * Tracks whether the header and bottom bars are showing; the else branch of onClick flips it
     * on each tap.
     */
    private boolean isShowTitle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_preview);
        // initData must run first, because initView reads index and listData to build the title
        // and the pager.
        initData();
        initView();
    }

    private void initView() {
        initHeader();
        hiddenFunctionButton();
        // Formats the one-based position, e.g. index 0 of 5 items gives "(1/5)".
        setTopTitle(String.format("(%d/%d)", index + 1, listData.size()));

        headView = (RelativeLayout) findViewById(R.id.pic_preview_header);
        bottomView = (RelativeLayout) findViewById(R.id.pre_bottom_view);
        sendButton = (Button) findViewById(R.id.pic_send);
        originalCB = (CheckBox) findViewById(R.id.preview_select_original);
        selectCB = (CheckBox) findViewById(R.id.preview_select_check);
        textV = (TextView) findViewById(R.id.select_text);
        pager = (ViewPager) findViewById(R.id.pic_view_pager);

        // The adapter is given only the file paths, in the same order as listData, so pager
        // positions match listData indexes.
        List<String> list = new ArrayList<String>();
        for (PictureFolderItem item : listData) {
            list.add(item.getFilePath());
        }
        adapter = new ImageMessagePagerAdapter(this, list, pager);

        pager.setAdapter(adapter);
        pager.setCurrentItem(index);

        //当图片滑动时，改变图片显示的数量。
        pager.setOnPageChangeListener(pageChangeListener);

        originalCB.setOnClickListener(this);
        selectCB.setOnClickListener(this);
        adapter.setPagerClickListener(this);
        sendButton.setOnClickListener(this);
        sendButton.setVisibility(View.GONE);
        selectCB.setVisibility(View.GONE);
        textV.setVisibility(View.GONE);

    }

    private void initData() {
        Intent intent = getIntent();
        index = intent.getIntExtra("index", 0);
        listData = intent.getParcelableArrayListExtra("listData");
        imageSize = intent.getLongExtra("imageSize", 0);
        // RESULT_OK is set once, up front, so the caller gets the changeData extra however the
        // screen is closed.
        Intent resultIntent = new Intent();
        resultIntent.putParcelableArrayListExtra("changeData", (ArrayList) changeData);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void call() {
        Toast.makeText(ImageMessagePreviewActivity.this, R.string.please_select_picture, Toast.LENGTH_SHORT).show();
    }

    /**
     * 选图片的事件处理
     */
    @Override
    public void onClick(View v) {
        // Both checkbox states are read before dispatching on the view id; only the select-check
        // branch uses them.
        boolean isSelected = originalCB.isChecked();
        boolean isChecked = selectCB.isChecked();
        int id = v.getId();
        // Writes the checkbox state to the current item and logs it in changeData only when the
        // flag actually changed.
        if (id == R.id.preview_select_check) {
            PictureFolderItem item = listData.get(index);
            boolean wasSelected = item.isSelected();
            item.setSelected(isChecked);
            if (wasSelected != item.isSelected()) {
                changeData.add(item);
            }
            setOriginalText();
        } else if (id == R.id.preview_select_original) {
            // nothing to do
        } else if (id == R.id.pic_send) {
            call();
        } else {
            // Handles any other click, such as page taps routed from the adapter. The four
            // animations each run for 200 ms and move the bars by one of their own heights: the
            // header goes between -1 (above) and 0, and the bottom bar between 1 (below) and 0.
            TranslateAnimation animShowHeader = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animShowHeader.setDuration(200);
            TranslateAnimation animCloseHeader = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
            animCloseHeader.setDuration(200);

            TranslateAnimation animShowBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            animShowBottom.setDuration(200);
            TranslateAnimation animCloseBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
            animCloseBottom.setDuration(200);
            if (isShowTitle) {
                isShowTitle = false;
                headView.startAnimation(animCloseHeader);
                bottomView.startAnimation(animCloseBottom);
                // Visibility is set right after the animation starts, so the bar's final state
                // does not depend on the animation finishing.
                headView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            } else {
                isShowTitle = true;
                headView.startAnimation(animShowHeader);
                bottomView.startAnimation(animShowBottom);
                headView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setOriginalText() {
    }

    /**
     * 切换页面时更新标题中的序号。
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps index current, so onClick updates the item on screen, then refreshes the
            // "(n/total)" title.
            index = position;
            setTopTitle(String.format("(%d/%d)", index + 1, listData.size()));
            setOriginalText();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


}
