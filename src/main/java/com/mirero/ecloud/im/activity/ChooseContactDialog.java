/*
 * Builds a contact prompt dialog through a fluent Builder. The setters record the name text,
 * avatar bitmap, status-badge code, text gravity and up to two buttons with optional callbacks.
 * build() then passes the builder to the constructor, which applies those values to the widgets
 * that initView looked up in the dialog_choosecontact layout. Each button click runs its callback,
 * if one was given, and then dismisses the dialog held in the builder's mDialog.
 */
package com.mirero.ecloud.im.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.collection.BaseDialog;

public class ChooseContactDialog extends BaseDialog{
    
    private Button mPositiveBtn;
    private Button mNegativeBtn;
    private TextView mTv_user_name;
    private ImageView mIv_user_icon;
    private ImageView mIv_leave_ico;
    private View mView;

    /**
     * Reads the builder's values once super has run. The widget fields are assigned only in
     * initView and have no initializers, so they must already be set when the super call returns,
     * or every widget call below throws NullPointerException.
     */
    public ChooseContactDialog(Builder builder) {
        super(builder.mContext);
        // When no positive button was configured, the button keeps its layout text and gets no
        // click listener from here. The same holds for the negative button below.
        if (builder.isPositiveVisible) {
            // 确定按钮
            mPositiveBtn.setText(builder.mPositiveText);

            mPositiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.mActionListener != null) {
                        builder.mActionListener.onClick();
                    }
                    // mDialog is read when the button is clicked, not now. build() assigns it only
                    // after this constructor returns, so at click time it holds the built dialog,
                    // or the most recently built one if build() ran more than once.
                    builder.mDialog.dismiss();
                }
            });
        }

        if (builder.isNegativeVisible) {
            // 取消按钮
            mNegativeBtn.setText(builder.mNegativeText);
            mNegativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.mCancelListener != null) {
                        builder.mCancelListener.onClick();
                    }
                    builder.mDialog.dismiss();
                }
            });
        }

        // An empty or null name hides the text view instead of leaving a blank line.
        if (!TextUtils.isEmpty(builder.mTv_user_name)) {
            mTv_user_name.setText(builder.mTv_user_name);
        }else{
            mTv_user_name.setVisibility(View.GONE);
        }

        if (builder.mIv_user_icon != null) {
            mIv_user_icon.setImageBitmap(builder.mIv_user_icon);
        }else{
            mIv_user_icon.setVisibility(View.GONE);
        }
        
        // Badge codes: 1 shows the leave drawable, 2 shows the phone drawable and 3 hides the
        // badge. Any other value, including the default 0, leaves the layout's own visibility and
        // image untouched.
        switch (builder.mIv_leave_ico) {
        case 1:
            mIv_leave_ico.setVisibility(View.VISIBLE);
            mIv_leave_ico.setImageResource(R.drawable.state_leave);
            break;
        case 2:
            mIv_leave_ico.setImageResource(R.drawable.state_phone);
            mIv_leave_ico.setVisibility(View.VISIBLE);
            break;
        case 3:
            mIv_leave_ico.setVisibility(View.GONE);
            break;

        default:
            break;
        }

        // Only positive values are applied, so the default 0 keeps the layout's gravity. The
        // gravity is set on the name text view.
        if (builder.mContentGravity > 0) {
            mTv_user_name.setGravity(builder.mContentGravity);
        }

    }
    
    
    @Override
    protected View initView() {
        // Inflated with no parent. The lookups below search this view, so each id must exist in
        // dialog_choosecontact.
        mView = mInflater.inflate(R.layout.dialog_choosecontact, null);

        mPositiveBtn = (Button)mView.findViewById(R.id.btn_dialog_action);
        mNegativeBtn = (Button)mView.findViewById(R.id.btn_dialog_cancel);
        mTv_user_name = (TextView)mView.findViewById(R.id.tv_user_name);
        mIv_user_icon = (ImageView)mView.findViewById(R.id.iv_user_icon);
        mIv_leave_ico = (ImageView)mView.findViewById(R.id.iv_leave_ico);

        return mView;
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mNegativeText;
        private CharSequence mPositiveText;
        private CharSequence mTv_user_name;
        private Bitmap mIv_user_icon;
        /**
         * Both buttons stay unconfigured until their setters switch these flags to true.
         */
        private boolean isNegativeVisible = false;
        private boolean isPositiveVisible = false;
        /**
         * Status badge code read by the constructor's switch. It defaults to 0, which changes
         * nothing.
         */
        private int mIv_leave_ico;
        private int mContentGravity;
        private BaseDialog.BaseDialogClickListener.OnActiconListener mActionListener;
        private BaseDialog.BaseDialogClickListener.OnCancelListener mCancelListener;
        /**
         * Last dialog made by build(). The button listeners dismiss through this reference.
         */
        private ChooseContactDialog mDialog;

        public Builder(Context context) {
            this.mContext = context;
        }

        private String getString(int resId) {
            return mContext.getResources().getString(resId);
        }

        /**
         * BitmapFactory returns null when the resource cannot be decoded, and the dialog then
         * hides the avatar view.
         */
        private Bitmap getImg(int resId) {
            return BitmapFactory.decodeResource(mContext.getResources(), resId);
        }

        /**
         * 设置用户名
         */
        public Builder setUserName(CharSequence mTv_user_name) {
            this.mTv_user_name = mTv_user_name;
            return this;
        }

        public Builder setIv_leave_ico(int iv_leave_ico) {
            this.mIv_leave_ico = iv_leave_ico;
            return this;
        }

        public Builder setUserImg(Bitmap mIv_user_icon) {
            this.mIv_user_icon = mIv_user_icon;
            return this;
        }

        public Builder setContentGravity(int contentGravity) {
            this.mContentGravity = contentGravity;
            return this;
        }

        /**
         * Setting the text also activates the button. With a null listener the button still works
         * and only dismisses the dialog.
         */
        public Builder setNegativeBtn(CharSequence negativeText,
                BaseDialog.BaseDialogClickListener.OnCancelListener listener) {
            this.mNegativeText = negativeText;
            this.mCancelListener = listener;
            isNegativeVisible = true;
            return this;
        }

        public Builder setPositiveBtn(CharSequence positiveText,
                BaseDialog.BaseDialogClickListener.OnActiconListener listener) {
            this.mPositiveText = positiveText;
            this.mActionListener = listener;
            isPositiveVisible = true;
            return this;
        }

        /**
         * The resource-id overloads resolve text or images immediately through the builder's
         * context. Calling any setter again replaces the earlier value.
         */
        public Builder setPositiveBtn(int resId, BaseDialog.BaseDialogClickListener.OnActiconListener listener) {
            this.mPositiveText = getString(resId);
            this.mActionListener = listener;
            isPositiveVisible = true;
            return this;
        }

        public Builder setUserName(int resId) {
            this.mTv_user_name = getString(resId);
            return this;
        }

        public Builder setUserImg(int resId) {
            this.mIv_user_icon = getImg(resId);
            return this;
        }

        public Builder setNegativeBtn(int resId, BaseDialog.BaseDialogClickListener.OnCancelListener listener) {
            this.mNegativeText = getString(resId);
            this.mCancelListener = listener;
            isNegativeVisible = true;
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current state and replaces mDialog.
         */
        public BaseDialog build() {
            mDialog = new ChooseContactDialog(this);
            return mDialog;
        }
    }

}
