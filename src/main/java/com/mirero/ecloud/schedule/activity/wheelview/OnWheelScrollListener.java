package com.mirero.ecloud.schedule.activity.wheelview;

/**
 * 滚轮被拖动的监听
 */
public interface OnWheelScrollListener {

	/** 开始拖动 */
	void onScrollingStarted(WheelView wheel);

	/** 滚动停止(已停在某一项上) */
	void onScrollingFinished(WheelView wheel);
}
