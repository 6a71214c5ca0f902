/*
 * Checks that CustomDialog.Builder fills the title, message and buttons of the dialog it creates,
 * taking text as plain strings or as resource ids. The dialog must hide the title when none is set
 * and hide the negative button when only a positive one is set. A button tap must call its
 * listener with the matching DialogInterface button constant.
 */
package com.garsarel.shangzheng.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.garsarel.shangzheng.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    private Activity activity;
    /**
     * Shared by the listeners of one test: each entry is a listener name and the which value it
     * received.
     */
    private List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns a listener that records its name and which, then dismisses the dialog it was handed;
     * the isShowing check in the first test depends on that dismiss call.
     */
    private DialogInterface.OnClickListener listener(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                calls.add(name + " " + which);
                dialog.dismiss();
            }
        };
    }

    @Test
    public void aDialogWithOnlyAPositiveButtonHidesTheOther() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage("共10道题，还有3道没做");
        // The title and button texts come from resource ids and the message from a plain string;
        // the assertions compare the text the dialog shows.
        builder.setTitle(R.string.questiom_pause);
        builder.setPositiveButton(R.string.questiom_resume, listener("resume"));
        CustomDialog dialog = builder.create();
        dialog.show();

        assertEquals("休息一下", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("共10道题，还有3道没做", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Only setPositiveButton was called, so the cancel button must be GONE, not merely
        // invisible.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        TextView confirm = (TextView) dialog.findViewById(R.id.confirm_btn);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals("继续做题", confirm.getText().toString());

        confirm.performClick();
        assertEquals("[resume " + DialogInterface.BUTTON_POSITIVE + "]", calls.toString());
        // The dialog is closed here by the listener's dismiss call.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachButtonReportsItselfAndAMissingTitleIsHidden() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(R.string.exercises_exit_and_save);
        builder.setPositiveButton(R.string.dialog_confirm, listener("confirm"));
        builder.setNegativeButton(R.string.dialog_cancel, listener("cancel"));
        CustomDialog dialog = builder.create();
        dialog.show();

        // No setTitle call was made, so the title view must be GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals(activity.getString(R.string.exercises_exit_and_save),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertEquals("[cancel " + DialogInterface.BUTTON_NEGATIVE + "]", calls.toString());
    }
}
