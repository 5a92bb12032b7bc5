/*
 * Drives BDDialog's static dialog helpers inside a Robolectric activity and uses the shadows to
 * check what each dialog shows and which listener methods run. Every listener appends a tag to
 * mCalls, so one assertion per test pins down both which callbacks fired and in what order. Button
 * taps go through click, which idles the main looper so that dismissals and callbacks posted by
 * the dialog have run before anything is asserted.
 */
package com.bellatia.libjee.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BDDialogTest {
    /**
     * Fresh for each test; setUp runs it through create, start and resume so dialogs have a live
     * window to attach to.
     */
    private Activity mActivity;
    /**
     * Tags appended by each listener; tests compare it with an exact expected sequence, so order
     * matters.
     */
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // BDDialog is used through static calls and, as the progress test shows, keeps its
        // progress dialog between calls; clearing both here stops one test's dialog from reaching
        // the next.
        BDDialog.hideProgressDialog();
        BDDialog.destroyAlertDialog();
    }

    private static AlertDialog latest() {
        // Reads the most recent AlertDialog from Robolectric's record, because the tests keep no
        // reference to the dialogs they open.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling runs whatever the click posted, such as the dismissal and the listener calls,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BDDialog.OnTwoConfirmListener two() {
        // Each callback leaves its own tag, so a sequence such as neg, cancel, pos shows which
        // path each dialog took.
        return new BDDialog.OnTwoConfirmListener() {
            public void onClickPositiveButton() { mCalls.add("pos"); }
            public void onClickNegativeButton() { mCalls.add("neg"); }
            public void onCancel() { mCalls.add("cancel"); }
        };
    }

    @Test
    public void confirmDialogsReportTheirButtonsAndCancelRules() {
        BDDialog.showOneButtonConfirmDialog(mActivity, "T", "M", false, "OK", false, new BDDialog.OnOneConfirmListener() {
            public void onClickButton() { mCalls.add("one"); }
            public void onCancel() { mCalls.add("cancel"); }
        });
        AlertDialog d = latest();
        assertEquals("M", shadowOf(d).getMessage().toString());
        // Both flags are false here; this line checks outside touches, and the back key is checked
        // next.
        assertFalse(shadowOf(d).isCancelableOnTouchOutside());
        // dialogCancelable false: the back key does not cancel
        d.onBackPressed();
        assertTrue(d.isShowing());
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("one"), mCalls);
        // The button both reports and dismisses, and only "one" is recorded, with no extra cancel.
        assertFalse(d.isShowing());

        mCalls.clear();
        BDDialog.showTwoButtonConfirmDialog(mActivity, "T", "M", "Yes", "No", true, two());
        d = latest();
        // Here the last flag governs only outside touches: the dialog shown below with false is
        // still cancelled by the back key.
        assertTrue(shadowOf(d).isCancelableOnTouchOutside());
        click(d, DialogInterface.BUTTON_NEGATIVE);
        BDDialog.showTwoButtonConfirmDialog(mActivity, "T", "M", "Yes", "No", false, two());
        // Trace: the negative tap gave "neg", this back press gives "cancel" once the looper
        // idles, and the next dialog's positive tap gives "pos".
        latest().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        BDDialog.showTwoButtonConfirmDialog(mActivity, "T", "M", "Yes", "No", false, two());
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("neg", "cancel", "pos"), mCalls);

        mCalls.clear();
        BDDialog.showThreeButtonConfirmDialog(mActivity, "T", "M", "A", "B", "C", true, new BDDialog.OnThreeConfirmListener() {
            public void onClickPositiveButton() { mCalls.add("pos"); }
            public void onClickNeutralButton() { mCalls.add("neutral"); }
            public void onClickNegativeButton() { mCalls.add("neg"); }
            public void onCancel() { mCalls.add("cancel"); }
        });
        d = latest();
        // Labels map A to positive, B to neutral and C to negative.
        assertEquals("B", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(d, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("neutral"), mCalls);
        // a finishing activity gets no dialog
        mActivity.finish();
        BDDialog.showTwoButtonConfirmDialog(mActivity, "T2", "M2", "Yes", "No", true, two());
        // No new dialog was made, so the latest one is still the three-button dialog.
        assertSame(d, latest());
    }

    private BDDialog.OnInputListener input() {
        return new BDDialog.OnInputListener() {
            public void onInput(String s) { mCalls.add("in:" + s); }
            public void onCancel() { mCalls.add("cancel"); }
        };
    }

    private EditText inputField() {
        // The input dialog's view is a LinearLayout whose first child is the text field.
        return (EditText) ((LinearLayout) shadowOf(latest()).getView()).getChildAt(0);
    }

    @Test
    public void inputDialogCapsLengthAndReportsTheText() {
        BDDialog.showInputDialog(mActivity, "T", "M", "abcdef", 3, "OK", "No", true, input());
        EditText et = inputField();
        // The initial text "abcdef" is cut to the limit of 3 characters.
        assertEquals("abc", et.getText().toString());
        et.setText("xyz123");
        // The limit also applies to later edits, so "xyz123" keeps "xyz", and the positive tap
        // then reports "in:xyz".
        assertEquals("xyz", et.getText().toString());
        click(latest(), DialogInterface.BUTTON_POSITIVE);

        BDDialog.showInputDialog(mActivity, "T", "M", null, 10, "OK", "No", true, input());
        // A null initial text shows an empty field, and confirming it reports an empty string,
        // "in:".
        assertEquals("", inputField().getText().toString());
        click(latest(), DialogInterface.BUTTON_POSITIVE);

        BDDialog.showInputDialog(mActivity, "T", "M", "kept", 10, "OK", "No", true, input());
        // The negative button reports onCancel, because the input listener has no separate
        // negative callback.
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("in:xyz", "in:", "cancel"), mCalls);
    }

    @Test
    public void listAndRadioChoicesReportThePickedPosition() {
        CharSequence[] items = {"a", "b", "c"};
        BDDialog.OnListSingleChoiceListener list = new BDDialog.OnListSingleChoiceListener() {
            public void onListSingleChoice(int position) { mCalls.add("list:" + position); }
            public void onCancel() { mCalls.add("cancel"); }
        };
        BDDialog.showListSingleChoiceDialog(mActivity, "T", null, items, true, list);
        assertEquals(3, shadowOf(latest()).getItems().length);
        // Tapping row 1 of the plain list reports "list:1" through onListSingleChoice.
        shadowOf(latest()).clickOnItem(1);

        // the tap-to-choose radio variant closes on the tap
        BDDialog.showRadioListSingleChoiceDialog(mActivity, "T", items, 0, true, list);
        AlertDialog d = latest();
        shadowOf(d).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping row 2 reports "list:2" and closes the dialog, even though row 0 started
        // selected.
        assertFalse(d.isShowing());

        BDDialog.OnRadioListSingleChoiceListener radio = new BDDialog.OnRadioListSingleChoiceListener() {
            public void onRadioItemSelected(int item) { mCalls.add("radio:" + item); }
            public void onPositiveButtonClick(int position) { mCalls.add("ok:" + position); }
            public void onNegativeButtonClick() { mCalls.add("neg"); }
            public void onNeturalButtonClick() { mCalls.add("neutral"); }
            public void onCancel() { mCalls.add("cancel"); }
        };
        BDDialog.showRadioListSingleChoiceDialog(mActivity, "T", items, 0, "OK", "Other", "No", true, radio);
        shadowOf(latest()).clickOnItem(1);
        // After onRadioItemSelected has reported the tap as "radio:1", the positive button reports
        // that tapped row 1 as "ok:1", not the initial 0.
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // the adapter variant reports the tap and the picked position too
        BDDialog.showRadioListAdapterSingleChoiceDialog(mActivity, "T", null, new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_single_choice, items), 0, "OK", "No", true, radio);
        shadowOf(latest()).clickOnItem(2);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("list:1", "list:2", "radio:1", "ok:1", "radio:2", "ok:2"), mCalls);
    }

    @Test
    public void checkListReportsCheckedIndicesInOrder() {
        final long[][] result = new long[2][];
        BDDialog.OnCheckListMultipleChoiceListener l = new BDDialog.OnCheckListMultipleChoiceListener() {
            public int onCheckItemSelected(int item) { mCalls.add("tap:" + item); return 0; }
            public void onPositiveButtonClick(long[] checked) { result[0] = checked; }
            public void onNegativeButtonClick() { mCalls.add("neg"); }
            public void onNeturalButtonClick(long[] checked) { result[1] = checked; }
        };
        CharSequence[] items = {"a", "b", "c", "d"};
        // Starts with row 3 checked, plus -1, which matches no row and does not appear in the
        // result.
        BDDialog.showCheckListMultipleChoiceDialog(mActivity, "T", items, new long[]{3, -1}, "OK", "Both", "No", true, l);
        shadowOf(latest()).clickOnItem(1);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        // Tapping row 1 adds it, and the checked rows come back in row order: {1, 3}.
        assertArrayEquals(new long[]{1, 3}, result[0]);

        // nothing checked: the positive button gives null, the neutral one an empty array
        BDDialog.showCheckListMultipleChoiceDialog(mActivity, "T", items, null, "OK", "Both", "No", true, l);
        click(latest(), DialogInterface.BUTTON_NEUTRAL);
        assertArrayEquals(new long[0], result[1]);
        // This overload has no neutral label; with nothing checked, its positive button gives
        // null.
        BDDialog.showCheckListMultipleChoiceDialog(mActivity, "T", items, null, "OK", "No", true, l);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertNull(result[0]);
        // Only the tap produced a tag; the button listeners write to result instead of mCalls.
        assertEquals(Arrays.asList("tap:1"), mCalls);

        // a long list whose checked last row is never shown
        CharSequence[] many = new CharSequence[60];
        Arrays.fill(many, "x");
        // Rows 0 and 59 of 60 start checked, and both buttons must report both, so the result
        // cannot depend on which rows have been laid out.
        BDDialog.showCheckListMultipleChoiceDialog(mActivity, "T", many, new long[]{0, 59}, "OK", "Both", "No", true, l);
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new long[]{0, 59}, result[0]);
        BDDialog.showCheckListMultipleChoiceDialog(mActivity, "T", many, new long[]{0, 59}, "OK", "Both", "No", true, l);
        click(latest(), DialogInterface.BUTTON_NEUTRAL);
        assertArrayEquals(new long[]{0, 59}, result[1]);
    }

    @Test
    public void customDialogHandsBackItsViewAndUsesTheGivenTheme() {
        TextView view = new TextView(mActivity);
        final Object[] got = new Object[1];
        BDDialog.OnCustomListener l = new BDDialog.OnCustomListener() {
            public void onCancel() { mCalls.add("cancel"); }
            public void onClickNegativeButton() { mCalls.add("neg"); }
            public void onClickPositiveButton(android.view.View v) { got[0] = v; }
        };
        BDDialog.showCustomDialog(mActivity, "T", view, "OK", "No", true, l);
        // The supplied view becomes the dialog's view as it is, and the positive tap hands the
        // same instance back.
        assertSame(view, shadowOf(latest()).getView());
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertSame(view, got[0]);

        int theme = android.R.style.Theme_Material_Dialog_Alert;
        BDDialog.showCustomDialog(mActivity, theme, "T", new TextView(mActivity), "OK", "No", true, l);
        // The theme overload wraps the dialog's context in a ContextThemeWrapper that carries the
        // given theme id.
        assertEquals(theme, ((ContextThemeWrapper) latest().getContext()).getThemeResId());
        latest().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the dialog reports onCancel, and the earlier positive tap added nothing to
        // mCalls.
        assertEquals(Arrays.asList("cancel"), mCalls);
    }

    @Test
    public void progressDialogShowsOnceAndHides() {
        DialogInterface.OnCancelListener l = d -> mCalls.add("cancel");
        BDDialog.showProgressDialog(mActivity, "T", "Working", "Stop", true, false, l);
        assertTrue(BDDialog.isProgressDialogShowing());
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        BDDialog.showProgressDialog(mActivity, "T", "Again", true, false, l);
        // A second show while one dialog is up keeps the first dialog instead of opening another.
        assertSame(first, ShadowDialog.getLatestDialog());
        assertFalse(shadowOf(first).isCancelableOnTouchOutside());
        BDDialog.hideProgressDialog();
        assertFalse(BDDialog.isProgressDialogShowing());

        BDDialog.showProgressDialog(mActivity, "T", "Working", "Stop", true, false, l);
        // The "Stop" label becomes the negative button; tapping it hides the dialog and calls the
        // cancel listener exactly once.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(BDDialog.isProgressDialogShowing());
        assertEquals(Arrays.asList("cancel"), mCalls);
    }

    private Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Each share helper wraps its intent in a chooser; this checks the wrapper and returns the
        // inner intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareAndEmailOpenAChooserWithTheRightIntent() throws Exception {
        BDDialog.sendEmailVia(mActivity, "Mail", "a@b.c", "Subj", "Body");
        Intent mail = chosen(shadowOf(mActivity).getNextStartedActivity());
        // The email intent uses the message/rfc822 type and carries the recipient as a one-element
        // array.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subj", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Uri uri = Uri.parse("content://x/1");
        BDDialog.shareDataVia(mActivity, "Share", uri);
        Intent data = chosen(shadowOf(mActivity).getNextStartedActivity());
        assertEquals("application/octet-stream", data.getType());
        assertEquals(uri, data.getParcelableExtra(Intent.EXTRA_STREAM));

        BDDialog.shareImageVia(mActivity, "Img", uri, "caption", 42);
        // Given a request code, the image share is started for a result, so it is read through
        // getNextStartedActivityForResult.
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(42, r.requestCode);
        // Clearing the started list keeps this intent from being taken as one started by the calls
        // below.
        shadowOf(mActivity).clearNextStartedActivities();
        assertEquals("caption", chosen(r.intent).getStringExtra(Intent.EXTRA_TEXT));

        File f = File.createTempFile("share", ".txt");
        BDDialog.shareMultipleDataVia(mActivity, "Many", new ArrayList<>(Arrays.asList(f.getPath(), "/no/such/file")));
        Intent many = chosen(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        // Only the existing temp file is attached; the missing path is skipped, so one stream
        // remains.
        assertEquals(1, many.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // nothing to share opens nothing
        BDDialog.shareTextVia(mActivity, "Text", "");
        BDDialog.shareMultipleDataVia(mActivity, "Many", new ArrayList<>(Arrays.asList("/no/such/file")));
        // Empty text and a list of only missing files start no activity, so nothing is queued.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        BDDialog.shareTextVia(mActivity, "Text", "hello");
        assertEquals("hello", chosen(shadowOf(mActivity).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
    }
}
