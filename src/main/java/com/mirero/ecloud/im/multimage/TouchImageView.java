package com.mirero.ecloud.im.multimage;

import android.content.Context;
import android.util.AttributeSet;

import com.mirero.ecloud.component.PinchImageView;

/**
 * 预览大图的图片视图: 可双指缩放、拖动、双击放大/还原
 */
public class TouchImageView extends PinchImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
