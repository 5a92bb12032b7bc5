/*
 * Drives the main screen's history list under Robolectric through MainScreen helpers, building
 * screens with given texts and comparing the rows shown with savedTexts, the rows stored in the
 * database. Each test builds its MainScreen after setUp has reset TestStatics. It then acts by
 * clicking rows, popup items and dialog buttons, or by calling HistoryViewAdapter and
 * SimpleItemTouchHelperCallback directly. It idles the main looper or calls layout before reading
 * results. Texts passed to MainScreen appear newest first, so the last argument becomes row 0.
 */
package com.draronix.voice.history;

import static com.draronix.voice.MainScreen.clickPopupItem;
import static com.draronix.voice.MainScreen.idle;
import static com.draronix.voice.MainScreen.savedTexts;
import static com.draronix.voice.MainScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.draronix.voice.MainScreen;
import com.draronix.voice.R;
import com.draronix.voice.TestStatics;
import com.draronix.voice.db.DBHelper;
import com.draronix.voice.db.TextHistoryTable;
import com.draronix.voice.ui.activity.EditTextActivity;
import com.draronix.voice.ui.adapter.HistoryViewAdapter;
import com.draronix.voice.ui.helper.SimpleItemTouchHelperCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private Context mContext;

    @Before
    public void setUp() {
        TestStatics.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Deletions offer undo through the latest alert dialog's positive button; idling afterwards
     * lets the main looper finish the restore before callers re-lay out and read the list.
     */
    private static void undo() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void rowsShowNewestFirstWithDateAndCountAndExpandLongTexts() {
        // Texts are added in argument order, so the four-line text, added last, is row 0 and "old
        // text" is row 1.
        MainScreen main = new MainScreen("old text", "one\ntwo\nthree\nfour");
        idle();
        assertEquals(List.of("one\ntwo\nthree\nfour", "old text"), main.shownTexts());

        String desc = ((TextView) main.row(1).findViewById(R.id.desc_textview)).getText().toString();
        // "old text" has 8 characters, so the description ends with the bullet separator and "8
        // chars" after the date part.
        assertTrue(desc, desc.matches(".+ \\(.+\\), .+  •  8 chars"));

        ImageButton expand = main.row(0).findViewById(R.id.expand_btn);
        TextView title = main.row(0).findViewById(R.id.title_textview);
        // Only the multi-line text gets an expand button; the short row's button is INVISIBLE, so
        // it still takes up its space.
        assertEquals(View.VISIBLE, expand.getVisibility());
        assertEquals(View.INVISIBLE, main.row(1).findViewById(R.id.expand_btn).getVisibility());
        // Each click toggles the title between unlimited lines and the collapsed limit of two.
        expand.performClick();
        assertEquals(Integer.MAX_VALUE, title.getMaxLines());
        expand.performClick();
        assertEquals(2, title.getMaxLines());
    }

    @Test
    public void tapOpensPopupAndLongPressSendsToEditorThenTheSettingSwapsThem() {
        MainScreen main = new MainScreen("first", "second");
        EditText editor = main.activity.findViewById(R.id.editor);

        // With the default touch setting, a long press sends the row's text straight to the editor
        // and a tap opens the popup.
        main.row(1).performLongClick();
        assertEquals("first", editor.getText().toString());
        main.row(0).performClick();
        clickPopupItem(R.string.action_send_edit);
        assertEquals("second", editor.getText().toString());

        // commit writes synchronously, so the very next click already sees LONG_PRESS, which swaps
        // the two gestures.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("settings_list_item_touch", "LONG_PRESS").commit();
        main.row(1).performClick();
        assertEquals("first", editor.getText().toString());
        main.row(0).performLongClick();
        // Copy puts the text on the system clipboard and confirms with a toast.
        clickPopupItem(R.string.action_copy_text);
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(mContext.getString(R.string.copy_to_clipboard_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editSavesTheTextToTheRowAndTheListShowsIt() {
        MainScreen main = new MainScreen("typo txt");
        main.row(0).performClick();
        clickPopupItem(R.string.action_edit);

        // The edit action starts EditTextActivity for a result; building it from that same intent
        // hands it the row's text.
        Intent edit = shadowOf(main.activity).getNextStartedActivityForResult().intent;
        assertEquals(EditTextActivity.class.getName(), edit.getComponent().getClassName());
        EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, edit).setup().get();
        assertEquals("typo txt", ((EditText) editor.findViewById(R.id.edit_text)).getText().toString());
        ((EditText) editor.findViewById(R.id.edit_text)).setText("typo text");
        editor.findViewById(R.id.save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Handing the editor's OK result back to the main activity makes it store the new text;
        // layout rebinds the rows so shownTexts reads the update.
        shadowOf(main.activity).receiveResult(edit, Activity.RESULT_OK, null);
        main.layout();
        assertEquals(List.of("typo text"), main.shownTexts());
        assertEquals(List.of("typo text"), savedTexts());
    }

    @Test
    public void shareAsTextOpensTheChooser() {
        MainScreen main = new MainScreen("share me");
        main.row(0).performClick();
        clickPopupItem(R.string.action_share);
        // Item 0 of the share dialog is the plain-text choice, which fires a chooser wrapping a
        // send intent that carries the row's text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent chooser = shadowOf(main.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteFromPopupOrSwipeThenUndoPutsTheRowBackInPlace() {
        // Shown as a, b, c; row 1 is "b", so the popup delete removes the middle row and undo must
        // put it back between a and c, both on screen and in storage.
        MainScreen main = new MainScreen("c", "b", "a");
        main.row(1).performClick();
        clickPopupItem(R.string.action_delete);
        main.layout();
        assertEquals(List.of("a", "c"), main.shownTexts());
        assertEquals(List.of("a", "c"), savedTexts());
        undo();
        main.layout();
        assertEquals(List.of("a", "b", "c"), main.shownTexts());
        assertEquals(List.of("a", "b", "c"), savedTexts());

        HistoryViewAdapter adapter = (HistoryViewAdapter) main.list.getAdapter();
        // onSwiped is called directly on the callback for row 0 ("a"), acting as a finished swipe
        // without simulating the gesture.
        new SimpleItemTouchHelperCallback(adapter).onSwiped(main.list.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        idle();
        main.layout();
        assertEquals(List.of("b", "c"), main.shownTexts());
        assertEquals(List.of("b", "c"), savedTexts());
        undo();
        main.layout();
        assertEquals(List.of("a", "b", "c"), main.shownTexts());
    }

    @Test
    public void aRowSwipedWhileThePopupIsOpenLeavesThePopupsRowToDelete() {
        MainScreen main = new MainScreen("c", "b", "a");
        HistoryViewAdapter adapter = (HistoryViewAdapter) main.list.getAdapter();
        // The popup opens for "b" at row 1. Swiping "a" away then shifts "b" to position 0, yet
        // the popup's delete still targets "b", leaving only "c".
        main.row(1).performClick();
        View going = main.row(0);
        new SimpleItemTouchHelperCallback(adapter).onSwiped(main.list.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        // a tap on the row that is going does nothing
        going.performClick();
        clickPopupItem(R.string.action_delete);
        assertEquals(List.of("c"), savedTexts());
    }

    @Test
    public void multiSelectDeletesTheSelectedRowsAndUndoBringsTheLatestDeletionBack() {
        MainScreen main = new MainScreen("d", "c", "b", "a");
        HistoryViewAdapter adapter = (HistoryViewAdapter) main.list.getAdapter();
        // Selecting positions 0 and 2 picks "a" and "c" out of a, b, c, d.
        adapter.toggleSelection(0, 0);
        adapter.toggleSelection(2, 2);
        assertFalse(adapter.isAllSelected());
        assertEquals(List.of("a", "c"), texts(adapter.getSelectedRows()));

        int[] removed = new int[1];
        // The callback receives the number of removed rows, here 2; the one-slot array lets the
        // lambda write it back.
        adapter.deleteSelectedItems((count, preview) -> removed[0] = count);
        assertEquals(2, removed[0]);
        assertEquals(List.of("b", "d"), texts(adapter.getList()));
        assertEquals(List.of("b", "d"), savedTexts());

        // The history table is reopened and reloaded before undo, and undoDeletion still restores
        // both rows in their places and returns their count.
        TextHistoryTable.instance(mContext).openAndLoad(mContext);
        assertEquals(2, adapter.undoDeletion());
        assertEquals(List.of("a", "b", "c", "d"), texts(adapter.getList()));

        adapter.clearSelections();
        adapter.selectAllItems();
        assertTrue(adapter.isAllSelected());
        // a selected slot past the end is skipped
        adapter.clearSelections();
        // Position 9 lies past the four rows, so nothing is removed on screen or in storage, even
        // with a null callback.
        adapter.toggleSelection(9, 9);
        adapter.deleteSelectedItems(null);
        assertEquals(List.of("a", "b", "c", "d"), texts(adapter.getList()));
        assertEquals(List.of("a", "b", "c", "d"), savedTexts());
    }

    @Test
    public void rowsSurviveClosingAndReopeningTheApp() {
        MainScreen main = new MainScreen("kept");
        // The activity is torn down, the database closed and the table singleton cleared, so the
        // fresh MainScreen can only show "kept" by reading the database again.
        main.controller.pause().stop().destroy();
        DBHelper.closeDB();
        TextHistoryTable.instance = null;

        assertEquals(List.of("kept"), new MainScreen().shownTexts());
    }
}
