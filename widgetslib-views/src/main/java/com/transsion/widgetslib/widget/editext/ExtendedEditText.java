/*
 * An EditText that keeps its own list of watchers alongside the ones TextView holds. Its overrides
 * add to and remove from both, so clearTextChangedListeners can unregister every watcher it knows
 * in one call.
 */
package com.transsion.widgetslib.widget.editext;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText that remembers its TextWatchers, so that they can all be removed at once.
 */
public class ExtendedEditText extends EditText {
    private List<TextWatcher> mListeners;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // The list is made here, as the super constructor may add a watcher before fields are set.
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (mListeners != null) {
            // Removes only the first matching entry, so a watcher added twice stays listed once.
            mListeners.remove(watcher);
        }
        super.removeTextChangedListener(watcher);
    }

    public void clearTextChangedListeners() {
        if (mListeners == null) {
            return;
        }
        for (TextWatcher watcher : mListeners) {
            // Calls super directly because the override would remove from mListeners while this
            // loop walks it, which throws ConcurrentModificationException.
            super.removeTextChangedListener(watcher);
        }
        mListeners.clear();
    }
}
