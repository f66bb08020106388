/*
 * Builds a text-input prompt on top of PromptDialog.Builder. Chained setters pass title, buttons
 * and cancel options to the builder, while the input setters inflate one input layout on first use
 * and attach it as the builder's view. The edit text, error line, counter and divider are looked
 * up from that layout, so setInput, setInputText, setInputNum or setError must run before anything
 * that touches those views. A private watcher keeps the "typed/limit" counter in step as the user
 * types. create builds the dialog and, when asked, moves the cursor to the end and raises the
 * keyboard after a delay; show does the same and then displays it.
 */
package com.transsion.widgetslib.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.transsion.widgetslib.R;

import java.lang.ref.WeakReference;

public class InputDialog {
    private PromptDialog.Builder mBuilder;
    private Context mContext;
    private View mInputView;
    private EditText mEditText;
    private TextView mErrorText;
    private TextView mNumText;
    private View mDividerView;
    /**
     * Divider colors, resolved once from resources in the constructor: red while an error is
     * shown, secondary gray once the error is cleared.
     */
    private int mErrorColor;
    private int mNormalColor;
    /**
     * Milliseconds create waits before focusing the edit text and asking for the keyboard.
     */
    private final int DELAY_TIME = 500;
    /**
     * Set by setShowSoftInput and read only in create, so it must be set before create or show.
     */
    private boolean mShowSoftInput;

    public InputDialog(Context context) {
        mContext = context;
        mBuilder = new PromptDialog.Builder(
                mContext);
        mErrorColor = ContextCompat.getColor(mContext, R.color.os_red_basic_color);
        mNormalColor = ContextCompat.getColor(mContext, R.color.os_gray_secondary_color);;
    }

    public InputDialog setTitle(@Nullable CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public InputDialog setTitle(@StringRes int title) {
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

    /**
     * mEditText is only assigned by the input setters, so one of them must run first. The given
     * watcher is added alongside the internal counter watcher, not in place of it.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        mEditText.addTextChangedListener(textWatcher);
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        mEditText.removeTextChangedListener(textWatcher);
    }

    /**
     * The listener gets the edit text's content as a String read at click time, not when the
     * button is set. A null listener makes the click do nothing here.
     */
    public InputDialog setGetInputPositiveButton(final CharSequence text, final OnPositiveButtonListener listener) {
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

    public InputDialog setGetInputPositiveButton(@StringRes int textId, final OnPositiveButtonListener listener) {
        return setGetInputPositiveButton(mContext.getText(textId), listener);
    }

    public InputDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
        return this;
    }

    public InputDialog setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId), listener);
    }

    public InputDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * Unlike the CharSequence overload, this always shows the error line and turns the divider
     * red, even if the resource text is empty.
     */
    public InputDialog setError(@StringRes int messageId) {
        if (mInputView == null) {
            addInputView();
        }
        mErrorText = mInputView.findViewById(R.id.error_text);
        mErrorText.setText(mContext.getResources().getString(messageId));
        mErrorText.setVisibility(View.VISIBLE);
        mDividerView.setBackgroundColor(mErrorColor);
        return this;
    }

    /**
     * An empty or null message hides the error line and restores the gray divider, so passing null
     * clears an earlier error.
     */
    public InputDialog setError(@Nullable CharSequence message) {
        if (mInputView == null) {
            addInputView();
        }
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
     * The watcher added here has a limit of 0, so it never writes the counter, and the text goes
     * in with no length filter.
     */
    public InputDialog setInputText(@StringRes int inputTextId) {
        if (mInputView == null) {
            addInputView();
        }
        mEditText = mInputView.findViewById(R.id.input_edit_text);
        mEditText.addTextChangedListener(new MyTextWatcher(this, 0));
        mEditText.setText(mContext.getResources().getString(inputTextId));
        return this;
    }

    public InputDialog setInputText(@Nullable String inputText) {
        if (mInputView == null) {
            addInputView();
        }
        mEditText = mInputView.findViewById(R.id.input_edit_text);
        mEditText.addTextChangedListener(new MyTextWatcher(this, 0));
        mEditText.setText(inputText);
        return this;
    }

    public InputDialog setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId), listener);
    }

    public InputDialog setInput(final OnInputListener listener) {
        return setInput(null, null, listener);
    }

    /**
     * The listener is called at once with the edit text, after text and hint are applied, so it
     * can adjust the field before the dialog is built.
     */
    public InputDialog setInput(@Nullable CharSequence text, @Nullable CharSequence textHint, final OnInputListener listener) {
        if (mInputView == null) {
            addInputView();
        }
        mEditText = mInputView.findViewById(R.id.input_edit_text);
        mEditText.addTextChangedListener(new MyTextWatcher(this, 0));
        mEditText.setText(text);
        mEditText.setHint(textHint);
        if (listener != null) {
            listener.onInput(mEditText);
        }
        return this;
    }

    /**
     * A textNum of 0 hides the counter and adds no length filter. Otherwise a LengthFilter caps
     * typing at textNum and the counter shows "typed/textNum". Null text counts as empty.
     */
    public InputDialog setInputNum(@Nullable CharSequence text, @Nullable CharSequence textHint, int textNum, final OnInputNumListener listener) {
        if (mInputView == null) {
            addInputView();
        }
        mEditText = mInputView.findViewById(R.id.input_edit_text);
        // The text is set here before any filter exists, then set again below once the limit has
        // been applied.
        mEditText.setText(text);
        mEditText.setHint(textHint);
        mNumText = mInputView.findViewById(R.id.num_text);
        // This watcher carries the limit, so it is the one that updates the counter while the user
        // types.
        mEditText.addTextChangedListener(new MyTextWatcher(this, textNum));
        if (textNum == 0) {
            mNumText.setVisibility(View.GONE);
        } else {
            mNumText.setVisibility(View.VISIBLE);
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textNum)});
        }
        // A limit of 0 means no limit, so the text is kept whole. Null text counts as empty.
        text = text == null ? "" : text;
        // With textNum 10, "abc" keeps its text and shows "3/10". A 12-character text is cut to
        // its first 10 characters and shows "10/10", and a text of exactly 10 characters takes the
        // same branch.
        if (textNum == 0 || text.toString().length() < textNum) {
            mEditText.setText(text);
            mNumText.setText(String.format("%d", text.toString().length()) + "/" + String.format("%d", textNum));
        } else {
            mNumText.setText(String.format("%d", textNum) + "/" + String.format("%d", textNum));
            mEditText.setText(text.toString().substring(0, textNum));
        }
        if (listener != null) {
            listener.onInputNum(mEditText, mNumText);
        }
        return this;
    }

    /**
     * Runs once per dialog, from whichever input setter comes first, because a non-null mInputView
     * is the guard. mDividerView is captured here because both error setters color it.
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

    public PromptDialog create() {
        PromptDialog dialog = mBuilder.create();
        // Resize mode lets the window shrink to stay above the keyboard instead of being covered
        // by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (mShowSoftInput && mEditText != null) {
            // Moves the cursor to the end of any preset text, so typing appends.
            if (mEditText.getText().length() != 0) {
                mEditText.setSelection(mEditText.getText().length());
            }
            // A Handler built with no arguments posts to the calling thread's Looper, so create
            // must run on a thread that has one, normally the main thread. The delay gives the
            // window time to appear before focus and the keyboard are requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditText.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(mEditText, 0);
                }
            }, DELAY_TIME);
        }
        return dialog;
    }

    public PromptDialog show() {
        PromptDialog dialog = create();
        dialog.show();
        return dialog;
    }

    public interface OnPositiveButtonListener {
        void onClick(String text);
    }

    public interface OnInputNumListener {
        void onInputNum(EditText editText, TextView numText);
    }

    public interface OnInputListener {
        void onInput(EditText editText);
    }

    /**
     * Reads through the builder's dialog field, because this class keeps no reference to the
     * dialog it creates.
     */
    public Button getButton(int which) {
        return mBuilder.dialog.getButton(which);
    }

    public EditText getmEditText() {
        return mEditText;
    }

    public TextView getmErrorText() {
        return mErrorText;
    }

    /**
     * Holds the InputDialog only weakly, so the listener attached to the EditText does not by
     * itself keep the InputDialog reachable. A null dialog leaves both the reference null and the
     * limit 0, and afterTextChanged tests the limit first, so it never dereferences the missing
     * reference.
     */
    private static class MyTextWatcher implements TextWatcher {
        private WeakReference<InputDialog> mInputDialogWeakReference;
        private int mTextNum;

        public MyTextWatcher(InputDialog inputDialog, int textNum) {
            if (inputDialog != null) {
                mInputDialogWeakReference = new WeakReference<>(inputDialog);
                mTextNum = textNum;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @SuppressLint("DefaultLocale")
        @Override
        public void afterTextChanged(Editable s) {
            // The counter is written only while it exists and is visible, which setInputNum
            // arranges only for a non-zero limit, and only by a watcher with a limit.
            if (mTextNum != 0 && mInputDialogWeakReference.get() != null &&
                    mInputDialogWeakReference.get().mNumText != null &&
                    mInputDialogWeakReference.get().mNumText.getVisibility() == View.VISIBLE) {
                // With a limit of 5, 3 characters show "3/5" and 5 or more show "5/5". The
                // LengthFilter set in setInputNum normally keeps typing from passing the limit.
                if (s.length() < mTextNum) {
                    mInputDialogWeakReference.get().mNumText.setText(s.length() + "/"
                            + mTextNum);
                } else {
                    mInputDialogWeakReference.get().mNumText.setText(mTextNum + "/"
                            + mTextNum);
                }
            }
        }
    }

    /**
     * Passed unchanged to the builder; this class never reads the flag itself.
     */
    public InputDialog setAutoDismiss(boolean autoDismiss) {
        mBuilder.setAutoDismiss(autoDismiss);
        return this;
    }
}
