/*
 * Wraps a PromptDialog.Builder around an inflated input layout to make a text-entry dialog with an
 * error line, an optional character counter and a divider whose colour follows focus, content and
 * error state. The constructor inflates the layout and wires the edit text before any setter runs,
 * so setters that touch the edit text or divider work right after construction. Callers chain
 * setters, then call create() or show(). create() sets the soft-input mode, optionally arranges
 * for the keyboard to open after layout, and installs a dismiss listener that runs dismissOprate
 * unless setAppDialogFragment(true) was used. The inner text watcher holds the dialog weakly; it
 * enables the positive button only for non-empty text while needEmptyUnable is true, refreshes the
 * counter, and clears a visible error whenever the text changes.
 */
package com.transsion.widgetslib.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.widget.editext.ExtendedEditText;

import java.lang.ref.WeakReference;

public class InputDialog implements View.OnFocusChangeListener {
    /**
     * Colours resolved once from library colour resources: red for an error, secondary grey when
     * idle, primary fill while focused; the text watcher copies the normal and active values.
     */
    private final int mErrorColor;
    private final int mNormalColor;
    private final int mActiveColor;
    private final Context mContext;
    /**
     * The caller's dismiss listener is not set on the dialog directly; dismissOprate forwards to
     * it, so the library's cleanup runs on the same dismissal.
     */
    private DialogInterface.OnDismissListener mDismissListener;


    private PromptDialog.Builder mBuilder;
    private ExtendedEditText mEditText;
    /**
     * True by default: the positive button stays disabled while the input is empty, checked on
     * every focus change and every text change.
     */
    private boolean needEmptyUnable = true;
    /**
     * mErrorText is looked up only in setError, so getmErrorText returns null until an error has
     * been set; mNumText is looked up only in setInputNum, and the watcher skips the counter while
     * it is null.
     */
    private TextView mErrorText, mNumText;
    private View mInputView;
    private View mDividerView;
    /**
     * mShowSoftInput asks create() to open the keyboard; mShow makes the layout listener act once
     * per showing and is reset in dismissOprate.
     */
    private boolean mShowSoftInput;
    private boolean mShow;
    /**
     * Kept so dismissOprate can unregister it from the view tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener;
    /**
     * Toast text shown when typing reaches the length limit; while it is null or empty, no toast
     * appears.
     */
    private String mTipInputMax;
    private boolean mAppDialogFragment;

    public boolean getNeedEmptyUnable() {
        return needEmptyUnable;
    }

    public InputDialog setNeedEmptyUnable(boolean needEmptyUnable) {
        this.needEmptyUnable = needEmptyUnable;
        return this;
    }

    /**
     * Order matters: the builder must exist before setCanceledOnTouchOutside and addInputView, and
     * addInputView must set mInputView before initView looks up the edit text. Touches outside the
     * dialog do not cancel it by default.
     */
    public InputDialog(Context context) {
        this.mContext = context;
        mBuilder = new PromptDialog.Builder(context);
        mBuilder.setInputDialog(true);
        mErrorColor = ContextCompat.getColor(mContext, R.color.os_red_basic_color);
        mNormalColor = ContextCompat.getColor(mContext, R.color.os_gray_secondary_color);
        mActiveColor = ContextCompat.getColor(mContext, R.color.os_fill_primary_color);
        setCanceledOnTouchOutside(false);
        // In a new instance mInputView is still null at this point, so the layout is inflated on
        // every construction.
        if (mInputView == null) {
            addInputView();
        }
        initView();
    }

    /**
     * The focus listener recolours the divider; the watcher gets limit 0, so it only updates the
     * button state and clears errors, never the counter.
     */
    private void initView() {
        mEditText = mInputView.findViewById(R.id.input_edit_text);
        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(new MyTextWatcher(this,0));
    }

    public InputDialog setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public InputDialog setTitle(int title) {
        mBuilder.setTitle(title);
        return this;
    }

    public InputDialog setCancelable(boolean cancelAble) {
        mBuilder.setCancelable(cancelAble);
        return this;
    }

    public InputDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mBuilder.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        mEditText.removeTextChangedListener(textWatcher);
    }

    /**
     * The listener receives the field's text as a String, read when the button is clicked rather
     * than when this setter runs.
     */
    public InputDialog setGetInputPositiveButton(CharSequence text, final OnPositiveButtonListener listener) {
        mBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(mEditText.getText().toString());
                }
            }
        });
        return this;
    }

    public InputDialog setGetInputPositiveButton(int textId, final OnPositiveButtonListener listener) {
        return setGetInputPositiveButton(mContext.getText(textId), listener);
    }

    public InputDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public InputDialog setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId), listener);
    }

    public InputDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    public InputDialog setError(int messageId) {
        mErrorText = mInputView.findViewById(R.id.error_text);
        mErrorText.setText(mContext.getResources().getString(messageId));
        // Shows the error with the error colour, as setError(CharSequence) does for a message.
        mErrorText.setVisibility(View.VISIBLE);
        mDividerView.setBackgroundColor(mErrorColor);
        return this;
    }

    /**
     * A null or empty message hides the error line and returns the divider to the normal colour;
     * the text watcher calls this with "" to clear an error once the user edits.
     */
    public InputDialog setError(CharSequence message) {
        mErrorText = mInputView.findViewById(R.id.error_text);
        mErrorText.setText(message);
        if (TextUtils.isEmpty(message)) {
            mErrorText.setVisibility(View.GONE);
            mDividerView.setBackgroundColor(mNormalColor);
        } else {
            mErrorText.setVisibility(View.VISIBLE);
            mDividerView.setBackgroundColor(mErrorColor);
        }

        return this;
    }



    /**
     * Sets the message the watcher toasts when the text length reaches the setInputNum limit.
     */
    private InputDialog setTipInputMax(@StringRes int resId){
        return setTipInputMax(mContext.getString(resId));
    }

    private InputDialog setTipInputMax(String tipText){
        this.mTipInputMax = tipText;
        return this;
    }

    /**
     * @param appDialogFragment 为true时create()不再设置dismiss监听
     */
    public InputDialog setAppDialogFragment(boolean appDialogFragment) {
        this.mAppDialogFragment = appDialogFragment;
        return this;
    }



    /**
     * Adds another limit-0 watcher before setting the text, so the button state and error line are
     * updated for the new text.
     */
    public InputDialog setInputText(int inputTextId) {
        mEditText.addTextChangedListener(new MyTextWatcher(this,0));
        mEditText.setText(mContext.getResources().getString(inputTextId));
        return this;
    }

    public InputDialog setInputText(String inputText) {
        mEditText.addTextChangedListener(new MyTextWatcher(this,0));
        mEditText.setText(inputText);
        return this;
    }

    public InputDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId), listener);
    }


    /**
     * Passing null text and hint clears both before the listener gets the edit text.
     */
    public InputDialog setInput(InputDialog.OnInputListener listener) {
        return setInput(null, null, listener);
    }


    /**
     * The listener runs after the text and hint are set, so it sees their final values and can add
     * its own settings such as filters or input type.
     */
    public InputDialog setInput(CharSequence text, CharSequence textHint, InputDialog.OnInputListener listener) {
        mEditText.setText(text);
        mEditText.setHint(textHint);
        if (listener != null) {
            listener.onInput(mEditText);
        }
        return this;
    }

    /**
     * A textNum of 0 hides the counter and adds no length filter; any other value shows the
     * counter, caps input with a LengthFilter and adds a watcher that keeps the counter current.
     */
    public InputDialog setInputNum(CharSequence text,CharSequence textHint, int textNum, InputDialog.OnInputNumListener listener) {
        // This first setText runs before the counter watcher is attached; the text is set again
        // below after any truncation.
        mEditText.setText(text);
        mEditText.setHint(textHint);
        mNumText = mInputView.findViewById(R.id.num_text);
        mEditText.addTextChangedListener(new MyTextWatcher(this,textNum));
        if (textNum == 0) {
            mNumText.setVisibility(View.GONE);
        } else {
            mNumText.setVisibility(View.VISIBLE);
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textNum)});//为EditText设置长度过滤器
        }
        // Text shorter than the limit, or any text with no limit (0), is kept; otherwise it is cut
        // to textNum characters. With limit 10, "abcdefghijkl" becomes "abcdefghij" and the
        // counter reads "10/10". Null text counts as empty.
        text = text == null ? "" : text;
        if (textNum == 0 || text.toString().length() < textNum) {
            mEditText.setText(text);
            mNumText.setText(String.format("%d", text.toString().length()) + "/" + String.format("%d", textNum));
        } else {
            mNumText.setText(String.format("%d", textNum) + "/" + String.format("%d", textNum));
            mEditText.setText(text.toString().substring(0, textNum));
        }
        // The listener gets the field and the counter after both hold their final text.
        if (listener != null) {
            listener.onInputNum(mEditText, mNumText);
        }
        return this;
    }

    /**
     * Inflated without a parent because the builder hosts it as the dialog's custom view; the
     * divider is cached because focus, error and content changes all recolour it.
     */
    private void addInputView() {
        mInputView = LayoutInflater.from(mContext).inflate(R.layout.os_input_dialog_layout, null);
        mBuilder.setView(mInputView);
        mDividerView = mInputView.findViewById(R.id.divider_view);
    }

    public InputDialog setShowSoftInput(boolean showSoftInput) {
        mShowSoftInput = showSoftInput;
        return this;
    }

    /**
     * Adjust-resize shrinks the dialog window when the keyboard opens, so the field is not
     * covered.
     */
    public PromptDialog create() {
        PromptDialog dialog = mBuilder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (mShowSoftInput && mEditText != null) {
            // Puts the cursor after any preset text so typing appends to it; empty text needs no
            // selection.
            if (mEditText.getText().length() != 0) {
                mEditText.setSelection(mEditText.getText().length());
            }
            // Focus is requested on the first layout pass after the dialog is attached, and the
            // keyboard is requested 200 ms later; mShow keeps later layout passes from repeating
            // this until dismissOprate resets it.
            mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!mShow) {
                        mShow = true;
                        mEditText.requestFocus();
                        mEditText.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.showSoftInput(mEditText, 0);
                            }
                        }, 200);
                    }
                }
            };
            mEditText.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);
        }
        // With setAppDialogFragment(true) no listener is set here, so this cleanup runs only if
        // the host calls dismissOprate itself.
        if (dialog != null && !mAppDialogFragment) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissOprate(dialog);
                }
            });
        }
        return dialog;
    }

    /**
     * dialog关闭的相关操作
     */
    public void dismissOprate(DialogInterface dialog) {
        // Unregisters the layout listener so a later create() can install a fresh one, forwards to
        // the caller's listener, calls clearTextChangedListeners on the field, and resets mShow so
        // the keyboard logic runs again on the next showing.
        if (mGlobalListener != null && mEditText != null && mEditText.getViewTreeObserver() != null) {
            mEditText.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalListener);
            mGlobalListener = null;
        }
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
        if (mEditText != null) {
            mEditText.clearTextChangedListeners();
        }
        mShow = false;
    }

    /**
     * create() and dialog.show() in one call; use create() when the dialog must be adjusted before
     * it appears.
     */
    public PromptDialog show() {
        PromptDialog dialog = create();
        dialog.show();
        return dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // With no divider nothing happens; otherwise focus gives the active colour, losing focus
        // the normal colour, and the button state is recomputed from the current text.
        if (mDividerView == null) {
            return;
        }
        mDividerView.setBackgroundColor(hasFocus ? mActiveColor : mNormalColor);
        if (getButton(DialogInterface.BUTTON_POSITIVE) != null && needEmptyUnable) {
            getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(mEditText.getText().toString().length() > 0);
        }
    }

    /**
     * Reads the button from the builder's dialog; callers in this class skip their work when it
     * returns null.
     */
    public Button getButton(int which) {
        return mBuilder.dialog.getButton(which);
    }

    /**
     * 获取输入框
     */
    public EditText getmEditText() {
        return mEditText;
    }

    /**
     * 获取错误提示框
     */
    public TextView getmErrorText() {
        return mErrorText;
    }

    public InputDialog setAutoDismiss(boolean b) {
        mBuilder.setAutoDismiss(b);
        return this;
    }




    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    public interface OnInputNumListener {
        public void onInputNum(EditText editText, TextView numText);
    }

    public interface OnInputListener {
        public void onInput(EditText editText);
    }

    public interface OnPositiveButtonListener {
        public void onClick(String text);
    }

    /**
     * Static and holding the dialog through a weak reference, so a watcher left on the field does
     * not keep the dialog object reachable; once the reference is cleared, afterTextChanged does
     * nothing. A limit of 0 means no counter work.
     */
    private static class MyTextWatcher implements TextWatcher {

        private WeakReference<InputDialog> mInputDialogWeakReference = null;
        private int mActiveColor,mNormalColor;
        private int mTextNum = 0;

        public MyTextWatcher(InputDialog inputDialog,int textNum) {
            if(null != inputDialog){
                this.mInputDialogWeakReference = new WeakReference<>(inputDialog);
                this.mTextNum = textNum;
                this.mNormalColor = inputDialog.mNormalColor;
                this.mActiveColor = inputDialog.mActiveColor;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @SuppressLint("DefaultLocale")
        @Override
        public void afterTextChanged(Editable s) {
            InputDialog inputDialog = mInputDialogWeakReference.get();
            if (inputDialog == null) return;
            int len = s.length();   //获取当前EditText的长度
            if (inputDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null && inputDialog.getNeedEmptyUnable()) {
                inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.toString().length() > 0);
            }
            // The counter updates only after setInputNum made it visible, and only from a watcher
            // with a limit. With limit 20, 7 characters show "7/20", and 20 characters show "20/20".
            if (mTextNum != 0 && inputDialog.mNumText != null && inputDialog.mNumText.getVisibility() == View.VISIBLE) {
                if (len < mTextNum) {
                    inputDialog.mNumText.setText(new StringBuilder().append(String.format("%d", len)).append("/").append(String.format("%d", mTextNum)));
                } else {
                    inputDialog.mNumText.setText(new StringBuilder().append(String.format("%d", mTextNum)).append("/").append(String.format("%d", mTextNum)));
                    // The toast appears only when the length equals the limit exactly; with limit
                    // 10, the tenth character triggers it. The early return also skips the
                    // error-clearing step below for that edit.
                    if(len == mTextNum && len != 0){
                        if (inputDialog.mTipInputMax == null || inputDialog.mTipInputMax.isEmpty()) return;
                        Toast.makeText(inputDialog.mContext, inputDialog.mTipInputMax, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A visible error is cleared on the first edit after it appears, through setError(""),
            // which hides it and resets the divider colour.
            if (inputDialog.mErrorText != null && inputDialog.mErrorText.getVisibility() == View.VISIBLE) {
                inputDialog.setError("");
            }
        }
    }

    /**
     * Recolours only the divider, primary fill with content and secondary grey without, resolving
     * the same resources as mActiveColor and mNormalColor on every call.
     */
    public void setHasContent(boolean hasContent) {
        mDividerView.setBackgroundColor(ContextCompat.getColor(mContext , hasContent ?
                R.color.os_fill_primary_color : R.color.os_gray_secondary_color));
    }
}
