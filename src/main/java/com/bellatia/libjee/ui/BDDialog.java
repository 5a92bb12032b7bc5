/*
 * Static helpers that open Android dialogs and system share choosers, then pass the user's choice
 * back through small listener interfaces. Most show and share methods first cast the Context to
 * Activity and return quietly when it is finishing, so a non-Activity Context there throws
 * ClassCastException. Overloads that take int IDs turn them into text with getText or getTextArray
 * and pass the result to the matching CharSequence overload, which builds the dialog. Most
 * alert-style dialogs are kept in the shared field ad and the progress dialog in pd, so
 * destroyAlertDialog, hideProgressDialog and updateProgressDialog act only on the most recent of
 * each. Date and time pickers are not kept in either field.
 */
package com.bellatia.libjee.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.widget.TextViewCompat;

import com.bellatia.libjee.utils.BDDate;
import com.bellatia.libjee.utils.BDFile;
import com.bellatia.libjee.utils.BDLog;
import com.bellatia.libjee.utils.Device;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every member is static, so callers use the class without an instance, and all dialogs opened
 * through it share the two fields below.
 */
public class BDDialog {

    private static final String TAG = "BDDialog";

    /**
     * The newest alert-style dialog. Each show method that assigns it drops the old reference
     * without dismissing that dialog, so destroyAlertDialog reaches only the last one. Date and
     * time picker dialogs are never stored here.
     */
    private static AlertDialog ad;
    /**
     * The single progress dialog. The showProgressDialog overloads set it, and only
     * hideProgressDialog clears it, and then only after a dismiss that does not throw.
     */
    private static ProgressDialog pd;

    // =============================================================================================
    // Utility methods
    // =============================================================================================

    public static void destroyAlertDialog() {
        // Does nothing when no dialog is stored or the stored one is already hidden. In that case
        // ad keeps its old reference rather than going back to null.
        if (ad != null && ad.isShowing()) {
            try {
                // If dismiss throws, the exception is swallowed and the next line is skipped, so
                // ad still points at the dialog.
                ad.dismiss();
                ad = null;
            } catch (Exception e) {
            }
        }
    }

    public static void hideProgressDialog() {
        // Same rule as destroyAlertDialog. A pd that is stored but no longer showing stays set,
        // and showProgressDialog will still open a new one because its guard checks isShowing as
        // well as null.
        if (pd != null && pd.isShowing()) {
            try {
                pd.dismiss();
                pd = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both bounds are inclusive. With min 21 and max 22 the result is true on API 21 and API 22
     * and false on 20 and 23.
     */
    private static boolean isBetweenAndroidVersions(int min, int max) {
        return android.os.Build.VERSION.SDK_INT >= min && android.os.Build.VERSION.SDK_INT <= max;
    }

    /**
     * True when the manufacturer string equals "samsung" in any letter case and the API level is
     * 21 or 22 (LOLLIPOP to LOLLIPOP_MR1). showDatePickerDialog uses it to choose a themed
     * context.
     */
    private static boolean isBrokenSamsungDevice() {
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
                isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Looks only at pd, so it sees only a progress dialog opened through this class.
     */
    public static boolean isProgressDialogShowing() {
        return pd != null && pd.isShowing();
    }

    public static void sendEmailVia(Context ctx, String title, String email, String subject, String text) {
        // Sends with no attachment by passing a null Uri to the full overload.
        sendEmailVia(ctx, title, email, subject, text, null);
    }

    public static void sendEmailVia(Context ctx, String title, String email, String subject, String text, Uri uri) {
        // No chooser is started for a finishing activity, and the caller gets no signal that
        // nothing happened.
        if (((Activity) ctx).isFinishing())
            return;

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that say they handle email messages.
        intent.setType("message/rfc822");
        // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
        // one-element array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The attachment is optional and is added as EXTRA_STREAM only when a Uri is given.
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        // createChooser makes the system picker appear with the given title each time, rather than
        // going straight to a default app.
        ctx.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareDataVia(Context ctx, String title, Uri uri) {
        // A null MIME type makes the full overload fall back to application/octet-stream.
        shareDataVia(ctx, title, uri, null);
    }

    public static void shareDataVia(Context ctx, String title, Uri uri, String mimeType) {
        // A null Uri returns before the Activity cast, so this check holds even for a non-Activity
        // Context.
        if (uri == null) {
            return;
        }

        if (((Activity) ctx).isFinishing())
            return;

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Without a MIME type the stream is offered as generic binary data, which lets any app
        // that accepts streams appear in the chooser.
        intent.setType((mimeType == null) ? "application/octet-stream" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        ctx.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Same intent as the overload above, but started with startActivityForResult, so the
     * Activity's onActivityResult receives requestCode when the chooser returns.
     */
    public static void shareDataVia(Context ctx, String title, Uri uri, String mimeType, int requestCode) {
        if (uri == null) {
            return;
        }

        if (((Activity) ctx).isFinishing())
            return;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType((mimeType == null) ? "application/octet-stream" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        ((Activity) ctx).startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }

    @Deprecated
    public static void shareDataVia(Context ctx, String title, String filepath) {
        shareDataVia(ctx, title, filepath, null);
    }

    @Deprecated
    public static void shareDataVia(Context ctx, String title, String filepath, String mimeType) {
        // Nothing happens for a null path or one that BDFile.isFile rejects, and the caller is not
        // told.
        if (filepath == null || !BDFile.isFile(filepath))
            return;

        if (((Activity) ctx).isFinishing())
            return;

        File file = new File(filepath);
        // The path becomes a file-scheme Uri. The log line records it with the byte length of the
        // file.
        Uri uri = Uri.fromFile(file);
        BDLog.i(TAG, "shareDataVia: " + uri + ", filesize: " + file.length());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType((mimeType == null) ? "application/octet-stream" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        ctx.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareImageVia(Context ctx, String title, Uri uri) {
        if (uri == null) {
            return;
        }

        if (((Activity) ctx).isFinishing())
            return;

        BDLog.i(TAG, "shareImageVia: " + uri);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        ctx.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Like the overload above, but the result comes back to the Activity under requestCode.
     */
    public static void shareImageVia(Context ctx, String title, Uri uri, int requestCode) {
        if (uri == null) {
            return;
        }

        if (((Activity) ctx).isFinishing())
            return;

        BDLog.i(TAG, "shareImageVia: " + uri);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        ((Activity) ctx).startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }

    /**
     * A non-null text is sent as EXTRA_TEXT next to the image, so targets that support it can show
     * it as a caption.
     */
    public static void shareImageVia(Context ctx, String title, Uri uri, String text) {
        if (uri == null) {
            return;
        }

        if (((Activity) ctx).isFinishing())
            return;

        BDLog.i(TAG, "shareImageVia: " + uri);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        ctx.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Combines the caption and the requestCode variants. A null text sends the image alone.
     */
    public static void shareImageVia(Context ctx, String title, Uri uri, String text, int requestCode) {
        if (uri == null) {
            return;
        }

        if (((Activity) ctx).isFinishing())
            return;

        BDLog.i(TAG, "shareImageVia: " + uri);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        ((Activity) ctx).startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }

    @Deprecated
    public static void shareImageVia(Context ctx, String title, String filepath) {
        // Checks the path first and then builds a file-scheme Uri for the Uri overload, which runs
        // its own null and finishing checks again.
        if (!BDFile.isFile(filepath))
            return;

        if (((Activity) ctx).isFinishing())
            return;

        shareImageVia(ctx, title, Uri.fromFile(new File(filepath)));
    }

    @Deprecated
    public static void shareImageVia(Context ctx, String title, String filepath, int requestCode) {
        // Same path check as above, then passes requestCode through so the Activity receives the
        // result.
        if (!BDFile.isFile(filepath))
            return;

        if (((Activity) ctx).isFinishing())
            return;

        shareImageVia(ctx, title, Uri.fromFile(new File(filepath)), requestCode);
    }

    @Deprecated
    public static void shareMultipleDataVia(Context ctx, String title, ArrayList<String> filepathes) {
        // Delegates with a null MIME type, which falls back to application/octet-stream.
        shareMultipleDataVia(ctx, title, filepathes, null);
    }

    @Deprecated
    public static void shareMultipleDataVia(Context ctx, String title, ArrayList<String> filepathes, String mimeType) {
        // A null or empty list returns before the Activity cast.
        if (filepathes == null || filepathes.size() == 0)
            return;

        if (((Activity) ctx).isFinishing())
            return;

        // Paths that do not name an existing regular file are skipped without notice. For example,
        // with ["/a.txt", "/gone.txt"] where only the first exists, one Uri is shared.
        ArrayList<Uri> alUri = new ArrayList<>();
        for (String filepath : filepathes) {
            File file = new File(filepath);
            if (!file.isFile()) {
                continue;
            }
            alUri.add(Uri.fromFile(file));
        }

        // If every path was skipped, no chooser is started.
        if (alUri.size() == 0) {
            return;
        }
        BDLog.i(TAG, "shareMultipleDataVia, startActivity, size: " + alUri.size());

        // ACTION_SEND_MULTIPLE carries the whole Uri list under EXTRA_STREAM, so one target app
        // receives all the files together.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType((mimeType == null) ? "application/octet-stream" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, alUri);
        ctx.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareMultipleUriVia(Context ctx, String title, ArrayList<Uri> alUri) {
        // Delegates with a null MIME type, which becomes application/octet-stream.
        shareMultipleUriVia(ctx, title, alUri, null);
    }

    public static void shareMultipleUriVia(Context ctx, String title, ArrayList<Uri> alUri, String mimeType) {
        // A null or empty list returns before the Activity cast, so no chooser opens for it.
        if (alUri == null || alUri.size() == 0) {
            return;
        }

        if (((Activity) ctx).isFinishing())
            return;

        if (alUri.size() == 0) {
            return;
        }
        BDLog.i(TAG, "shareMultipleDataVia, startActivity, size: " + alUri.size());

        // The log and the intent report how many Uris are sent, for example 3 for a list of three,
        // with no check that each one can be read.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType((mimeType == null) ? "application/octet-stream" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, alUri);
        ctx.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareTextVia(Context ctx, String title, String text) {
        // Null or empty text shares nothing.
        if (text == null || text.length() == 0) {
            return;
        }

        if (((Activity) ctx).isFinishing())
            return;

        // The whole shared text goes to the log through BDLog.
        BDLog.i(TAG, "shareTextVia: " + text);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The text/plain type together with EXTRA_TEXT lets messaging and note apps receive the
        // string directly.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        ctx.startActivity(Intent.createChooser(intent, title));
    }

    // =============================================================================================
    // Check list multi choice dialog
    // =============================================================================================

    public static void showCheckListMultipleChoiceDialog(Context ctx, int title, int items, long[] checkedItems, int positiveBtnText, int neutralBtnTExt, int negativeBtnText, boolean cancelable, OnCheckListMultipleChoiceListener listener) {

        // Resolves the title, the three button labels and the string-array resource items. The
        // neutral label is never null here, so this overload always shows three buttons.
        showCheckListMultipleChoiceDialog(ctx, ctx.getText(title), ctx.getResources().getTextArray(items), checkedItems, ctx.getText(positiveBtnText), ctx.getText(neutralBtnTExt), ctx.getText(negativeBtnText), cancelable, listener);
    }

    public static void showCheckListMultipleChoiceDialog(Context ctx, int title, int items, long[] checkedItems, int positiveBtnText, int negativeBtnText, boolean cancelable, OnCheckListMultipleChoiceListener listener) {

        // Forwards to the CharSequence overload that passes a null neutral label, so only the
        // positive and negative buttons appear.
        showCheckListMultipleChoiceDialog(ctx, ctx.getText(title), ctx.getResources().getTextArray(items), checkedItems, ctx.getText(positiveBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    /**
     * Shows a multi-choice list. Ticks start from checkedItems, each toggle is reported to
     * onCheckItemSelected, and the final set of ticked indices goes to the positive or neutral
     * callback.
     */
    public static void showCheckListMultipleChoiceDialog(Context ctx, CharSequence title, CharSequence[] items, long[] checkedItems, final CharSequence positiveBtnText, final CharSequence neutralBtnText, CharSequence negativeBtnText, boolean cancelable, final OnCheckListMultipleChoiceListener listener) {
        if (((Activity) ctx).isFinishing())
            return;

        // One flag per item. AlertDialog writes into this same array as rows are toggled, so the
        // button handlers below read the current ticks from it and not from the list view.
        final boolean[] checkedStates = new boolean[items.length];

        if (checkedItems != null) {
            for (long item : checkedItems) {
                // Entries equal to -1 are skipped, and every other value is used as an index. A
                // value outside 0 to items.length - 1 throws ArrayIndexOutOfBoundsException before
                // the dialog is built. For example, with four items and {1, -1, 3}, rows 1 and 3
                // start ticked.
                if (item != -1) {
                    checkedStates[(int) item] = true;
                }
            }
        }

        AlertDialog.Builder builder = (new AlertDialog.Builder(ctx)).setMultiChoiceItems(items, checkedStates, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface d, int which, boolean isChecked) {
                if (listener != null) {
                    // A return value of 1 closes the dialog at once and any other value keeps it
                    // open. The toggle is already stored in checkedStates either way, but no
                    // button callback runs when it closes this way.
                    if (listener.onCheckItemSelected(which) == 1)
                        d.dismiss();
                }
            }
        }).setTitle(title).setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed first, so the listener runs with it already closing.
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegativeButtonClick();
                }
            }
        }).setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The checked entries of checkedStates size the result array and give its indices, in
                // ascending order; the list view only knows the rows it has shown. For example,
                // with items 0, 2 and 5 checked, the result is {0, 2, 5}.
                int count = 0;
                for (boolean checked : checkedStates)
                    if (checked) count++;
                BDLog.i(TAG, "checkedItemCount: " + count);

                // Stays null when nothing is ticked, so the positive callback gets null, while the
                // neutral callback gets a zero-length array in the same case.
                long[] ariChecked = null;
                if (count > 0) {
                    ariChecked = new long[count];
                    int j = 0;
                    for (int i = 0; i < checkedStates.length; i++) {
                        if (checkedStates[i] == true) {
                            ariChecked[j++] = i;
                        }
                    }
                }

                if (listener != null) {
                    listener.onPositiveButtonClick(ariChecked);
                }
            }
        });

        // The neutral button is added only for a non-null label, which is how the overload without
        // a neutral text gets two buttons.
        if (neutralBtnText != null) {
            builder.setNeutralButton(neutralBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    int count = 0;
                    // Counts the ticks in the same way as the positive handler, so both callbacks
                    // receive the same ascending indices.
                    for (boolean checked : checkedStates)
                        if (checked) count++;

                    // Always allocated here, so no ticks gives a zero-length array instead of
                    // null.
                    long[] ariChecked = new long[count];
                    int j = 0;
                    for (int i = 0; i < checkedStates.length; i++) {
                        if (checkedStates[i] == true) {
                            ariChecked[j++] = i;
                        }
                    }

                    if (listener != null) {
                        listener.onNeturalButtonClick(ariChecked);
                    }
                }
            });
        }

        // The dialog is stored in ad so destroyAlertDialog can close it. The cancelable flag
        // covers only touches outside the dialog, and no cancel listener is set, so a cancel by
        // back or outside touch notifies no callback.
        ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelable);
        ad.show();
    }

    public static void showCheckListMultipleChoiceDialog(Context ctx, CharSequence title, CharSequence[] items, long[] checkedItems, final CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, final OnCheckListMultipleChoiceListener listener) {

        showCheckListMultipleChoiceDialog(ctx, title, items, checkedItems, positiveBtnText, null, negativeBtnText, cancelable, listener);
    }

    /**
     * Callbacks for the multi-choice dialog. onCheckItemSelected decides whether a toggle closes
     * it, and the button callbacks receive item indices in ascending order.
     */
    public interface OnCheckListMultipleChoiceListener {
        int onCheckItemSelected(int item);

        void onPositiveButtonClick(long[] ariChecked);

        void onNegativeButtonClick();

        void onNeturalButtonClick(long[] ariChecked);
    }

    // =============================================================================================
    // Custom dialog
    // =============================================================================================

    public static void showCustomDialog(Context ctx, int title, final View view, int positiveBtnText, int negativeBtnText, boolean cancelable, final OnCustomListener listener) {
        // Resolves the title and button labels, then goes through the CharSequence overload, which
        // uses a null theme and turns off the keyboard and fade options.
        showCustomDialog(ctx, ctx.getText(title), view, ctx.getText(positiveBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    public static void showCustomDialog(Context ctx, CharSequence title, final View view, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, final OnCustomListener listener) {

        // A null themeId leads to the default dialog theme further down.
        showCustomDialog(ctx, null, title, view, positiveBtnText, negativeBtnText, cancelable, listener);
    }

    public static void showCustomDialog(Context ctx, CharSequence title, final View view, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, boolean forceKeyboardShow, final OnCustomListener listener) {

        // Keeps the default theme but passes forceKeyboardShow on to the full overload.
        showCustomDialog(ctx, null, title, view, positiveBtnText, negativeBtnText, cancelable, forceKeyboardShow, false, listener);
    }

    public static void showCustomDialog(Context ctx, final Integer themeId, CharSequence title, final View view, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, final OnCustomListener listener) {

        // Uses the given theme with no forced keyboard and no button fade.
        showCustomDialog(ctx, themeId, title, view, positiveBtnText, negativeBtnText, cancelable, false, false, listener);
    }

    /**
     * Shows the caller's view with positive and negative buttons. Each way the dialog can close
     * hides the soft keyboard through Device.hideSoftKeyboard before it reaches the listener.
     */
    public static void showCustomDialog(Context ctx, final Integer themeId, CharSequence title, final View view, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, boolean forceKeyboardShow, boolean forceFullColorButton, final OnCustomListener listener) {
        if (((Activity) ctx).isFinishing())
            return;

        // A null themeId becomes 0, which AlertDialog.Builder takes as "use the default alert
        // dialog theme of the context".
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx, themeId != null ? themeId : 0);
        builder.setTitle(title).setView(view).setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The keyboard is hidden before the listener runs. The listener gets the same view
                // so it can read any fields inside it.
                Device.hideSoftKeyboard(view);
                if (listener != null) {
                    listener.onClickPositiveButton(view);
                }
            }
        }).setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Device.hideSoftKeyboard(view);
                if (listener != null) {
                    listener.onClickNegativeButton();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back-key and outside-touch cancels also hide the keyboard and are reported as
                // onCancel, separately from the negative button.
                Device.hideSoftKeyboard(view);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // A final local copy lets the show listener reach this exact dialog even if a later call
        // has already replaced ad.
        final AlertDialog fAd = builder.create();
        ad = fAd;

        // fade the buttons in once the dialog is shown
        if (forceFullColorButton) {
            ad.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (fAd != null) {
                        // The buttons stay invisible for the first 500 ms, then fade from fully
                        // transparent to fully opaque over 1000 ms, reaching full opacity 1.5
                        // seconds after the dialog is shown. Both buttons share this one animation
                        // object.
                        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(1000);
                        anim.setStartOffset(500);
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                        // getButton returns the buttons only after the dialog has been shown,
                        // which is why the fade starts inside OnShowListener.
                        fAd.getButton(AlertDialog.BUTTON_POSITIVE).startAnimation(anim);
                        fAd.getButton(AlertDialog.BUTTON_NEGATIVE).startAnimation(anim);
                    }
                }
            });
        }

        ad.setCanceledOnTouchOutside(cancelable);
        // SOFT_INPUT_STATE_VISIBLE asks the window to open the keyboard as the dialog appears. The
        // null check skips this when the dialog has no window yet.
        if (forceKeyboardShow) {
            if (ad.getWindow() != null)
                ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        ad.show();
    }

    /**
     * Callbacks for the custom dialog. The positive callback receives the caller's view so its
     * input can be read.
     */
    public interface OnCustomListener {
        void onCancel();

        void onClickNegativeButton();

        void onClickPositiveButton(View v);
    }

    // =============================================================================================
    // Date picker dialog
    // =============================================================================================

    public static void showDatePickerDialog(Context ctx, String title, BDDate date, BDDate minDate, boolean isShowYear, String positiveBtnText, String negativeBtnText, boolean cancelable, OnPickDate listener) {
        // On Samsung devices with API 21 or 22 the picker is built on a context themed with a
        // platform dialog style. On other devices it uses ctx unchanged.
        Context dtx;
        if (isBrokenSamsungDevice()) {
            // Inside this branch the API level is already at least 21, so the HONEYCOMB test
            // always picks Theme_Holo_Dialog.
            dtx = new ContextThemeWrapper(ctx, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? android.R.style.Theme_Holo_Dialog : android.R.style.Theme_Dialog);
        } else {
            dtx = ctx;
        }
        // DatePickerDialog takes a zero-based month, so one is subtracted from date.getMonth(). A
        // value of 3 opens on month index 2. The date argument must be non-null.
        FixedDatePickerDialog dialog = new FixedDatePickerDialog(dtx, new OnDateSetListener(listener), date.getYear(), date.getMonth() - 1, date.getDayOfMonth());

        if (minDate != null) {
            DatePicker dp;
            try {
                // The superclass of FixedDatePickerDialog is DatePickerDialog, and its private
                // mDatePicker field holds the picker. If the field cannot be found or read, the
                // method returns without showing any dialog.
                Field f = dialog.getClass().getSuperclass().getDeclaredField("mDatePicker");
                f.setAccessible(true);
                dp = (DatePicker) f.get(dialog);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }

            // The minimum is moved to 00:00:00 on its own day so the whole of that day can be
            // picked. For example, a minDate at 14:30 becomes 00:00:00 on the same date.
            Calendar c = minDate.getCalendar();
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            dp.setMinDate(c.getTimeInMillis());
        }

        // The picker is looked up again here on its own, so hiding the year works with or without
        // a minimum date.
        if (!isShowYear) {
            DatePicker dp;
            try {
                Field f = dialog.getClass().getSuperclass().getDeclaredField("mDatePicker");
                f.setAccessible(true);
                dp = (DatePicker) f.get(dialog);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }

            try {
                // Scans the picker's declared fields for either year name and hides each match. If
                // neither name exists, the year stays visible and the dialog is still shown.
                Field[] datePickerFields = dp.getClass().getDeclaredFields();
                for (Field datePickerField : datePickerFields) {
                    if (datePickerField.getName().equals("mYearSpinner") || datePickerField.getName().equals("mYearPicker")) {
                        datePickerField.setAccessible(true);
                        Object yearPicker = datePickerField.get(dp);
                        ((View) yearPicker).setVisibility(View.GONE);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
        }

        dialog.setTitle(title);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling clears the shared confirmation flag. The listener is called with no
                // null check on cancel or on the negative button, so it must not be null.
                FixedDatePickerDialog.mConfirmed = false;
                listener.onCancel();
            }
        });
        // The dialog is its own positive listener. DatePickerDialog's click handling then passes
        // the picker's date to the OnDateSetListener given in the constructor.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveBtnText, dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button reports onCancel but leaves FixedDatePickerDialog.mConfirmed
                // as it was.
                listener.onCancel();
            }
        });
        // No null check is made on title or on the button labels before they are handed to the
        // dialog, and the dialog is shown without being stored in ad.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /**
     * Records each chosen date in FixedDatePickerDialog's static fields, then forwards it to the
     * caller. monthOfYear stays zero-based, so March arrives as 2.
     */
    private static class OnDateSetListener implements DatePickerDialog.OnDateSetListener {
        private OnPickDate listener;

        public OnDateSetListener(OnPickDate listener) {
            this.listener = listener;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // These fields are static, so every date dialog shares them and each confirmed pick
            // overwrites the last.
            FixedDatePickerDialog.mYear = year;
            FixedDatePickerDialog.mMonth = monthOfYear;
            FixedDatePickerDialog.mDay = dayOfMonth;
            if (listener != null) {
                listener.onDateSet(year, monthOfYear, dayOfMonth);
            }
        }
    }

    /**
     * Callbacks for the date picker. onDateSet receives a zero-based month, and onCancel covers
     * both the negative button and cancelling.
     */
    public interface OnPickDate {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);

        void onCancel();
    }

    /**
     * Adds nothing to DatePickerDialog but static fields. Its superclass is what the reflection in
     * showDatePickerDialog reads.
     */
    public static class FixedDatePickerDialog extends DatePickerDialog {
        /**
         * In this class it is only ever assigned false, by the cancel listener.
         */
        public static boolean mConfirmed = false;
        /**
         * The last date passed to OnDateSetListener, with the month zero-based. Each is 0 until
         * the first pick.
         */
        public static int mYear, mMonth, mDay;

        public FixedDatePickerDialog(Context context,
                                     DatePickerDialog.OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
            super(context, listener, year, monthOfYear, dayOfMonth);
        }
    }

    // =============================================================================================
    // Input dialog
    // =============================================================================================

    public static void showInputDialog(Context ctx, int title, int msg, CharSequence input, int hint, int maxLength, int enterCase, int positiveBtnText, int negativeBtnText, boolean cancelable, OnInputListener listener) {

        // enterCase is passed through as the EditText input type, and the initial text starts
        // fully selected.
        showInputDialog(ctx, ctx.getText(title), ctx.getText(msg), input, ctx.getText(hint), maxLength, enterCase, true, ctx.getText(positiveBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    public static void showInputDialog(Context ctx, int title, int msg, CharSequence input, int hint, int maxLength, int positiveBtnText, int negativeBtnText, boolean cancelable, OnInputListener listener) {

        // Uses TYPE_TEXT_FLAG_AUTO_COMPLETE as the input type and starts with the text selected.
        showInputDialog(ctx, ctx.getText(title), ctx.getText(msg), input, ctx.getText(hint), maxLength, InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, true, ctx.getText(positiveBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    public static void showInputDialog(Context ctx, int title, int msg, CharSequence input, int maxLength, int positiveBtnText, int negativeBtnText, boolean cancelable, OnInputListener listener) {

        // Same defaults as above, but the field has no hint.
        showInputDialog(ctx, ctx.getText(title), ctx.getText(msg), input, null, maxLength, InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, true, ctx.getText(positiveBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    public static void showInputDialog(Context ctx, CharSequence title, CharSequence msg, CharSequence input, int maxLength, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, OnInputListener listener) {

        // CharSequence form with no hint, the auto-complete input type and the text preselected.
        showInputDialog(ctx, title, msg, input, null, maxLength, InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, true, positiveBtnText, negativeBtnText, cancelable, listener);
    }

    /**
     * Shows a single EditText under the title and message. The typed string goes to onInput on the
     * positive button, while negative, back and outside touch all go to onCancel, and each path
     * hides the keyboard first.
     */
    public static void showInputDialog(Context ctx, CharSequence title, CharSequence msg, final CharSequence input, final CharSequence hint, int maxLength, int enterCase, final boolean selectAllOnPopup, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, final OnInputListener listener) {
        if (((Activity) ctx).isFinishing())
            return;

        // The EditText sits inside a LinearLayout so that its LinearLayout.LayoutParams, and so
        // its margins, take effect.
        LinearLayout layout = new LinearLayout(ctx);
        final EditText inputEt = new EditText(ctx);
        // IME_ACTION_NONE keeps the keyboard's action key from triggering a special action such as
        // Done or Go.
        inputEt.setImeOptions(EditorInfo.IME_ACTION_NONE);
        InputFilter[] filters = new InputFilter[1];
        // The LengthFilter caps typed and pasted text, and setText below is filtered too. With
        // maxLength 10, a 12-character input shows only its first 10 characters.
        filters[0] = new InputFilter.LengthFilter(maxLength);
        inputEt.setFilters(filters);
        if (hint != null) {
            inputEt.setHint(hint);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are raw pixels, not dp, so they look smaller on denser screens.
        int margin = 20;
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;
        params.bottomMargin = margin;
        inputEt.setLayoutParams(params);

        // Null or empty input leaves the field blank with no selection to apply.
        if (input != null && input.length() > 0) {
            inputEt.setText(input);
            if (Device.GTE_HC) {
                // The selection is applied again whenever the field's width or height changes,
                // which includes its first layout once the dialog appears. For input "hello" this
                // selects 0 to 5, or puts the cursor at 5 when selectAllOnPopup is false.
                inputEt.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (right != oldRight || bottom != oldBottom) {
                            try {
                                if (selectAllOnPopup) {
                                    inputEt.setSelection(0, input.length());
                                } else {
                                    inputEt.setSelection(input.length(), input.length());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // Without the layout listener the selection is set once, right away, before the
                // dialog is laid out.
                if (selectAllOnPopup) {
                    inputEt.setSelection(0, input.length());
                } else {
                    inputEt.setSelection(input.length(), input.length());
                }
            }
        }
        // The input type is set after the text and selection, and the caller's enterCase replaces
        // the EditText's default type completely.
        inputEt.setInputType(enterCase);
        layout.addView(inputEt);
        // Focus is requested before the dialog is created so the EditText holds focus and takes
        // the keyboard when the window opens.
        inputEt.requestFocus();

        AlertDialog.Builder builder = (new AlertDialog.Builder(ctx)).setTitle(title).setMessage(msg).setView(layout).setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read before the keyboard is hidden and is passed on even when empty.
                String input = inputEt.getText().toString();
                Device.hideSoftKeyboard(inputEt);
                if (listener != null) {
                    listener.onInput(input);
                }
            }
        }).setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Device.hideSoftKeyboard(inputEt);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Device.hideSoftKeyboard(inputEt);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // AlertDialog.Builder.setOnDismissListener exists from API 17 (JELLY_BEAN_MR1). On older
        // versions only the three handlers above hide the keyboard.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Device.hideSoftKeyboard(inputEt);
                }
            });
        }

        ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelable);
        // The window is asked to open the keyboard as soon as the dialog shows, so the user can
        // type at once.
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ad.show();
    }

    public static void showInputDialog(Context ctx, CharSequence title, CharSequence msg, CharSequence input, CharSequence hint, int maxLength, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, OnInputListener listener) {

        showInputDialog(ctx, title, msg, input, hint, maxLength, InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, true, positiveBtnText, negativeBtnText, cancelable, listener);
    }

    /**
     * Callbacks for the input dialog. onInput gets the final text, which can be empty.
     */
    public interface OnInputListener {
        void onInput(String input);

        void onCancel();
    }

    // =============================================================================================
    // List adapter
    // =============================================================================================

    public static void showListAdapterSingleChoiceDialog(Context ctx, int title, int msg, ListAdapter adapter, boolean cancelable, OnListSingleChoiceListener listener) {
        // Resolves the title and message IDs, then forwards them with the adapter unchanged.
        showListAdapterSingleChoiceDialog(ctx, ctx.getText(title), ctx.getText(msg), adapter, cancelable, listener);
    }

    public static void showListAdapterSingleChoiceDialog(Context ctx, CharSequence title, CharSequence msg, ListAdapter adapter, boolean cancelable, final OnListSingleChoiceListener listener) {
        if (((Activity) ctx).isFinishing())
            return;

        // Rows come from the caller's adapter. Tapping a row reports its position, and AlertDialog
        // closes an item-list dialog after the tap.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (listener != null) {
                    listener.onListSingleChoice(item);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // Kept in ad. cancelable covers only outside touches, and both that and the back key are
        // reported as onCancel.
        ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelable);
        ad.show();
    }

    // =============================================================================================
    // List single choice dialog
    // =============================================================================================

    /**
     * The choises are list.
     * See also {@link #.showRadioListSingleChoiceDialog}
     */
    public static void showListSingleChoiceDialog(Context ctx, int title, int msg, int items, boolean cancelable, OnListSingleChoiceListener listener) {
        // Resolves the title, the message and the string-array resource before forwarding.
        showListSingleChoiceDialog(ctx, ctx.getText(title), ctx.getText(msg), ctx.getResources().getTextArray(items), cancelable, listener);
    }

    /**
     * See also {@link #.showRadioListSingleChoiceDialog}
     */
    public static void showListSingleChoiceDialog(Context ctx, CharSequence title, CharSequence msg, CharSequence[] items, boolean cancelable, OnListSingleChoiceListener listener) {
        // Uses the standard dialog title instead of the custom TextView title.
        showListSingleChoiceDialog(ctx, title, msg, items, cancelable, false, listener);
    }

    /**
     * See also {@link #.showRadioListSingleChoiceDialog}
     */
    public static void showListSingleChoiceDialog(Context ctx, CharSequence title, CharSequence msg, CharSequence[] items, boolean cancelable, boolean useTextTitle, final OnListSingleChoiceListener listener) {
        if (((Activity) ctx).isFinishing())
            return;

        // A tap reports the row index and then closes the dialog. There are no buttons, so
        // cancelling is the only other way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onListSingleChoice(which);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Replaces the standard title with a TextView: large text, padding of 22 dp on the left,
        // top and right, none at the bottom, and at most two lines.
        if (useTextTitle) {
            TextView titleTv = new TextView(ctx);
            titleTv.setText(title);
            TextViewCompat.setTextAppearance(titleTv, android.R.style.TextAppearance_Large);
            // Device.dpToPixel turns 22 dp into pixels, and the cast drops any fraction.
            int titlePadding = (int) Device.dpToPixel(22);
            titleTv.setPadding(titlePadding, titlePadding, titlePadding, 0);
            titleTv.setMaxLines(2);
            builder.setCustomTitle(titleTv);
        }

        ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelable);
        ad.show();
    }

    /**
     * Callbacks shared by the plain and radio single-choice lists. position is the zero-based row
     * index.
     */
    public interface OnListSingleChoiceListener {
        void onListSingleChoice(int position);

        void onCancel();
    }

    // =============================================================================================
    // One button confirm dialog
    // =============================================================================================

    /**
     * Cancelable can dismiss this dialog by touching outside.
     */
    public static void showOneButtonConfirmDialog(Context ctx, int title, int msg, int positiveBtnText, boolean cancelable, final OnOneConfirmListener listener) {
        // Passes true for dialogCancelable, so the back key can close the dialog.
        showOneButtonConfirmDialog(ctx, ctx.getText(title), ctx.getText(msg), true, ctx.getText(positiveBtnText), cancelable, listener);
    }

    public static void showOneButtonConfirmDialog(Context ctx, int title, int msg, boolean dialogCancelable, int positiveBtnText, boolean cancelable, final OnOneConfirmListener listener) {
        // Resolves the resource IDs and keeps the caller's choice of whether the back key can
        // cancel.
        showOneButtonConfirmDialog(ctx, ctx.getText(title), ctx.getText(msg), dialogCancelable, ctx.getText(positiveBtnText), cancelable, listener);
    }

    /**
     * Cancelable can dismiss this dialog by touching outside.
     */
    public static void showOneButtonConfirmDialog(Context ctx, CharSequence title, CharSequence msg, CharSequence positiveBtnText, boolean cancelable, final OnOneConfirmListener listener) {

        // CharSequence form with the back key allowed to cancel.
        showOneButtonConfirmDialog(ctx, title, msg, true, positiveBtnText, cancelable, listener);
    }

    public static void showOneButtonConfirmDialog(Context ctx, CharSequence title, CharSequence msg, boolean dialogCancelable, CharSequence positiveBtnText, boolean cancelable, final OnOneConfirmListener listener) {

        // Shows the message as plain text, without clickable links.
        showOneButtonConfirmDialog(ctx, title, msg, dialogCancelable, positiveBtnText, cancelable, false, listener);
    }

    /**
     * One-button dialog. dialogCancelable goes to setCancelable, which covers the back key, and
     * cancelable goes to setCanceledOnTouchOutside. Any cancel is reported as onCancel.
     */
    public static void showOneButtonConfirmDialog(Context ctx, CharSequence title, CharSequence msg, boolean dialogCancelable, CharSequence positiveBtnText, boolean cancelable, boolean linkMsgs, final OnOneConfirmListener listener) {
        if (((Activity) ctx).isFinishing())
            return;

        AlertDialog.Builder builder = (new AlertDialog.Builder(ctx)).setTitle(title).setMessage(msg).setCancelable(dialogCancelable).setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClickButton();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelable);
        // The message TextView exists only after show builds the dialog's views, which is why the
        // link setup comes after this call.
        ad.show();
        if (linkMsgs) {
            ((TextView) ad.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView) ad.findViewById(android.R.id.message)).setTextIsSelectable(true);
        }
    }

    /**
     * Callbacks for the one-button dialog. onClickButton is the only button, and onCancel covers
     * back and outside touch.
     */
    public interface OnOneConfirmListener {
        void onClickButton();

        void onCancel();
    }

    // =============================================================================================
    // Progress dialog
    // =============================================================================================

    public static void showProgressDialog(Context ctx, CharSequence title, CharSequence msg, CharSequence negativeBtnText, boolean indeterminate, boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {
        // Any exception while building or showing is printed and swallowed, so the caller gets no
        // signal that it failed.
        try {
            // While a progress dialog is showing, further calls are ignored, even with a new title
            // or message. Use updateProgressDialog to change the text.
            if (pd != null && pd.isShowing()) {
                return;
            }
            if (((Activity) ctx).isFinishing())
                return;

            pd = new ProgressDialog(ctx);
            pd.setTitle(title);
            pd.setMessage(msg);
            // The negative button dismisses the dialog and then forwards to onCancelListener with
            // this dialog, so the caller handles the button the same way as a cancel.
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, negativeBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    if (onCancelListener != null) {
                        onCancelListener.onCancel(dialog);
                    }
                }
            });
            pd.setIndeterminate(indeterminate);
            pd.setCancelable(cancelable);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMax(100);
            // Outside touches never close it whatever cancelable is. cancelable only decides
            // whether the back key can cancel.
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showProgressDialog(Context ctx, CharSequence title, CharSequence msg, boolean indeterminate, boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {
        // Same guard and same exception handling as the overload above, but without a button.
        try {
            if (pd != null && pd.isShowing()) {
                return;
            }
            if (((Activity) ctx).isFinishing())
                return;

            // ProgressDialog.show creates and shows the dialog in one call and attaches
            // onCancelListener, so the style and max below are set on a dialog that is already
            // visible.
            pd = ProgressDialog.show(ctx, title, msg, indeterminate, cancelable, onCancelListener);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMax(100);
            pd.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must follow a showProgressDialog call that set pd. A null argument leaves that part of the
     * dialog unchanged, so updateProgressDialog(null, "50%") changes only the message.
     */
    public static void updateProgressDialog(CharSequence title, CharSequence msg) {
        if (title != null) {
            pd.setTitle(title);
        }
        if (msg != null) {
            pd.setMessage(msg);
        }
    }

    // =============================================================================================
    // Radio list single choice
    // =============================================================================================

    public static void showRadioListAdapterSingleChoiceDialog(Context ctx, int title, int msg, ListAdapter adapter, int checkedItem, int positiveBtnText, int neutralBtnText, int negativeBtnText, boolean cancelable, OnRadioListSingleChoiceListener listener) {
        // Resolves every ID and always shows a neutral button.
        showRadioListAdapterSingleChoiceDialog(ctx, ctx.getText(title), ctx.getText(msg), adapter, checkedItem, ctx.getText(positiveBtnText), ctx.getText(neutralBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    public static void showRadioListAdapterSingleChoiceDialog(Context ctx, int title, int msg, ListAdapter adapter, int checkedItem, int positiveBtnText, int negativeBtnText, boolean cancelable, OnRadioListSingleChoiceListener listener) {
        // Without a neutral label this ends up in the two-button CharSequence overload.
        showRadioListAdapterSingleChoiceDialog(ctx, ctx.getText(title), ctx.getText(msg), adapter, checkedItem, ctx.getText(positiveBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    /**
     * Radio list backed by the caller's adapter. Tapping a row only moves the selection, and the
     * dialog stays open until a button, the back key or an outside touch.
     */
    public static void showRadioListAdapterSingleChoiceDialog(Context ctx, CharSequence title, CharSequence msg, ListAdapter adapter, int checkedItem, CharSequence positiveBtnText, CharSequence neutralBtnText, CharSequence negativeBtnText, boolean cancelable, final OnRadioListSingleChoiceListener listener) {
        if (((Activity) ctx).isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(msg)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setSingleChoiceItems(adapter, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each tap reports its row at once, so the listener sees moves that are
                        // later abandoned as well as the final choice.
                        if (listener != null) {
                            listener.onRadioItemSelected(which);
                        }
                    }
                })
                .setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener runs, and the negative
                        // button does not report the current selection.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onNegativeButtonClick();
                        }
                    }
                })
                .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            // The checked position, or -1 when no item is checked.
                            listener.onPositiveButtonClick(((AlertDialog) dialog).getListView().getCheckedItemPosition());
                        }
                    }
                });
        // The neutral button exists only for a non-null label.
        if (neutralBtnText != null) {
            builder.setNeutralButton(neutralBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNeturalButtonClick();
                    }
                }
            });
        }

        // Kept in ad. With cancelable false, outside touches do nothing while the back key still
        // triggers onCancel.
        ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelable);
        ad.show();
    }

    public static void showRadioListAdapterSingleChoiceDialog(Context ctx, CharSequence title, CharSequence msg, ListAdapter adapter, int checkedItem, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, final OnRadioListSingleChoiceListener listener) {

        // Passes a null neutral label, so only positive and negative appear.
        showRadioListAdapterSingleChoiceDialog(ctx, title, msg, adapter, checkedItem, positiveBtnText, null, negativeBtnText, cancelable, listener);
    }

    /**
     * The choices are radios.
     * See also {@link #showListSingleChoiceDialog}
     */
    public static void showRadioListSingleChoiceDialog(Context ctx, int title, int items, int checkedItem, int positiveBtnText, int neutralBtnText, int negativeBtnText, boolean cancelable, OnRadioListSingleChoiceListener listener) {
        // Resolves the string-array resource and all labels, and always shows the neutral button.
        showRadioListSingleChoiceDialog(ctx, ctx.getText(title), ctx.getResources().getTextArray(items), checkedItem, ctx.getText(positiveBtnText), ctx.getText(neutralBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    /**
     * See also {@link #showListSingleChoiceDialog}
     */
    public static void showRadioListSingleChoiceDialog(Context ctx, int title, int items, int checkedItem, int positiveBtnText, int negativeBtnText, boolean cancelable, OnRadioListSingleChoiceListener listener) {
        // Two-button form, with the neutral label left out when forwarding.
        showRadioListSingleChoiceDialog(ctx, ctx.getText(title), ctx.getResources().getTextArray(items), checkedItem, ctx.getText(positiveBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    /**
     * See also {@link #showListSingleChoiceDialog}
     */
    public static void showRadioListSingleChoiceDialog(Context ctx, int title, int items, int checkedItem, boolean cancelable, OnListSingleChoiceListener listener) {
        // Goes to the buttonless variant, which closes as soon as a row is tapped.
        showRadioListSingleChoiceDialog(ctx, ctx.getText(title), ctx.getResources().getTextArray(items), checkedItem, cancelable, listener);
    }

    /**
     * See also {@link #.showListSingleChoiceDialog}
     */
    public static void showRadioListSingleChoiceDialog(Context ctx, int title, CharSequence[] items, int checkedItem, boolean cancelable, OnListSingleChoiceListener listener) {
        // Items are given directly and only the title is a resource ID.
        showRadioListSingleChoiceDialog(ctx, ctx.getText(title), items, checkedItem, cancelable, listener);
    }

    /**
     * See also {@link #.showListSingleChoiceDialog}
     */
    public static void showRadioListSingleChoiceDialog(Context ctx, CharSequence title, int items, int checkedItem, boolean cancelable, OnListSingleChoiceListener listener) {
        // Only the items come from a resource, and the title text is used as given.
        showRadioListSingleChoiceDialog(ctx, title, ctx.getResources().getTextArray(items), checkedItem, cancelable, listener);
    }

    /**
     * See also {@link #showListSingleChoiceDialog}
     */
    public static void showRadioListSingleChoiceDialog(Context ctx, CharSequence title, CharSequence[] items, int checkedItem, CharSequence positiveBtnText, CharSequence neutralBtnText, CharSequence negativeBtnText, boolean cancelable, final OnRadioListSingleChoiceListener listener) {
        // Radio list built from a text array. The checkedItem row starts selected, and -1 starts
        // with none.
        if (((Activity) ctx).isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (listener != null) {
                    // A tap only reports the row and keeps the dialog open so the user can confirm
                    // with the positive button.
                    listener.onRadioItemSelected(item);
                }
            }
        }).setTitle(title).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }).setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegativeButtonClick();
                }
            }
        });
        // The positive button is optional. Without it the user can only tap rows, cancel or press
        // negative.
        if (positiveBtnText != null) {
            builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The position is read from the dialog's list view when the button is pressed,
                    // so it reflects the last tap, or -1 if nothing is selected.
                    int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    if (listener != null) {
                        listener.onPositiveButtonClick(position);
                    }
                }
            });
        }
        // The neutral button appears only for a non-null label.
        if (neutralBtnText != null) {
            builder.setNeutralButton(neutralBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNeturalButtonClick();
                    }
                }
            });
        }

        ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelable);
        ad.show();
    }

    public static void showRadioListSingleChoiceDialog(Context ctx, CharSequence title, CharSequence[] items, int checkedItem, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, final OnRadioListSingleChoiceListener listener) {

        // Forwards with a null neutral label, so there are two buttons.
        showRadioListSingleChoiceDialog(ctx, title, items, checkedItem, positiveBtnText, null, negativeBtnText, cancelable, listener);
    }

    /**
     * Buttonless radio list. A tap reports the row and closes the dialog at once, and the negative
     * button uses the platform's cancel label.
     */
    public static void showRadioListSingleChoiceDialog(Context ctx, CharSequence title, CharSequence[] items, int checkedItem, boolean cancelable, final OnListSingleChoiceListener listener) {
        if (((Activity) ctx).isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onListSingleChoice(which);
                }
                // The listener runs before the dialog is dismissed.
                dialog.dismiss();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel button and a real cancel, by back key or outside touch, both go to
                // onCancel, so the listener cannot tell them apart.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelable);
        ad.show();
    }

    /**
     * Callbacks for the radio lists with buttons. position is -1 when the positive button is
     * pressed with nothing selected.
     */
    public interface OnRadioListSingleChoiceListener {
        void onRadioItemSelected(int item);

        void onPositiveButtonClick(int position);

        void onNegativeButtonClick();

        void onNeturalButtonClick();

        void onCancel();
    }

    // =============================================================================================
    // Three button confirm dialog
    // neutral(another) button is additional
    // =============================================================================================

    /**
     * Cancelable can dismiss this dialog by touching outside.
     */
    public static void showThreeButtonConfirmDialog(Context ctx, int title, int msg, int positiveBtnText, int neutralBtnText, int negativeBtnText, boolean cancelable, OnThreeConfirmListener listener) {
        // Resolves the IDs and lets the back key cancel.
        showThreeButtonConfirmDialog(ctx, ctx.getText(title), ctx.getText(msg), true, ctx.getText(positiveBtnText), ctx.getText(neutralBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    public static void showThreeButtonConfirmDialog(Context ctx, int title, int msg, boolean dialogCancelable, int positiveBtnText, int neutralBtnText, int negativeBtnText, boolean cancelable, OnThreeConfirmListener listener) {
        // Resolves the IDs and keeps the caller's back-key setting.
        showThreeButtonConfirmDialog(ctx, ctx.getText(title), ctx.getText(msg), dialogCancelable, ctx.getText(positiveBtnText), ctx.getText(neutralBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    /**
     * Cancelable can dismiss this dialog by touching outside.
     */
    public static void showThreeButtonConfirmDialog(Context ctx, CharSequence title, CharSequence msg, CharSequence positiveBtnText, CharSequence neutralBtnText, CharSequence negativeBtnText, boolean cancelable, final OnThreeConfirmListener listener) {

        // CharSequence form with the back key allowed to cancel.
        showThreeButtonConfirmDialog(ctx, title, msg, true, positiveBtnText, neutralBtnText, negativeBtnText, cancelable, listener);
    }

    public static void showThreeButtonConfirmDialog(Context ctx, CharSequence title, CharSequence msg, boolean dialogCancelable, CharSequence positiveBtnText, CharSequence neutralBtnText, CharSequence negativeBtnText, boolean cancelable, final OnThreeConfirmListener listener) {
        if (((Activity) ctx).isFinishing())
            return;
        // Each of the three buttons calls its own callback, and AlertDialog closes the dialog
        // after any button click.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setCancelable(dialogCancelable).setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClickPositiveButton();
                }
            }
        }).setNeutralButton(neutralBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClickNeutralButton();
                }
            }
        }).setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClickNegativeButton();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Kept in ad. cancelable covers outside touches only, and back or outside cancels reach
        // onCancel.
        ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelable);
        ad.show();
    }

    /**
     * Callbacks for the three-button dialog. onCancel is separate from the negative button.
     */
    public interface OnThreeConfirmListener {
        void onClickPositiveButton();

        void onClickNeutralButton();

        void onClickNegativeButton();

        void onCancel();
    }

    // =============================================================================================
    // Time picker dialog
    // =============================================================================================

    public static void showTimePickerDialog(Context ctx, String title, BDDate date, boolean is24HourView, String positiveBtnText, String negativeBtnText, boolean cancelable, final OnPickTime listener) {
        // Starts on the hour and minute read from the given BDDate, which must not be null, and
        // shows a 12- or 24-hour clock as is24HourView says.
        TimePickerDialog dialog = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (listener != null) {
                    listener.onTimeSet(hourOfDay, minute);
                }
            }
        }, date.getHourOfDay(), date.getMinute(), is24HourView);

        dialog.setTitle(title);
        // The dialog is its own positive listener. TimePickerDialog's click handling then passes
        // the picked hour and minute to the OnTimeSetListener above.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveBtnText, dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button dismisses and then calls onCancel with no null check. No
                // cancel listener is set, so a back-key or outside-touch cancel reports nothing.
                dialog.dismiss();
                listener.onCancel();
            }
        });
        dialog.setCanceledOnTouchOutside(cancelable);
        // Shown without being stored in ad, so destroyAlertDialog does not close it.
        dialog.show();
    }

    /**
     * Same as showTimePickerDialog, but a caller's view replaces the text title.
     */
    public static void showCustomTitleViewTimePickerDialog(Context ctx, View view, BDDate date, boolean is24HourView, String positiveBtnText, String negativeBtnText, boolean cancelable, final OnPickTime listener) {
        TimePickerDialog dialog = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (listener != null) {
                    listener.onTimeSet(hourOfDay, minute);
                }
            }
        }, date.getHourOfDay(), date.getMinute(), is24HourView);

        dialog.setCustomTitle(view);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveBtnText, dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // As in the plain time picker, onCancel runs without a null check, so the listener
                // must be non-null.
                listener.onCancel();
            }
        });
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /**
     * Callbacks for both time pickers. hourOfDay is 0 to 23 whichever clock style is shown.
     */
    public interface OnPickTime {
        void onTimeSet(int hourOfDay, int minute);

        void onCancel();
    }

    // =============================================================================================
    // Two buton confirm dialog
    // There are two buttons.
    // =============================================================================================

    /**
     * Cancelable can dismiss this dialog by touching outside.
     */
    public static void showTwoButtonConfirmDialog(Context ctx, int title, int msg, int positiveBtnText, int negativeBtnText, boolean cancelable, OnTwoConfirmListener listener) {
        // Resolves the IDs and lets the back key cancel.
        showTwoButtonConfirmDialog(ctx, ctx.getText(title), ctx.getText(msg), true, ctx.getText(positiveBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    public static void showTwoButtonConfirmDialog(Context ctx, int title, int msg, boolean dialogCancelable, int positiveBtnText, int negativeBtnText, boolean cancelable, OnTwoConfirmListener listener) {
        // Resolves the IDs and keeps the caller's back-key setting.
        showTwoButtonConfirmDialog(ctx, ctx.getText(title), ctx.getText(msg), dialogCancelable, ctx.getText(positiveBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    /**
     * Cancelable can dismiss this dialog by touching outside.
     */
    public static void showTwoButtonConfirmDialog(Context ctx, CharSequence title, CharSequence msg, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, final OnTwoConfirmListener listener) {

        // CharSequence form with the back key allowed to cancel.
        showTwoButtonConfirmDialog(ctx, title, msg, true, positiveBtnText, negativeBtnText, cancelable, listener);
    }

    public static void showTwoButtonConfirmDialog(Context ctx, CharSequence title, CharSequence msg, boolean dialogCancelable, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, final OnTwoConfirmListener listener) {

        if (((Activity) ctx).isFinishing())
            return;

        // Two-button confirm. dialogCancelable covers the back key, and both buttons close the
        // dialog after calling their callbacks.
        AlertDialog.Builder builder = (new AlertDialog.Builder(ctx)).setTitle(title).setMessage(msg).setCancelable(dialogCancelable).setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClickPositiveButton();
                }
            }
        }).setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClickNegativeButton();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Kept in ad. Outside touches cancel only when cancelable is true, and any cancel reaches
        // onCancel.
        ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelable);
        ad.show();
    }

    /**
     * Callbacks for the two-button dialog. onCancel is separate from the negative button.
     */
    public interface OnTwoConfirmListener {
        void onClickPositiveButton();

        void onClickNegativeButton();

        void onCancel();
    }

    // =============================================================================================
    // Volume dialog
    // =============================================================================================

    public static void showVolumeDialog(Context ctx, int title, int msg, int volume, int maxVolume, int positiveBtnText, int negativeBtnText, boolean cancelable, OnSelectVolumeListener listener) {
        // Resolves the title, the message and the button labels, then forwards the volume and its
        // maximum unchanged.
        showVolumeDialog(ctx, ctx.getText(title), ctx.getText(msg), volume, maxVolume, ctx.getText(positiveBtnText), ctx.getText(negativeBtnText), cancelable, listener);
    }

    public static void showVolumeDialog(Context ctx, CharSequence title, CharSequence msg, int volume, int maxVolume, CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, final OnSelectVolumeListener listener) {

        if (((Activity) ctx).isFinishing())
            return;

        // The SeekBar is wrapped in a LinearLayout so it gets LinearLayout.LayoutParams that can
        // take margins.
        LinearLayout layout = new LinearLayout(ctx);
        final SeekBar sb = new SeekBar(ctx);
        // The maximum is set before the progress. Otherwise a volume above the default maximum of
        // 100 would be clamped, so 120 with maxVolume 150 would start at 100.
        sb.setMax(maxVolume);
        sb.setProgress(volume);
        // The listener is attached after setProgress, so the starting volume is not reported as a
        // change.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // This fires for drags and also for changes made in code, and it reports the
                    // bar's current state, such as 7 of 15, while the dialog is still open.
                    listener.onVolumeChanged(sb.getProgress(), sb.getMax());
                }
            }
        });
        layout.addView(sb);
        // addView gave the SeekBar default LinearLayout.LayoutParams, so this cast works only
        // after the view has been added.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sb.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The margins are raw pixels, not dp, the same as in the input dialog.
        int margin = 20;
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;
        params.bottomMargin = margin;
        sb.setLayoutParams(params);

        AlertDialog.Builder builder = (new AlertDialog.Builder(ctx)).setTitle(title).setMessage(msg).setView(layout).setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The confirmed value is read from the bar at the moment of the click, apart
                    // from any earlier onVolumeChanged reports.
                    listener.onSelectVolume(sb.getProgress(), sb.getMax());
                }
            }
        }).setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // Kept in ad. The back key and outside touches, when cancelable allows them, both report
        // onCancel.
        ad = builder.create();
        ad.setCanceledOnTouchOutside(cancelable);
        ad.show();
    }

    /**
     * Callbacks for the volume dialog. onVolumeChanged follows the bar live, onSelectVolume gives
     * the confirmed value, and onCancel covers the negative button and cancelling.
     */
    public interface OnSelectVolumeListener {
        void onVolumeChanged(int volume, int maxVolume);

        void onSelectVolume(int volume, int maxVolume);

        void onCancel();
    }
}
