/*
 * Builds a styled dialog with an optional title, message or custom view, an optional loading
 * animation or text input, and up to three buttons that report to a listener and then dismiss.
 * Builder collects the settings, and createDialog inflates the layout and wires everything up. The
 * message text, the input field, the animation and the loading flag are kept in static Builder
 * fields, so the dialog methods act on whatever the most recently built dialog stored there.
 * setIsLoading must be called before createDialog for show and dismiss to start and stop the
 * animation.
 */
package com.dordator.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordator.android.R;
import com.dordator.android.utility.Utils;

public class CheckVersionAlertDialog extends Dialog {

    public CheckVersionAlertDialog(Context context) {
        super(context);
    }

    private CheckVersionAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Changes the message only while the dialog is shown. It writes to the static tv_message,
     * which belongs to the last dialog built.
     */
    public void updateMessage(String message) {
        if (this.isShowing()) {
            Builder.tv_message.setText(message);
        }
    }

    /**
     * Uses the static rocketAnimation, which is assigned only by a createDialog run with loading
     * on.
     */
    public void startAnim() {
        Builder.rocketAnimation.start();
    }

    @Override
    public void show() {
        if (Builder.isLoading) {
            Builder.rocketAnimation.start();
        }

        super.show();
    }

    @Override
    public void dismiss() {
        if (Builder.isLoading) {
            Builder.rocketAnimation.stop();
        }

        super.dismiss();
    }

    public static class Builder {
        /**
         * These static fields are shared by every Builder and dialog. Each createDialog overwrites
         * tv_message and et_message, and overwrites rocketAnimation only when loading is on;
         * isLoading keeps its value across builders until it is set again.
         */
        protected static AnimationDrawable rocketAnimation;
        protected static TextView tv_message;
        protected static EditText et_message;
        protected static boolean isLoading;
        private Context context;
        private String title;
        private String message;
        private String[] buttonNames;
        private DialogButtonClickListener listener;
        private DialogETButtonClickListener etlistener;
        private View contentView = null;
        private boolean cancelable = true;
        private int pxOf10pid;
        private int pxOf15pid;
        private boolean isET = false;
        private int titleTextSize = 20;
        private int messageTextSize = 16;

        /**
         * pxOf15pid is one and a half times the 10dp pixel value, with integer division done
         * first. If dip2px returns 25, then 25 / 2 = 12 and 12 * 3 = 36, not 37.
         */
        public Builder(Context context) {
            this.context = context;
            pxOf10pid = Utils.dip2px(context, 10);
            pxOf15pid = pxOf10pid / 2 * 3;
        }

        /**
         * Sets a static flag, so it also affects dialogs built later by other builders until it is
         * reset.
         */
        public Builder setIsLoading(boolean isLoading) {
            Builder.isLoading = isLoading;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessageTextSize(int size) {
            this.messageTextSize = size;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder addButton(String[] buttonNames, DialogButtonClickListener listener) {
            this.buttonNames = buttonNames;
            this.listener = listener;
            return this;
        }

        /**
         * Sets up the input path: with isET true, the input field replaces the message text and
         * buttons report its content to etlistener instead of listener. buttonNames replaces any
         * names set by addButton.
         */
        public Builder addETButton(boolean isET, String[] buttonNames, DialogETButtonClickListener etlistener) {
            this.isET = isET;
            this.buttonNames = buttonNames;
            this.etlistener = etlistener;
            return this;
        }

        public CheckVersionAlertDialog createDialog() {
            //生成对话窗口
            final CheckVersionAlertDialog dialog = new CheckVersionAlertDialog(context, R.style.dialog);

            // 填充窗口布局及控件
            View mainView = View.inflate(context, R.layout.dialog_check_version, null);
            dialog.addContentView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final Button bt_left = ((Button) mainView.findViewById(R.id.bt_left));

            final ImageView iv_loading = ((ImageView) mainView.findViewById(R.id.iv_loading));
            // The loading image's background must be an AnimationDrawable. It is kept so that
            // show, dismiss and startAnim can start and stop it.
            if (isLoading) {
                iv_loading.setVisibility(View.VISIBLE);
                rocketAnimation = (AnimationDrawable) iv_loading.getBackground();
            } else {
                iv_loading.setVisibility(View.GONE);

            }


            // 标题
            TextView tv_title = ((TextView) mainView.findViewById(R.id.tv_title));
            if (TextUtils.isEmpty(title)) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setTextSize(titleTextSize);
                tv_title.setText(title);
            }

            tv_message = ((TextView) mainView.findViewById(R.id.tv_message));
            et_message = ((EditText) mainView.findViewById(R.id.et_message));

            if (isET) {
                et_message.setVisibility(View.VISIBLE);
                tv_message.setVisibility(View.GONE);
            }
            if (contentView == null) {
                // 文字
                if (TextUtils.isEmpty(message)) {
                    tv_message.setVisibility(View.GONE);
                } else {
                    tv_message.setTextSize(messageTextSize);
                    tv_message.setText(message);
                }
            } else {
                // A custom view replaces every child of the message's parent, which the layout
                // must make a ScrollView. The custom content then scrolls in the message area and
                // tv_message is detached.
                ScrollView sv_message = (ScrollView) tv_message.getParent();
                sv_message.removeAllViews();
                sv_message.addView(contentView);
            }

            // 按钮初始化
            if (buttonNames == null || buttonNames.length <= 0) {
                bt_left.setVisibility(View.GONE);
                final LinearLayout ll_content = ((LinearLayout) mainView.findViewById(R.id.ll_content));
                ll_content.setBackgroundResource(R.drawable.dialog_whole);
                ll_content.setPadding(pxOf10pid, pxOf15pid, pxOf10pid, 0);
                dialog.setCancelable(cancelable);
                return dialog;
            }
            // The count is capped at 3 and the cases fall through. Three names fill the middle
            // button with [1], the right with [2] and the left with [0]; two names fill the right
            // with [1] and the left with [0]; one name fills only the left. Names beyond the third
            // are ignored.
            switch (buttonNames.length <= 3 ? buttonNames.length : 3) {
                case 3:
                    Button bt_mid = ((Button) mainView.findViewById(R.id.bt_mid));
                    bt_mid.setVisibility(View.VISIBLE);
                    bt_mid.setText(buttonNames[1]);
                    bt_mid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Listener exceptions, including those from a null listener, are
                            // swallowed so the dismiss below still runs.
                            try {
                                if (isET) {
                                    etlistener.etneutralButtonClick(et_message.getText().toString());
                                } else {
                                    listener.neutralButtonClick();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }

                        }
                    });
                case 2:
                    Button bt_right = ((Button) mainView.findViewById(R.id.bt_right));
                    bt_right.setVisibility(View.VISIBLE);
                    // With two buttons the right one takes the second name and reports as neutral.
                    // With three it takes the third name and reports as negative, matching the
                    // listener comments.
                    bt_right.setText(buttonNames.length == 2 ? buttonNames[1] : buttonNames[2]);
                    bt_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (buttonNames.length == 2) {
                                    if (isET) {
                                        etlistener.etneutralButtonClick(et_message.getText().toString());
                                    } else {
                                        listener.neutralButtonClick();
                                    }
                                } else {
                                    if (isET) {
                                        etlistener.etnegativeButtonClick(et_message.getText().toString());
                                    } else {
                                        listener.negativeButtonClick();
                                    }
                                }

                            } catch (Exception e) {
                            }
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }

                        }
                    });

                    // Only reached with two or three buttons, where the left button switches to
                    // its bottom-left background to pair with the right one. With one button it
                    // keeps the layout's styling.
                    bt_left.setBackgroundResource(R.drawable.dialog_bom_left);
                    bt_left.setPadding(0, pxOf10pid, 0, pxOf10pid);
                case 1:
                    bt_left.setText(buttonNames[0]);
                    bt_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (isET) {
                                    etlistener.etpositiveButtonClick(et_message.getText().toString());
                                } else {
                                    listener.positiveButtonClick();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }

                        }
                    });
                    break;
                default:
                    break;
            }

            dialog.setCancelable(cancelable);
            return dialog;
        }
    }

    /**
     * Each button click calls exactly one of these and then dismisses the dialog.
     */
    public interface DialogButtonClickListener {
        void positiveButtonClick(); // 左键

        void neutralButtonClick(); // 中键（两个按钮时为右键）

        void negativeButtonClick(); // 右键
    }

    /**
     * Same button mapping as DialogButtonClickListener, with each method receiving the input
     * field's text at click time.
     */
    public interface DialogETButtonClickListener {
        void etpositiveButtonClick(String text); // 左键

        void etneutralButtonClick(String text); // 中键（两个按钮时为右键）

        void etnegativeButtonClick(String text); // 右键
    }

}
