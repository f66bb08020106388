package com.transsion.widgetslib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.ArrayRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.widgetslib.R;

import java.util.Arrays;
import java.util.List;

/**
 * An ArrayAdapter that marks one of its items as selected.
 */
public class SelectedArrayAdapter<T> extends ArrayAdapter<T> {

    private static final int DEF_SELECTED_PST = -1;
    private final int mTextViewResId;
    private final int mImageViewResId;
    private int mSelectedPst = DEF_SELECTED_PST;
    private T mSelectedItem;
    private boolean mIsDropDownSpinner;

    public SelectedArrayAdapter(@NonNull Context context, T[] objects) {
        // Arrays.asList is fixed-size, so add or remove on this adapter throws.
        this(context, Arrays.asList(objects));
    }

    public SelectedArrayAdapter(@NonNull Context context, @NonNull List<T> objects) {
        this(context, R.layout.os_popup_item_layout_selected, android.R.id.text1,
                R.id.os_list_popup_selected, objects);
    }

    public SelectedArrayAdapter(@NonNull Context context, @LayoutRes int resource,
            @IdRes int textViewResourceId, @IdRes int imageViewResourceId,
            @NonNull List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        mTextViewResId = textViewResourceId;
        mImageViewResId = imageViewResourceId;
    }

    /**
     * Creates a new ArrayAdapter from external resources. The content of the array is obtained
     * through {@link android.content.res.Resources#getTextArray(int)}.
     *
     * @param context The application's environment.
     * @param textArrayResId The identifier of the array to use as the data source.
     * @return An ArrayAdapter&lt;CharSequence&gt;.
     */
    @NonNull
    public static SelectedArrayAdapter<CharSequence> createFromResource(@NonNull Context context,
            @ArrayRes int textArrayResId) {
        return new SelectedArrayAdapter<>(context,
                context.getResources().getTextArray(textArrayResId));
    }

    /**
     * Set selected status for the child with the position.
     * @param pst selected item position
     */
    public void setSelected(int pst) {
        if (pst >= 0 && pst < getCount()) {
            mSelectedPst = pst;
            // The item is kept because rows are matched by item; the position only records whether
            // anything is selected.
            mSelectedItem = getItem(pst);
        } else {
            mSelectedPst = DEF_SELECTED_PST;
            mSelectedItem = null;
        }
    }

    /**
     * Set selected status for the child with the item.
     * @param item the item to set selected status, if null all child will be unselected.
     */
    public void setSelected(@Nullable T item) {
        // getPosition gives -1 for an item not in the list, so no row shows the mark, though the
        // item is still stored.
        mSelectedPst = getPosition(item);
        mSelectedItem = item;
    }

    /**
     * Set dropdownspinner status.
     * OverflowPopup need to draw selected status in convertView, but dropdownspinner should draw
     * it in dropdownview.
     * @param dropDownSpinner whether set true for dropdownspinner.
     */
    public void setDropDownSpinner(boolean dropDownSpinner) {
        mIsDropDownSpinner = dropDownSpinner;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView,
            @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // In spinner mode only the drop-down rows show the selection.
        if (view != null && mIsDropDownSpinner) {
            setSelectedStatus(position, view);
        }
        return view;
    }

    @Override
    public View getView(int position, @Nullable View convertView,
            @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            if (mIsDropDownSpinner) {
                // The layout must contain both id views, or the lookups here and in
                // setSelectedStatus return null.
                View viewSelected = view.findViewById(mImageViewResId);
                viewSelected.setVisibility(View.GONE);
            } else {
                setSelectedStatus(position, view);
            }
        }
        return view;
    }

    private void setSelectedStatus(int position, View view) {
        // Compares with equals(), as setSelected(T) finds the position; null selects nothing.
        boolean isSelectedItem = mSelectedItem != null && mSelectedItem.equals(getItem(position));
        View viewText = view.findViewById(mTextViewResId);
        viewText.setSelected(isSelectedItem);
        View viewSelected = view.findViewById(mImageViewResId);
        if (view.getTag(R.id.os_list_popup_selected) == null) {
            view.setTag(R.id.os_list_popup_selected, view.getPaddingLeft());
        }
        // With no selection the mark is GONE on every row; otherwise unselected rows keep it
        // INVISIBLE so their text lines up with the selected row.
        viewSelected.setVisibility(mSelectedPst < 0 ? View.GONE :
                (isSelectedItem ? View.VISIBLE : View.INVISIBLE));
        if (viewSelected.getVisibility() == View.GONE) {
            // Without the mark, the left padding takes the end padding's value so the row is
            // padded evenly. A recycled row that shows the mark again gets its own left padding
            // back, kept in a tag the first time the row is seen.
            view.setPadding(view.getPaddingEnd(), view.getPaddingTop(), view.getPaddingEnd(),
                    view.getPaddingBottom());
        } else {
            view.setPadding((Integer) view.getTag(R.id.os_list_popup_selected), view.getPaddingTop(),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
