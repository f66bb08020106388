/*
 * A Dialog built from one layout; the constructor looks up its top title, title, content frame and
 * two buttons once and keeps them in final fields. Builder makes the dialog as soon as the Builder
 * is constructed, and every setter changes that same instance directly. So create only returns it,
 * and setters called after create, or after show, still act on the shown dialog. Texts go through
 * showText, which hides any view whose text is null or empty, so unused titles and buttons take no
 * space.
 */
package com.transsion.widgetslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.widgetslib.R;

/**
 * A dialog with a top title, a title, a content frame and a negative and a positive button.
 */
public class PromptDialog extends Dialog {
    private final TextView mTopTitleView;
    private final TextView mTitleView;
    private final FrameLayout mContentFrame;
    private final Button mNegativeButton;
    private final Button mPositiveButton;

    /**
     * Package-private, so outside this package a PromptDialog comes only from Builder.
     */
    PromptDialog(Context context) {
        super(context);
        // Must come before setContentView, since Android refuses window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.os_prompt_dialog_layout);
        mTopTitleView = findViewById(R.id.prompt_top_title);
        mTitleView = findViewById(R.id.prompt_title);
        mContentFrame = findViewById(R.id.prompt_content);
        mNegativeButton = findViewById(R.id.prompt_negative_button);
        mPositiveButton = findViewById(R.id.prompt_positive_button);
    }

    /**
     * @param which {@link DialogInterface#BUTTON_POSITIVE} or
     *              {@link DialogInterface#BUTTON_NEGATIVE}
     */
    public Button getButton(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return mPositiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return mNegativeButton;
            // Any value other than the two button constants gives null, BUTTON_NEUTRAL included.
            default:
                return null;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        showText(mTitleView, title);
    }

    public void setTitleSingleLine() {
        mTitleView.setSingleLine(true);
    }

    private static void showText(TextView view, CharSequence text) {
        view.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so setTitle(null) hides the title view
        // rather than leaving a blank line.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static class Builder {
        /**
         * The dialog being built: it exists from the Builder's construction on.
         */
        public final PromptDialog dialog;
        private final Context mContext;
        /**
         * Read when a button is clicked, not when setButton runs, so setAutoDismiss applies to
         * buttons set before or after it.
         */
        private boolean mAutoDismiss = true;

        public Builder(Context context) {
            mContext = context;
            dialog = new PromptDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTitle(int titleId) {
            // Resolved right away with the Builder's context, so the id must name an existing
            // resource.
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTopTitle(CharSequence topTitle) {
            showText(dialog.mTopTitleView, topTitle);
            return this;
        }

        public Builder setTopTitle(int topTitleId) {
            return setTopTitle(mContext.getText(topTitleId));
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            setButton(dialog.mPositiveButton, DialogInterface.BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            setButton(dialog.mNegativeButton, DialogInterface.BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        /**
         * A click calls the listener, then dismisses the dialog unless auto-dismiss is off.
         */
        private void setButton(Button button, final int which, CharSequence text,
                final OnClickListener listener) {
            // Empty text hides the button, but its click handler is still set.
            showText(button, text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The dialog itself is passed as the DialogInterface, with which telling
                        // the listener which button fired.
                        listener.onClick(dialog, which);
                    }
                    if (mAutoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
        }

        public Builder setView(View view) {
            // Earlier content is removed first, so only the last view set is shown.
            dialog.mContentFrame.removeAllViews();
            dialog.mContentFrame.addView(view);
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        /**
         * An input dialog's window lets the soft keyboard open.
         */
        public Builder setInputDialog(boolean inputDialog) {
            if (inputDialog) {
                // Passing false changes nothing, so it cannot put the flag back once cleared.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
            return this;
        }

        public PromptDialog create() {
            // Returns the same instance on every call, so calling it twice gives one dialog, not
            // two.
            return dialog;
        }
    }
}
