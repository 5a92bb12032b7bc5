/*
 * Drives the settings screen under Robolectric and checks what each job leaves behind: stored
 * preferences, the bytes of voice.db, started intents, dialogs, toasts and log lines. Tests open
 * SettingsActivity through an ActivityController, click preferences by key inside SettingsFragment
 * and run the main looper after each step. A document picker is faked by registering an activity
 * and intent filter with the shadow package manager, and its answer is fed back through
 * ShadowActivity.receiveResult. DocsProvider supplies display names for content URIs, while doc()
 * maps each URI's streams onto a cache file. Most helpers read mController, so open() must run
 * before fragment, pref, click, choose or pick.
 */
package com.draronix.voice.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellatia.libjee.utils.Device;
import com.draronix.voice.R;
import com.draronix.voice.TestStatics;
import com.draronix.voice.db.TextHistoryTable;
import com.draronix.voice.prefs.SettingPref;
import com.draronix.voice.ui.activity.DevSupportActivity;
import com.draronix.voice.ui.activity.MainActivity;
import com.draronix.voice.ui.activity.SettingsActivity;
import com.draronix.voice.ui.activity.TranslateActivity;
import com.draronix.voice.ui.fragment.SettingsFragment;
import com.draronix.voice.ui.view.SentenceBreakTimeView;
import com.draronix.voice.utils.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The settings screen's jobs (issue 5), each through SettingsActivity, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Content authority shared by the DocsProvider registration and the URIs built in doc(), so a
     * display-name query on a picked document reaches DocsProvider.
     */
    private static final String DOCS = "com.draronix.voice.test.docs";

    private Context mContext;
    /**
     * Set by open(). Helpers call get() each time rather than keeping the activity, because a
     * language change rebuilds the screen and the controller then hands back the new instance.
     */
    private ActivityController<SettingsActivity> mController;

    /** Names the documents content://DOCS/name, as a documents app's provider does. */
    public static class DocsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every query with a one-row cursor whose only column, DISPLAY_NAME, holds the
         * URI's last path segment; projection, selection and sort are ignored. For example, a URI
         * ending in mytts_20240131_142500.db yields that name, which the restore test expects as
         * the confirm dialog's title.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Same MIME type that installPicker's intent filter declares.
            return "application/octet-stream";
        }

        /**
         * The write operations do nothing; the tests only read names through this provider.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Runs before each test so that state left by an earlier test does not carry into the next
        // one.
        TestStatics.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Puts the default locale back, so a test that switches the app language does not leak
        // that locale into later tests.
        Locale.setDefault(Locale.US);
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    private static void idle() {
        // Runs every task the main looper has due now. Work posted by clicks, results and dialogs
        // only happens here, so assertions made before idle() would see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsActivity open() {
        // setup() drives create, start, resume and visible. The idle() after it flushes anything
        // the screen posted while starting.
        mController = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        return mController.get();
    }

    private SettingsFragment fragment() {
        // Looks the fragment up by its tag, so it finds the fragment attached to whichever
        // activity instance the controller currently holds.
        return (SettingsFragment) mController.get().getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
    }

    /**
     * T is inferred at the call site. A key bound to another preference type fails with a
     * ClassCastException where the result is assigned.
     */
    private <T extends Preference> T pref(String key) {
        return fragment().findPreference(key);
    }

    private void click(String key) {
        // The looper runs after the click so that dialogs, started activities and toasts the click
        // posts exist before the caller asserts.
        pref(key).performClick();
        idle();
    }

    /** Opens the list preference's dialog and picks the entry at index. */
    private void choose(String key, int index) {
        click(key);
        // The androidx preference library shows list dialogs as a fragment under this tag.
        // Clicking the list row at index picks that entry, and the idle() afterwards lets the
        // choice be stored and the summary refreshed.
        PreferenceDialogFragmentCompat dialog = (PreferenceDialogFragmentCompat) fragment().getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    /** Lets a document picker answer the action, as a phone's documents app does. */
    private void installPicker(String action) {
        // Declares an arbitrary outside activity able to answer the action. Without it, the backup
        // click starts nothing, as pickersCancelledOrMissingChangeNothing shows.
        ComponentName picker = new ComponentName("com.example.docs", "com.example.docs.Picker");
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(action);
        // The DEFAULT category and the octet-stream type go onto the filter so that the screen's
        // picker intent resolves to this activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("application/octet-stream");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The MIME type is a fixed literal, so a parse failure here is a broken test and
            // surfaces as an assertion error.
            throw new AssertionError(e);
        }
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(picker, filter);
    }

    /** Clicks the entry, expects the picker with the action and answers it with the document. */
    private ShadowActivity.IntentForResult pick(String key, String action, int resultCode, Uri document) {
        // The started intent is consumed from the shadow's queue and returned, so callers can read
        // its extras, such as the suggested title. The result always carries the document URI as
        // data, even with RESULT_CANCELED.
        click(key);
        ShadowActivity shadow = shadowOf(mController.get());
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Delivers the result against the same intent the screen started, which lets the
        // activity's result handling match it. The following idle() lets any work it posts finish.
        shadow.receiveResult(started.intent, resultCode, new Intent().setData(document));
        idle();
        return started;
    }

    private void addRow(String text, long timestamp) {
        TextHistoryTable.TextHistoryRow row = new TextHistoryTable.TextHistoryRow();
        row.text = text;
        row.timestamp = timestamp;
        // Goes through the table's shared instance. The restore test shows these rows live in
        // voice.db, since restoring that file changes what savedTexts returns.
        TextHistoryTable.instance(mContext).insertRow(mContext, row);
    }

    private List<String> savedTexts() {
        List<String> texts = new ArrayList<>();
        // Keeps getAllRows order. The cancel test shows that order puts the newest timestamp
        // first.
        for (TextHistoryTable.TextHistoryRow r : TextHistoryTable.instance(mContext).getAllRows()) {
            texts.add(r.text);
        }
        return texts;
    }

    private byte[] voiceDb() throws Exception {
        // Reads the live database file, used as a before and after snapshot to prove a refused or
        // cancelled restore left it untouched.
        return Files.readAllBytes(mContext.getDatabasePath("voice.db").toPath());
    }

    private File cacheFile(String name, byte[] bytes) throws Exception {
        File file = new File(mContext.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** A document whose streams read and write the file. */
    private Uri doc(File file) {
        // The file name becomes the last path segment, so DocsProvider reports it as the display
        // name. Each open asks the supplier again, so repeated reads start from the beginning and
        // a write truncates and replaces the file.
        Uri uri = Uri.parse("content://" + DOCS + "/" + file.getName());
        ShadowContentResolver resolver = shadowOf(mContext.getContentResolver());
        resolver.registerInputStreamSupplier(uri, () -> {
            try {
                // A missing file fails the test at the moment the screen opens the stream. For
                // output, FileOutputStream creates the file instead, which the backup test relies
                // on.
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        resolver.registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    private static CharSequence message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage();
    }

    // ---------------------------------------------------------------------------------------------
    // jobs

    @Test
    public void backupWritesVoiceDbToTheCreatedDocument() throws Exception {
        // One row gives the database content, so the byte comparison covers real data.
        addRow("kept in the backup", 1700000000000L);
        installPicker(Intent.ACTION_CREATE_DOCUMENT);
        open();
        // This file does not exist yet; the backup has to create it through the document's output
        // stream.
        File out = new File(mContext.getCacheDir(), "picked.db");

        ShadowActivity.IntentForResult picker = pick("settings_backup", Intent.ACTION_CREATE_DOCUMENT,
                Activity.RESULT_OK, doc(out));

        // The suggested name is mytts_, eight digits, an underscore, six digits and .db.
        assertTrue(picker.intent.getStringExtra(Intent.EXTRA_TITLE).matches("mytts_\\d{8}_\\d{6}\\.db"));
        assertArrayEquals(voiceDb(), Files.readAllBytes(out.toPath()));
        assertEquals(mContext.getString(R.string.msg_backup_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreRefusesAForeignDbAndOverwritesWithABackup() throws Exception {
        addRow("in the backup", 1700000000000L);
        // The backup is snapshotted after the first row only. The second row then makes the live
        // database differ from it, so a restore becomes visible in the rows.
        File backup = cacheFile("mytts_20240131_142500.db", voiceDb());
        addRow("after the backup", 1700000060000L);
        // A valid SQLite file with an unrelated table, which the screen must refuse as not its own
        // database.
        android.database.sqlite.SQLiteDatabase other = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                new File(mContext.getCacheDir(), "other.db"), null);
        other.execSQL("CREATE TABLE Notes (text TEXT)");
        other.close();
        // Registers DocsProvider under DOCS, so the screen can read the picked document's name for
        // the dialog title.
        Robolectric.setupContentProvider(DocsProvider.class, DOCS);
        installPicker(Intent.ACTION_OPEN_DOCUMENT);
        // The main screen shows both rows and is then moved to the background. Bringing it back
        // later proves it rereads the restored database.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getItemCount());
        main.pause().stop();
        open();
        byte[] before = voiceDb();

        pick("settings_restore", Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_OK,
                doc(new File(mContext.getCacheDir(), "other.db")));
        assertEquals(mContext.getString(R.string.settings_restore_not_my_db),
                message(ShadowAlertDialog.getLatestAlertDialog()));
        // The refusal leaves voice.db byte for byte as it was.
        assertArrayEquals(before, voiceDb());

        pick("settings_restore", Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_OK, doc(backup));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("mytts_20240131_142500.db", shadowOf(ask).getTitle());
        assertEquals(mContext.getString(R.string.settings_restore_ask), message(ask));
        // Only the positive button overwrites; restoreCancelledAtTheQuestionKeepsTheDb covers the
        // negative one.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertArrayEquals(Files.readAllBytes(backup.toPath()), voiceDb());
        assertEquals(mContext.getString(R.string.msg_restored_successfully), ShadowToast.getTextOfLatestToast());
        // The same list shows one row after the main screen returns to the front, so it reloads
        // from the restored file rather than keeping its old rows.
        main.restart().start().resume();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(List.of("in the backup"), savedTexts());
    }

    @Test
    public void listTapChoiceSetsSummaryAndRowGestures() {
        // Summaries come from the same array as the list entries; index 0 is what a fresh install
        // shows.
        String[] summaries = mContext.getResources().getStringArray(R.array.text_popup_when_array);
        addRow("tap me", 1700000000000L);
        open();
        assertEquals(summaries[0], pref("settings_list_item_touch").getSummary());

        choose("settings_list_item_touch", 1);

        assertEquals(summaries[1], pref("settings_list_item_touch").getSummary());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.history_list);
        // The RecyclerView binds no rows until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without this.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // With entry 1 chosen, a long press opens the popup and leaves the editor empty, while a
        // plain tap copies the row's text into the editor.
        row.performLongClick();
        idle();
        assertEquals("", ((EditText) main.findViewById(R.id.editor)).getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        row.performClick();
        assertEquals("tap me", ((EditText) main.findViewById(R.id.editor)).getText().toString());
    }

    @Test
    public void sentenceBreakDialogEditsSavesAndSummarizesTimes() {
        open();
        // Defaults are 500 ms after a period and 1000 ms after a line break, shown in seconds with
        // one decimal.
        assertEquals("\u2022 Period(.) - 0.5 seconds\n\u2022 Line break - 1.0 seconds",
                pref("settings_sentence_break_times").getSummary().toString());

        click("settings_sentence_break_times");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SentenceBreakTimeView view = (SentenceBreakTimeView) shadowOf(dialog).getView();
        assertEquals(500, view.getPeriodMils());
        assertEquals(1000, view.getBrMils());
        // Each tap moves a time by 100 ms: the period goes from 500 to 600, and two taps on the
        // line-break minus take 1000 to 800.
        view.findViewById(R.id.period_plus_btn).performClick();
        view.findViewById(R.id.br_minus_btn).performClick();
        view.findViewById(R.id.br_minus_btn).performClick();
        assertEquals("Period(.) - 0.6 seconds",
                ((TextView) view.findViewById(R.id.period_textview)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The saved pair is ordered period first, then line break.
        assertArrayEquals(new long[]{600, 800}, SettingPref.getSentenceBreakTimes(mContext));
        assertEquals("\u2022 Period(.) - 0.6 seconds\n\u2022 Line break - 0.8 seconds",
                pref("settings_sentence_break_times").getSummary().toString());
    }

    @Test
    public void choosingKoreanStoresKoAndRebuildsTheScreensInKorean() {
        open();
        assertEquals("English", pref("settings_language").getSummary());
        SettingsActivity first = mController.get();

        // Entry 0 is the language already in use, so the screen is neither rebuilt nor does it
        // flag the main screen for recreation.
        choose("settings_language", 0);
        assertTrue("the current language changes nothing", mController.get() == first);
        assertFalse(Application.sRecreateMainActivity);

        choose("settings_language", 1);

        // Entry 1 stores ko, flags the main screen for recreation and rebuilds this screen. The
        // application context's resources change too, as the last check shows.
        assertEquals("ko", PreferenceManager.getDefaultSharedPreferences(mContext).getString("settings_language", null));
        assertTrue(Application.sRecreateMainActivity);
        assertTrue("rebuilt", mController.get() != first);
        assertEquals("설정", mController.get().getTitle().toString());
        assertEquals("언어", pref("settings_language").getTitle().toString());
        assertEquals("한국어", pref("settings_language").getSummary());
        assertEquals("언어", mContext.getString(R.string.settings_language));
    }

    @Test
    public void linksOpenStorePagesFeedbackEmailAndTranslation() {
        SettingsActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        click("settings_rate");
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.draronix.voice", rate.getDataString());
        click("settings_more_apps");
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        click("settings_send_feedback");
        // The feedback click starts a chooser, and the SEND intent sits inside it under
        // EXTRA_INTENT.
        Intent email = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"feedback@app-maker.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // Each expected fragment keeps its trailing separator, so the check covers the body's
        // layout as well as its values. The failing fragment is the assertion message.
        for (String line : new String[]{"App version: 1.0.0(1)\n", "Language: " + Locale.getDefault() + ", ",
                "Country: ", "Model: " + Build.MODEL + "\n", "OS version: " + Build.VERSION.RELEASE + "\n",
                "Device ID: " + Device.getDeviceId(mContext) + "\n"}) {
            assertTrue(line, body.contains(line));
        }

        click("settings_translation");
        Intent translate = shadow.getNextStartedActivity();
        // Translation opens TranslateActivity explicitly. That screen is then built from the same
        // intent, so its email button is checked as the user would reach it.
        assertEquals(new ComponentName(mContext, TranslateActivity.class), translate.getComponent());
        TranslateActivity translateScreen = Robolectric.buildActivity(TranslateActivity.class, translate).setup().get();
        translateScreen.findViewById(R.id.send_email_btn).performClick();
        Intent mail = shadowOf(translateScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@app-maker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void licensesShowAWebViewAndTenVersionTapsOpenDevSupport() {
        SettingsActivity activity = open();

        click("settings_open_source_licenses");
        WebView web = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The dialog's view is a WebView loading a plain http page, which only loads if the
        // manifest allows cleartext traffic.
        assertEquals("http://www.app-maker.example/app/popup/mytts_open_source_licenses.html",
                shadowOf(web).getLastLoadedUrl());
        assertTrue("the manifest lets the http page load",
                (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);

        assertEquals("1.0.0(1)", pref("settings_version").getSummary());
        // Nine taps start nothing; the tenth starts DevSupportActivity for a result.
        for (int i = 0; i < 9; i++) {
            click("settings_version");
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click("settings_version");
        assertEquals(new ComponentName(mContext, DevSupportActivity.class),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
    }

    // ---------------------------------------------------------------------------------------------
    // rules

    @Test
    public void pickersCancelledOrMissingChangeNothing() throws Exception {
        addRow("live", 1700000000000L);
        open();
        // No picker is installed yet, so the backup click has no activity to start.
        click("settings_backup");
        assertNull("no picker app, no start", shadowOf(mController.get()).getNextStartedActivityForResult());

        installPicker(Intent.ACTION_CREATE_DOCUMENT);
        File out = new File(mContext.getCacheDir(), "picked.db");
        // A cancelled result carries a file URI; nothing is written there and no toast appears.
        pick("settings_backup", Intent.ACTION_CREATE_DOCUMENT, Activity.RESULT_CANCELED, Uri.fromFile(out));
        assertFalse(out.exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreOfANonDatabaseFileGetsTheNotMyDbDialogAndAReport() throws Exception {
        addRow("live", 1700000000000L);
        Robolectric.setupContentProvider(DocsProvider.class, DOCS);
        installPicker(Intent.ACTION_OPEN_DOCUMENT);
        open();
        byte[] before = voiceDb();

        pick("settings_restore", Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_OK,
                doc(cacheFile("notes.txt", "not a database, just some text".getBytes())));

        assertEquals(mContext.getString(R.string.settings_restore_not_my_db),
                message(ShadowAlertDialog.getLatestAlertDialog()));
        assertArrayEquals(before, voiceDb());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            // Any log line under this tag that records the picked URI's path as a custom key
            // counts; the |= keeps the flag true once one matches.
            reported |= item.msg.startsWith("setCustomKey restore_file_uri: /notes.txt, ");
        }
        assertTrue(reported);
    }

    @Test
    public void restoreCancelledAtTheQuestionKeepsTheDb() throws Exception {
        addRow("in the backup", 1700000000000L);
        File backup = cacheFile("mytts_backup.db", voiceDb());
        addRow("after the backup", 1700000060000L);
        Robolectric.setupContentProvider(DocsProvider.class, DOCS);
        installPicker(Intent.ACTION_OPEN_DOCUMENT);
        open();

        pick("settings_restore", Intent.ACTION_OPEN_DOCUMENT, Activity.RESULT_OK, doc(backup));
        // Declining the question leaves both rows, newest first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(List.of("after the backup", "in the backup"), savedTexts());
    }

    @Test
    public void breakTimeButtonsRepeatWhileHeldAndStopAtZero() {
        // The period starts at 200 ms, so three minus taps cross zero.
        SettingPref.setSentenceBreakPeriodMils(mContext, 200);
        open();
        click("settings_sentence_break_times");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SentenceBreakTimeView view = (SentenceBreakTimeView) shadowOf(dialog).getView();
        View plus = view.findViewById(R.id.br_plus_btn);
        View minus = view.findViewById(R.id.period_minus_btn);

        // Held for 520 ms: a step at 400, 460 and 520 ms, and one on release.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(520));
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 520, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals(1400, view.getBrMils());

        for (int i = 0; i < 3; i++) {
            minus.performClick();
        }
        // 200 becomes 100, then 0, and the third tap leaves it at 0, so the period never goes
        // negative.
        assertEquals(0, view.getPeriodMils());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new long[]{0, 1400}, SettingPref.getSentenceBreakTimes(mContext));
    }

    @Test
    public void savedLanguageShowsTheScreensInIt() {
        // Storing the language before any screen opens is enough; the settings, translate and main
        // screens all come up in it without a choice being made.
        SettingPref.setLocale(mContext, "ko");
        open();
        assertEquals("언어", pref("settings_language").getTitle().toString());
        assertEquals("한국어", pref("settings_language").getSummary());
        TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        assertEquals("이메일 보내기", ((TextView) translate.findViewById(R.id.send_email_btn)).getText().toString());
        assertEquals("보이스", Robolectric.buildActivity(MainActivity.class).setup().get().getTitle().toString());
    }

    @Test
    public void versionTapsCountAgainAfterOpeningDevSupport() {
        SettingsActivity activity = open();
        // Nineteen taps start DevSupportActivity exactly once, at the tenth. The count then
        // restarts, so the nine after it start nothing and the twentieth starts it again.
        for (int i = 0; i < 19; i++) {
            click("settings_version");
        }
        assertEquals(DevSupportActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click("settings_version");
        assertEquals(DevSupportActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
