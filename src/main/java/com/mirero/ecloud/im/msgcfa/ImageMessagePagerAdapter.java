package com.mirero.ecloud.im.msgcfa;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.mirero.ecloud.im.multimage.ImagePagerAdapter;

import java.util.List;

/**
 * 聊天图片预览的全屏分页: 与相册预览的分页相同(按路径显示图片, 视频显示首帧)
 */
public class ImageMessagePagerAdapter extends ImagePagerAdapter {

	public ImageMessagePagerAdapter(Context context, List<String> imagePaths, ViewPager pager) {
		super(context, imagePaths, pager);
	}
}
