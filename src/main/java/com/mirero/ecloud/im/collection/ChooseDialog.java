/*
 * Builds a confirm dialog in two steps. A Builder collects the title, the content and up to two
 * buttons, and build() passes the builder to the constructor, which fills the views and wires the
 * buttons. The constructor uses the view fields right after super(), so initView has to have set
 * them during the BaseDialog constructor. The click listeners keep a reference to the builder and
 * read its callbacks only when a button is clicked.
 */
package com.mirero.ecloud.im.collection;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 确认对话框: 标题、提示内容、确定与取消按钮; 通过 Builder 生成.
 * 点击任一按钮都会关闭对话框, 并调用该按钮的回调(如设置了).
 */
public class ChooseDialog extends BaseDialog {

	/**
	 * These fields have no initializers, so Java does not reset them after super() returns. The
	 * values set by initView inside the super constructor survive; adding "= null" would wipe them
	 * before the constructor uses them.
	 */
	private TextView mTitle;
	private TextView mContent;
	private Button mPositiveBtn;
	private Button mNegativeBtn;

	public ChooseDialog(final Builder builder) {
		super(builder.mContext);
		// A null or empty title hides the title view rather than leaving a blank line.
		if (!TextUtils.isEmpty(builder.mTitle)) {
			mTitle.setText(builder.mTitle);
		} else {
			mTitle.setVisibility(View.GONE);
		}
		mContent.setText(builder.mContent);

		// A button is shown only if its setter was called on the builder. The listener may be
		// null, and clicking still closes the dialog.
		if (builder.isPositiveVisible) {
			mPositiveBtn.setText(builder.mPositiveText);
			mPositiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback runs before dismiss(), so it runs while the dialog is still
					// showing.
					if (builder.mActionListener != null) {
						builder.mActionListener.onClick();
					}
					dismiss();
				}
			});
		} else {
			mPositiveBtn.setVisibility(View.GONE);
		}

		if (builder.isNegativeVisible) {
			mNegativeBtn.setText(builder.mNegativeText);
			mNegativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (builder.mCancelListener != null) {
						builder.mCancelListener.onClick();
					}
					dismiss();
				}
			});
		} else {
			mNegativeBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected View initView() {
		// Each id below has to exist in im_dialog; a missing one leaves its field null, and the
		// constructor would then throw on it.
		View view = mInflater.inflate(R.layout.im_dialog, null);
		mTitle = (TextView) view.findViewById(R.id.dialog_title);
		mContent = (TextView) view.findViewById(R.id.dialog_content);
		mPositiveBtn = (Button) view.findViewById(R.id.ok_btn);
		mNegativeBtn = (Button) view.findViewById(R.id.cancel_btn);
		return view;
	}

	/**
	 * 各设置方法返回 Builder 本身, 可连续调用
	 */
	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mContent;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		/**
		 * Both buttons start hidden until setPositiveBtn or setNegativeBtn turns them on.
		 */
		private boolean isPositiveVisible = false;
		private boolean isNegativeVisible = false;
		private BaseDialog.BaseDialogClickListener.OnActiconListener mActionListener;
		private BaseDialog.BaseDialogClickListener.OnCancelListener mCancelListener;

		public Builder(Context context) {
			this.mContext = context;
		}

		/**
		 * Used by the int overloads; an unknown resource id throws Resources.NotFoundException
		 * here.
		 */
		private String getString(int resId) {
			return mContext.getResources().getString(resId);
		}

		public Builder setTitle(CharSequence title) {
			this.mTitle = title;
			return this;
		}

		public Builder setTitle(int resId) {
			this.mTitle = getString(resId);
			return this;
		}

		public Builder setContent(CharSequence content) {
			this.mContent = content;
			return this;
		}

		public Builder setContent(int resId) {
			this.mContent = getString(resId);
			return this;
		}

		public Builder setPositiveBtn(CharSequence positiveText,
				BaseDialog.BaseDialogClickListener.OnActiconListener listener) {
			this.mPositiveText = positiveText;
			this.mActionListener = listener;
			isPositiveVisible = true;
			return this;
		}

		public Builder setPositiveBtn(int resId, BaseDialog.BaseDialogClickListener.OnActiconListener listener) {
			// Delegates to the CharSequence overload, so the visibility flag and listener are set
			// in one place.
			return setPositiveBtn(getString(resId), listener);
		}

		public Builder setNegativeBtn(CharSequence negativeText,
				BaseDialog.BaseDialogClickListener.OnCancelListener listener) {
			this.mNegativeText = negativeText;
			this.mCancelListener = listener;
			isNegativeVisible = true;
			return this;
		}

		public Builder setNegativeBtn(int resId, BaseDialog.BaseDialogClickListener.OnCancelListener listener) {
			return setNegativeBtn(getString(resId), listener);
		}

		/**
		 * Each call creates a new dialog. Texts are copied into the views at that moment, but
		 * callbacks are read from the builder on click, so replacing a listener on the builder
		 * afterwards changes what existing dialogs call.
		 */
		public ChooseDialog build() {
			return new ChooseDialog(this);
		}
	}
}
