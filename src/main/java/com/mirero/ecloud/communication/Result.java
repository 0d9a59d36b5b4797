/*
 * Maps numeric access and login result codes to user-facing messages through a static table filled
 * once when ResultMessage loads.
 */
package com.mirero.ecloud.communication;

import java.util.HashMap;

/**
 * 接入、登录结果码
 */
public final class Result {

	private Result() {
	}

	/**
	 * 结果码对应的提示信息
	 */
	public static final class ResultMessage {

		private static final HashMap<Integer, String> messages = new HashMap<Integer, String>();

		static {
			messages.put(0, "成功");
			messages.put(1, "登录超时，请稍后重试");
			messages.put(2, "该帐号已在其他终端登录");
			messages.put(3, "用户名或密码错误");
			messages.put(4, "用户不存在");
			messages.put(5, "登录超时，请检查网络后重试");
			messages.put(9, "无法连接服务器，请检查网络设置");
			messages.put(12, "该帐号已被禁用");
		}

		private ResultMessage() {
		}

		/**
		 * Codes absent from the table, such as 6, fall back to a generic failure text that embeds
		 * the code, giving 登录失败(错误码:6).
		 */
		public static String get(int code) {
			String message = messages.get(code);
			if (message == null) {
				message = "登录失败(错误码:" + code + ")";
			}
			return message;
		}
	}
}
