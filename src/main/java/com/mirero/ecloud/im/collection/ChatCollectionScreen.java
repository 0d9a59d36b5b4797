package com.mirero.ecloud.im.collection;

import java.util.ArrayList;

/**
 * 收藏列表界面: 显示 IMChatCollectionController 分页查询的结果
 */
public interface ChatCollectionScreen {

	/**
	 * 一页收藏查询完成(在查询线程中调用)
	 *
	 * @param totalPage 总页数
	 * @param currentPage 当前页
	 * @param result 本页的收藏
	 */
	void loadComplete(int totalPage, int currentPage, ArrayList<ChatFavoriteModel> result);
}
