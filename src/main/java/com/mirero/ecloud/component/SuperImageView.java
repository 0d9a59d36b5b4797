/*
 * Full-size image view whose two constructors pass straight to PinchImageView and add nothing
 * more.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 查看大图(头像、聊天图片、聊天背景)用的图片视图: 可双指缩放、拖动、双击放大/还原
 */
public class SuperImageView extends PinchImageView {

	public SuperImageView(Context context) {
		super(context);
	}

	public SuperImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
