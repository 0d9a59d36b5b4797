/*
 * Base class for dialogs whose content view a subclass builds. The constructor removes the title,
 * creates mInflater, then calls the subclass's initView and sets the result as the content.
 * Callback interfaces for the confirm and cancel buttons are declared here for subclasses to use.
 */
package com.mirero.ecloud.im.collection;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * 自定义内容的对话框的基类: 构造时调用子类的 initView 取得内容视图并显示在对话框中.
 * 子类在 initView 中取得自己的视图, 构造函数其余部分在 initView 之后执行.
 */
public abstract class BaseDialog extends Dialog {

	/**
	 * 对话框按钮的点击回调
	 */
	public interface BaseDialogClickListener {

		/** 确定(执行)按钮 */
		interface OnActiconListener {
			/**
			 * The confirm button callback, which takes no arguments.
			 */
			void onClick();
		}

		/** 取消按钮 */
		interface OnCancelListener {
			void onClick();
		}
	}

	/**
	 * Set before initView runs, so subclasses can inflate their layout with it.
	 */
	protected LayoutInflater mInflater;

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = LayoutInflater.from(context);
		// initView runs inside the superclass constructor, before the subclass's field
		// initializers and constructor body, so fields it sets or reads may not hold their
		// declared values yet.
		setContentView(initView());
	}

	/**
	 * 生成对话框的内容视图
	 */
	protected abstract View initView();
}
