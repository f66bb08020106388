/*
 * Stand-in for the outside sort library that no registry serves: it sorts strings with the
 * Collator of the context's locale.
 */
package com.transsion.sort;

import android.content.Context;

import java.text.Collator;
import java.util.Collections;
import java.util.List;

public class SortUtil {
    private final Collator mCollator;

    public SortUtil(Context context) {
        mCollator = Collator.getInstance(context.getResources().getConfiguration().getLocales().get(0));
    }

    /**
     * Sorts the list in place.
     */
    public void sortString(List<String> list) {
        Collections.sort(list, mCollator);
    }
}
