/*
 * Robolectric tests for InputDialog that read its counter, error text and buttons by id after
 * show, and compare them with what typing, setters and clicks should produce. The fixture dialog
 * has the title Name, a positive button whose callback stores the entered text in mClicked, and a
 * Cancel button with no listener.
 */
package com.transsion.widgetslib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.transsion.widgetslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {
    private Activity mActivity;
    private InputDialog mInputDialog;
    private String mClicked;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mInputDialog = new InputDialog(mActivity)
                .setTitle("Name")
                .setGetInputPositiveButton("OK", text -> mClicked = text)
                .setNegativeButton("Cancel", null);
    }

    @Test
    public void typingCountsAndEnablesTheButtonThatHandsOnTheText() {
        mInputDialog.setInputNum("", "hint", 10, null);
        PromptDialog dialog = mInputDialog.show();
        // Runs work posted while the dialog was showing, before the first checks.
        shadowOf(Looper.getMainLooper()).idle();
        TextView counter = dialog.findViewById(R.id.num_text);
        // With empty starting text the positive button is expected to start disabled; typing three
        // characters must enable it and show "3/10".
        assertFalse(mInputDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        mInputDialog.getmEditText().setText("abc");
        assertEquals("3/10", counter.getText().toString());
        assertTrue(mInputDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        mInputDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("abc", mClicked);
        // The positive click both hands on the text and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void counterStaysRightWithNoTextAndAfterAPlainInputSetter() {
        mInputDialog.setInputNum(null, "hint", 10, null);
        TextView counter = mInputDialog.show().findViewById(R.id.num_text);
        // A null starting text counts as zero characters.
        assertEquals("0/10", counter.getText().toString());

        mInputDialog.setInputText("abc");
        assertEquals("3/10", counter.getText().toString());
    }

    @Test
    public void errorShowsUntilTheNextEdit() {
        mInputDialog.show();
        // The string resource serves only as some error text to show.
        mInputDialog.setError(R.string.os_dampingl_refresh_finish);
        assertEquals(View.VISIBLE, mInputDialog.getmErrorText().getVisibility());
        assertEquals(mActivity.getString(R.string.os_dampingl_refresh_finish),
                mInputDialog.getmErrorText().getText().toString());

        mInputDialog.getmEditText().setText("a");
        assertEquals(View.GONE, mInputDialog.getmErrorText().getVisibility());
    }

    @Test
    public void limitZeroKeepsTheWholeText() {
        // A limit of 0 keeps text of any length, while a limit of 10 cuts "abcdefghijkl" to its
        // first ten characters.
        mInputDialog.setInputNum("a longer name", null, 0, null);
        assertEquals("a longer name", mInputDialog.getmEditText().getText().toString());

        mInputDialog.setInputNum("abcdefghijkl", null, 10, null);
        assertEquals("abcdefghij", mInputDialog.getmEditText().getText().toString());
    }
}
