package com.mirero.ecloud.utils;

/**
 * Process-wide static animation ids that last until setLayout() or clear() changes them.
 */
public class AnimationUtil {

	public static int ANIM_IN = 0;
	public static int ANIM_OUT = 0;

	/**
	 * 设置动画。
	 * 
	 * @param in
	 *            进入动画
	 * @param out
	 *            出去动画
	 */
	public static void setLayout(int in, int out) {
		ANIM_IN = in;
		ANIM_OUT = out;
	}

	/**
	 * 复位设置
	 */
	public static void clear() {
		ANIM_IN = 0;
		ANIM_OUT = 0;
	}
}
