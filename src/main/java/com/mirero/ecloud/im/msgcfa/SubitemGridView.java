package com.mirero.ecloud.im.msgcfa;

import android.content.Context;
import android.util.AttributeSet;

import com.mirero.ecloud.component.MemberGridView;

/**
 * 放在列表一行中的图片网格: 按全部内容的高度显示, 不自己滚动
 */
public class SubitemGridView extends MemberGridView {

	public SubitemGridView(Context context) {
		super(context);
	}

	public SubitemGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
