/*
 * Builds its whole layout in code: a white rounded panel inside a transparent window, holding the
 * title, a row with a spinner and the message, the optional text field and a row of equal-width
 * buttons. The Builder gathers the settings, and createDialog assembles a fresh dialog on each
 * call. It stores the message view and spinner in that dialog so startAnim and updateMessage can
 * change them after it is shown. Button taps go back through the Builder's dispatch, which calls
 * whichever listener was set last.
 */
package com.dordator.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's alert and wait dialog: an optional title, a message, an optional spinner
 * (isLoading), an optional text field and up to three buttons in a row. Built with
 * CustomAlertDialog.Builder.
 *
 * Buttons map to the listener by position: the first button is positiveButtonClick, the last one
 * (when there are two or three) neutralButtonClick, the middle one (with three)
 * negativeButtonClick. A tap closes the dialog, then calls the listener.
 */
public class CustomAlertDialog extends Dialog {

    /**
     * Set by Builder.createDialog; on a dialog made directly with the constructor they stay null,
     * and startAnim and updateMessage then do nothing.
     */
    private TextView tvMessage;
    private ProgressBar progressBar;

    public CustomAlertDialog(Context context) {
        super(context);
    }

    /**
     * Shows and starts the spinner, e.g. once a download has begun.
     */
    public void startAnim() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
    }

    /**
     * Replaces the message text, e.g. with a new progress figure.
     */
    public void updateMessage(String message) {
        if (tvMessage != null) {
            tvMessage.setText(message);
            tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Callbacks of the buttons, see the class comment for which button calls which.
     */
    public interface DialogButtonClickListener {
        /**
         * With two buttons only positiveButtonClick and neutralButtonClick are ever called;
         * negativeButtonClick needs three buttons.
         */
        void positiveButtonClick();

        void negativeButtonClick();

        void neutralButtonClick();
    }

    /**
     * Callbacks of the buttons of a dialog with a text field; each gets the field's text.
     */
    public interface DialogETButtonClickListener {
        /**
         * Same button positions as DialogButtonClickListener; contentVal is "" when the dialog has
         * no text field.
         */
        void etpositiveButtonClick(String contentVal);

        void etnegativeButtonClick(String contentVal);

        void etneutralButtonClick(String contentVal);
    }

    /**
     * Listeners are read from the Builder's fields when a button is tapped, not when the dialog is
     * created, so calling addButton or addETButton after createDialog changes what a shown
     * dialog's buttons call.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private boolean isLoading;
        /**
         * Defaults to true: the back key and outside taps close the dialog unless
         * setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private String[] buttonTexts;
        private DialogButtonClickListener listener;
        private boolean isHaveET;
        private DialogETButtonClickListener etListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * With true the dialog shows a spinner beside the message.
         */
        public Builder setIsLoading(boolean isLoading) {
            this.isLoading = isLoading;
            return this;
        }

        /**
         * With false neither the back key nor a tap outside closes the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Buttons with these texts (null or empty: no buttons) and their listener.
         */
        public Builder addButton(String[] buttonTexts, DialogButtonClickListener listener) {
            this.buttonTexts = buttonTexts;
            this.listener = listener;
            // The two listener kinds exclude each other: whichever of addButton and addETButton is
            // called last wins, and isHaveET keeps the value from an earlier addETButton.
            this.etListener = null;
            return this;
        }

        /**
         * Buttons for a dialog that shows a text field when isHaveET is true; the listener gets
         * the field's text.
         */
        public Builder addETButton(boolean isHaveET, String[] buttonTexts, DialogETButtonClickListener listener) {
            this.isHaveET = isHaveET;
            this.buttonTexts = buttonTexts;
            this.etListener = listener;
            this.listener = null;
            return this;
        }

        public CustomAlertDialog createDialog() {
            final CustomAlertDialog dialog = new CustomAlertDialog(context);
            // Must come before setContentView, as a window feature cannot be requested once
            // content has been set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);

            int pad = dp(16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, dp(8));
            root.setMinimumWidth(dp(260));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(8));
            root.setBackgroundDrawable(bg);

            if (!TextUtils.isEmpty(title)) {
                TextView tvTitle = new TextView(context);
                tvTitle.setText(title);
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setPadding(0, 0, 0, dp(8));
                root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            LinearLayout body = new LinearLayout(context);
            body.setOrientation(LinearLayout.HORIZONTAL);
            body.setGravity(Gravity.CENTER_VERTICAL);
            // The spinner is always added and only hidden when isLoading is false, so startAnim
            // can show it later without rebuilding the layout.
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(dp(36), dp(36));
            pbParams.rightMargin = dp(12);
            body.addView(progressBar, pbParams);
            TextView tvMessage = new TextView(context);
            tvMessage.setText(message);
            tvMessage.setTextColor(0xFF333333);
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            // Width 0 with weight 1 gives the message all of the row's width that the spinner
            // leaves.
            body.addView(tvMessage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.tvMessage = tvMessage;
            dialog.progressBar = progressBar;

            // Final so the click listeners can capture it; null when there is no field, and taps
            // then pass "".
            final EditText editText;
            if (isHaveET) {
                editText = new EditText(context);
                // Single line, so the text handed to the listener holds no line breaks typed with
                // Enter.
                editText.setSingleLine(true);
                LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                etParams.topMargin = dp(8);
                root.addView(editText, etParams);
            } else {
                editText = null;
            }

            if (buttonTexts != null && buttonTexts.length > 0) {
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams btnsParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                btnsParams.topMargin = dp(12);
                // Texts past the third are ignored.
                int count = Math.min(buttonTexts.length, 3);
                for (int i = 0; i < count; i++) {
                    // Example: one text gives a positive button; two give positive then neutral;
                    // three give positive, negative, neutral.
                    final int which = which(i, count);
                    Button button = new Button(context);
                    button.setText(buttonTexts[i]);
                    // The neutral button, the last one when there are two or three, gets a
                    // different text colour from the others.
                    button.setTextColor(which == WHICH_NEUTRAL ? 0xFF1E6FD9 : 0xFF333333);
                    button.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the listener is called; the field's
                            // text is still read from the EditText afterwards.
                            dialog.dismiss();
                            String text = editText != null ? editText.getText().toString() : "";
                            dispatch(which, text);
                        }
                    });
                    buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                root.addView(buttons, btnsParams);
            }

            dialog.setContentView(root);
            if (dialog.getWindow() != null) {
                // The window's own background is made transparent so only the root's rounded white
                // panel shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }

        /**
         * Listener slots, not button positions; which() maps a position to a slot.
         */
        private static final int WHICH_POSITIVE = 0;
        private static final int WHICH_NEGATIVE = 1;
        private static final int WHICH_NEUTRAL = 2;

        /**
         * Index 0 is tested first, so a single button is positive even though it is also the last.
         * With count 2, index 1 is neutral, and only the middle index of three is negative.
         */
        private static int which(int index, int count) {
            if (index == 0) {
                return WHICH_POSITIVE;
            }
            if (index == count - 1) {
                return WHICH_NEUTRAL;
            }
            return WHICH_NEGATIVE;
        }

        /**
         * The plain listener takes precedence; with neither set, a tap only closes the dialog. Any
         * slot other than positive or negative goes to the neutral callback.
         */
        private void dispatch(int which, String text) {
            if (listener != null) {
                switch (which) {
                    case WHICH_POSITIVE:
                        listener.positiveButtonClick();
                        break;
                    case WHICH_NEGATIVE:
                        listener.negativeButtonClick();
                        break;
                    default:
                        listener.neutralButtonClick();
                        break;
                }
            } else if (etListener != null) {
                switch (which) {
                    case WHICH_POSITIVE:
                        etListener.etpositiveButtonClick(text);
                        break;
                    case WHICH_NEGATIVE:
                        etListener.etnegativeButtonClick(text);
                        break;
                    default:
                        etListener.etneutralButtonClick(text);
                        break;
                }
            }
        }

        /**
         * Converts dp to whole pixels, rounding to nearest: 36dp at density 2.625 is 94.5, plus
         * 0.5 gives 95.
         */
        private int dp(float value) {
            return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
