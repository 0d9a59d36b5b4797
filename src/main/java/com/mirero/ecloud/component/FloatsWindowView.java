/*
 * A LinearLayout subclass with only the two standard constructors and no behaviour of its own.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 悬浮窗视图
 */
public class FloatsWindowView extends LinearLayout {

	public FloatsWindowView(Context context) {
		super(context);
	}

	public FloatsWindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
