/*
 * Shows a list of picture items in a swipeable pager so the user can select or deselect them and
 * then send them. initData reads the start position, the items and the starting total size from
 * the launching Intent. It also presets a RESULT_OK result. initView then builds the pager from
 * the items' file paths and wires the listeners. The current page position in index is shared by
 * the page listener, setOriginalText and onClick. Items whose selection flips are gathered in
 * changeData and returned under "changeData"; only a send adds the "type" extra.
 */
package com.mirero.ecloud.im.multimage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.OpenFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class PicturePreviewActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "PicturePreviewActivity";
    /**
     * Position of the shown page within listData. It starts from the "index" extra and is updated
     * by onPageSelected.
     */
    private int index;
    private List<PictureFolderItem> listData = new ArrayList<PictureFolderItem>();
    /**
     * Collects each item whose selected flag actually flipped on this screen. Both result Intents
     * carry it.
     */
    private List<PictureFolderItem> changeData = new ArrayList<PictureFolderItem>();
    private ViewPager pager;
    private ImagePagerAdapter adapter;

    private Button sendButton;
    private CheckBox originalCB;
    private CheckBox selectCB;
    private RelativeLayout headView;
    private RelativeLayout bottomView;
    /**
     * Running total of the selected images' sizes, shown as the text of originalCB. It starts from
     * the "imageSize" extra and is raised or lowered on each select toggle.
     */
    private long imageSize;
    /**
     * Tracks whether the header and bottom bars are showing. Each tap on a page that is not a
     * video flips it.
     */
    private boolean isShowTitle = true;

    public static final int SEND_IMGS = 1;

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
        // For example, index 2 of five items gives "(3/5)".
        setTopTitle(String.format("(%d/%d)", index + 1, listData.size()));

        headView = (RelativeLayout) findViewById(R.id.pic_preview_header);

        bottomView = (RelativeLayout) findViewById(R.id.pre_bottom_view);

        sendButton = (Button) findViewById(R.id.pic_send);

        originalCB = (CheckBox) findViewById(R.id.preview_select_original);

        selectCB = (CheckBox) findViewById(R.id.preview_select_check);

        pager = (ViewPager) findViewById(R.id.pic_view_pager);
        // The adapter gets only the paths, in listData order, so a pager position is also a
        // listData index.
        List<String> list = new ArrayList<String>();
        for (PictureFolderItem item : listData) {
            list.add(item.getFilePath());
        }
        adapter = new ImagePagerAdapter(this, list, pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(index);
        pager.setOnPageChangeListener(pageChangeListener);
        originalCB.setOnClickListener(this);
        selectCB.setOnClickListener(this);
        // Page taps also reach onClick. Any view whose id is not one of the three handled ids ends
        // up in the default branch.
        adapter.setPagerClickListener(this);
        sendButton.setOnClickListener(this);

        setOriginalText();
    }

    /**
     * 选中状态改变时重新设置文字
     */
    private void setOriginalText() {
        // Refreshes the size text, the select box and the send button for the current item. It
        // needs a non-empty listData with index in range, or get throws.
        PictureFolderItem pictureFolderItem = listData.get(index);
        originalCB.setText(MuiltImageUtil.formatImageSize(imageSize));
        selectCB.setChecked(pictureFolderItem.isSelected());
        // With 1 to 8 items selected, the send button shows the count. For example, 3 gives
        // "发送(3/MAX_SELECT)". With 0 selected the button is hidden.
        if (MuiltImageUtil.getSelectedCount(listData) > 0
                && MuiltImageUtil.getSelectedCount(listData) < 9) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText(String.format("发送(%d/%d)", MuiltImageUtil.getSelectedCount(listData), MuiltImageUtil.MAX_SELECT));
        } else {
            sendButton.setVisibility(View.INVISIBLE);
        }
        
        // At nine or more selected, the box is disabled on unselected items so no more can be
        // added. It stays enabled on a selected item so that item can be unchecked. The toast
        // shows on every refresh in this state, including page swipes.
        if (MuiltImageUtil.getSelectedCount(listData) >= 9) {
            selectCB.setEnabled(false);
            if(pictureFolderItem.isSelected()) {
                selectCB.setEnabled(true);
            }
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setText(String.format("发送(%d/%d)", MuiltImageUtil.getSelectedCount(listData), MuiltImageUtil.MAX_SELECT));
            Toast.makeText(this, "最多只能选择9张图片", Toast.LENGTH_SHORT)
            .show();
        } 
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // Missing extras fall back to 0 for index and imageSize.
        index = intent.getIntExtra("index", 0);
        listData = intent.getParcelableArrayListExtra("listData");
        imageSize = intent.getLongExtra("imageSize", 0);
        // A result is set at once, so leaving without sending still returns RESULT_OK with
        // changeData and no "type" extra. Only call() adds type SEND_IMGS.
        Intent intent2 = new Intent();
        intent2.putParcelableArrayListExtra("changeData", (ArrayList<? extends Parcelable>) changeData);
        setResult(RESULT_OK, intent2);
    }

    @Override
    protected void call() {
        // With nothing selected, sending is refused with a toast and the screen stays open.
        if (MuiltImageUtil.getSelectedCount(listData) == 0) {
            Toast.makeText(this, "请先选择图片再发送", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // The "type" extra is how the caller tells a send apart from a plain return, which carries
        // only "changeData".
        intent.putExtra("type",SEND_IMGS);
        intent.putParcelableArrayListExtra("changeData", (ArrayList<? extends Parcelable>) changeData);
        setResult(RESULT_OK, intent);
        finish();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // 选中图片的序号设为当前序号
            index = position;
            setTopTitle(String.format("(%d/%d)", index + 1, listData.size()));
            setOriginalText();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        //原图
        boolean isChecked = originalCB.isChecked();
        
        //选择
        boolean isSelected = selectCB.isChecked();
        switch (v.getId()) {
        case R.id.preview_select_check:
            PictureFolderItem pictureFolderItem = listData.get(index);
            boolean orginSelectd = pictureFolderItem.isSelected();
            // The item is recorded only when its flag really changed. Checking an item and then
            // unchecking it appends the same item twice.
            pictureFolderItem.setSelected(isSelected);
            if(orginSelectd != pictureFolderItem.isSelected()) {
                changeData.add(pictureFolderItem);
            }
            if (isSelected) {
                // For example, a 200 KB image raises imageSize by its computed size when checked
                // and lowers it by the same amount when unchecked.
                imageSize += MuiltImageUtil
                        .calculateImageSize(pictureFolderItem.getFilePath());
            } else {
                imageSize -= MuiltImageUtil
                        .calculateImageSize(pictureFolderItem.getFilePath());
            }
            setOriginalText();
            break;
        case R.id.preview_select_original:
            break;
        case R.id.pic_send:
            call();
            break;
        default:
            pictureFolderItem = listData.get(index);
            // A path ending in any suffix from the fileEndingVideo array opens in a video player
            // instead of toggling the bars.
            if (checkEndsWithInStringArray(pictureFolderItem.getFilePath(),
                    getResources().getStringArray(R.array.fileEndingVideo))) {
                Intent intent = OpenFiles.getVideoFileIntent(this, new File(pictureFolderItem.getFilePath()));
                startActivity(intent);
                return;
            }
            // For the header, RELATIVE_TO_SELF -1 to 0 slides it in from one view height above,
            // and 0 to -1 slides it out. The bottom bar uses +1, so it moves below instead, each
            // over 200 ms.
            TranslateAnimation showAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            showAnimation.setDuration(200);
            TranslateAnimation hiddenAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            hiddenAnimation.setDuration(200);
            TranslateAnimation showBottomAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            showBottomAnimation.setDuration(200);
            TranslateAnimation hiddenBottomAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            hiddenBottomAnimation.setDuration(200);

            if (isShowTitle) {
                
                isShowTitle = false;
                headView.startAnimation(hiddenAnimation);
                bottomView.startAnimation(hiddenBottomAnimation);
                // Visibility is set right after the animation starts. The bars drop out of layout
                // while the slide still plays.
                headView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
            } else {
                isShowTitle = true;
                headView.startAnimation(showAnimation);
                bottomView.startAnimation(showBottomAnimation);
                headView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndingImage) {
		// Plain suffix match, case-sensitive. An empty array returns false.
		for (String aEnd : fileEndingImage) {
			if (checkItsEnd.endsWith(aEnd)) {
				return true;
			}
		}
		return false;
	}

	@Override
    protected String getTAG() {
        return TAG;
    }

}
