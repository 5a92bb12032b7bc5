/*
 * Builds the app's settings screen from the pref_settings XML and handles every action on it.
 * Backup, restore, purchase and developer-support flows each start another activity with a request
 * code (1004, 1005, 1007, 1102), and onActivityResult routes the reply by that code to the next
 * step. Restore runs in three steps: pick a file, check that it holds a TextHistory table and
 * confirm, then overwrite the live database. Language changes, promo codes and premium state all
 * end in recreating the activity so the screen is rebuilt. onCreatePreferences must run before any
 * handler, because it sets mContext and mApplContext, which they all use.
 */
package com.draronix.voice.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.draronix.voice.R;
import com.draronix.voice.common.BDLog;
import com.draronix.voice.core.TtsApi;
import com.draronix.voice.db.DBHelper;
import com.draronix.voice.db.TextHistoryTable;
import com.draronix.voice.prefs.SettingPref;
import com.draronix.voice.ui.activity.CheckPremiumActivity;
import com.draronix.voice.ui.activity.DevSupportActivity;
import com.draronix.voice.ui.activity.MyIabActivity;
import com.draronix.voice.ui.activity.TranslateActivity;
import com.draronix.voice.ui.view.SentenceBreakTimeView;
import com.draronix.voice.utils.Application;
import com.draronix.voice.utils.CrashlyticsHelper;
import com.draronix.voice.utils.LocaleUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bellatia.libjee.core.PremiumApi;
import com.bellatia.libjee.ui.BDDialog;
import com.bellatia.libjee.utils.BDDate;
import com.bellatia.libjee.utils.BDFile;
import com.bellatia.libjee.utils.BDSystem;
import com.bellatia.libjee.utils.Device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * One onPreferenceClick switches on the preference key for the entries wired in
 * onCreatePreferences; list-item touch, sentence break times and language use their own lambdas
 * instead.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    public static final String TAG = "SettingsFragment";

    /**
     * Key of the category that holds the promo, check-premium and manage-subscription entries, so
     * those are removed through the category rather than the screen root.
     */
    private static final String CATEGORY_APP_INFO = "app_info_category";

    /**
     * Keys must match those in pref_settings; onCreatePreferences calls methods on most
     * findPreference results without a null check, so a missing key throws there.
     */
    private static final String PREF_PREMIUM_UPGRADE = "settings_premium_upgrade";
    private static final String PREF_BACKUP = "settings_backup";
    private static final String PREF_RESTORE = "settings_restore";
    private static final String PREF_RATE = "settings_rate";
    private static final String PREF_MANAGE_SUBS = "settings_manage_subs";
    private static final String PREF_SEND_FEEDBACK = "settings_send_feedback";
    private static final String PREF_MORE_APPS = "settings_more_apps";
    private static final String PREF_CHECK_PREMIUM = "settings_check_premium";
    private static final String PREF_PROMO = "settings_promo";
    private static final String PREF_VERSION = "settings_version";
    private static final String PREF_TRANSLATION = "settings_translation";
    private static final String PREF_OPEN_SOURCE_LICENSES = "settings_open_source_licenses";

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment;
     * verifyPromoCode posts its delayed and follow-up work through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Language value in effect when the screen loaded, with the country appended for Chinese (e.g.
     * "zh_CN"); the language listener rejects a pick equal to it.
     */
    private String mCurrentLanguage;
    /**
     * Counts taps on the version entry; the tenth tap opens developer support and resets it to 0,
     * and a recreated fragment starts again from 0.
     */
    private int mHiddenCount = 0;

    /**
     * Hosting activity, taken from getActivity in onCreatePreferences; onPreferenceClick casts it
     * to Activity for the developer page.
     */
    Context mContext;
    private Context mApplContext;

    /**
     * Kept so updateSentenceBreakTimeSummary can refresh its summary; it stays null if the XML
     * lacks the key, and the summary is then never updated.
     */
    private Preference mSentenceBreakTimesPref;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // The super call comes after the switch, so default fragment handling still runs for every
        // request code, including codes not listed here.
        switch (reqCode) {
            case 1005: // restore
                // A cancelled picker returns nothing to copy, so no step 2 runs.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        restoreStep2(data.getData());
                    }
                }
                break;
            case 1004: // backup
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        backupStep2(data.getData());
                    }
                }
                break;
            case 1007: // purchase or subscription management
                // Checks the stored no-ads ticket rather than resultCode, so returning from either
                // the purchase screen or subscription management recreates the screen whenever a
                // ticket is now present.
                if (SettingPref.hasNoAdsTicket(mApplContext)) {
                    getActivity().recreate();
                }
                break;
            case 1102: // developer support
                // 3001 is the result verifyPromoCode sets on the activity after a valid code.
                if (resultCode == 3001) {
                    getActivity().recreate();
                }
                break;
        }

        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * Asks the system document creator for a backup destination, suggesting a name made of
     * "mytts_", the current time as yyyyMMdd_HHmmss, and ".db". The result comes back as request
     * 1004.
     */
    private void backupStep1() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("application/octet-stream");

        BDDate date = new BDDate();
        String filename = String.format("mytts_%s.db", date.format("yyyyMMdd_HHmmss"));
        BDLog.writeFileI(TAG, "backupStep1, backup filename: " + filename);
        intent.putExtra(Intent.EXTRA_TITLE, filename);

        // If no app can handle the intent, nothing is started and the user sees no message;
        // calling startActivityForResult without this check would throw ActivityNotFoundException.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(intent, 1004);
        }
    }

    /**
     * Copies the database file byte for byte into the document the user created. A negative count
     * from BDFile.copy is treated as failure and shows no toast; an IOException is only printed.
     */
    private void backupStep2(Uri uri) {
        BDLog.writeFileI(TAG, "backupStep2: " + uri);
        if (uri == null) {
            return;
        }

        String dbPath = getContext().getDatabasePath(DBHelper.DB_NAME).getPath();
        BDLog.writeFileI(TAG, "backupStep2, dbPath: " + dbPath);

        try {
            InputStream is = new FileInputStream(dbPath);
            OutputStream os = getContext().getContentResolver().openOutputStream(uri);
            long written = BDFile.copy(is, os);

            // ContentResolver.openOutputStream can return null, hence the check before closing.
            if (os != null)
                os.close();
            is.close();

            BDLog.writeFileI(TAG, "backupStep2, backup done");

            if (written >= 0) {
                Toast.makeText(getContext(), R.string.msg_backup_successfully, Toast.LENGTH_LONG).show();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the document picker filtered to application/octet-stream; the chosen Uri arrives as
     * request 1005.
     */
    private void restoreStep1() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("application/octet-stream");

        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(intent, 1005);
        }
    }

    /**
     * Checks that the picked file is a database of this app, then asks for confirmation before
     * restoreStep3 overwrites anything. SQLiteDatabase.openDatabase needs a file path, so the
     * document is first copied to a temp file and opened read-only there.
     */
    private void restoreStep2(final Uri uri) {
        BDLog.writeFileI(TAG, "restoreStep2: " + uri);
        if (uri == null) {
            return;
        }

        // check if it is my db
        boolean isMyDb = false;
        try {
            InputStream is = getContext().getContentResolver().openInputStream(uri);
            // Prefix "restore.db" with an empty suffix gives a uniquely named file in the default
            // temp directory.
            File tempFile = File.createTempFile("restore.db", "");
            FileOutputStream os = new FileOutputStream(tempFile);
            BDFile.copy(is, os);
            os.close();
            if (is != null)
                is.close();

            SQLiteDatabase db = SQLiteDatabase.openDatabase(tempFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            // Returns one row when a table named TextHistory exists and none otherwise, so a count
            // above 0 marks the file as this app's database.
            Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name='TextHistory'", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isMyDb = true;
                }
                cursor.close();
            }
            db.close();
            tempFile.delete();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLiteDatabaseCorruptException e2) {
            CrashlyticsHelper.setStringWithTimeMils("restore_file_uri", uri.getPath());
            FirebaseCrashlytics.getInstance().recordException(e2);
        }

        // Reached with isMyDb false after an IOException, a corrupt file, or a database without
        // the TextHistory table; all three show the same dialog and stop.
        if (isMyDb == false) {
            BDDialog.showOneButtonConfirmDialog(getContext(), getString(R.string.settings_restore),
                    getString(R.string.settings_restore_not_my_db),
                    getString(android.R.string.ok), true, null);
            return;
        }

        String filename = null;
        // The display name becomes the confirm dialog's title; if the query returns null or no
        // rows, no dialog appears and the restore ends silently.
        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    BDDialog.showTwoButtonConfirmDialog(getContext(),
                            filename,
                            getString(R.string.settings_restore_ask),
                            getString(R.string.settings_restore),
                            getString(android.R.string.cancel),
                            true,
                            new BDDialog.OnTwoConfirmListener() {
                                @Override
                                public void onClickPositiveButton() {
                                    // Only the positive button continues; negative and cancel
                                    // leave the current database untouched.
                                    restoreStep3(uri);
                                }

                                @Override
                                public void onClickNegativeButton() {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Overwrites the live database file at DBHelper.DB_NAME's path with the chosen document, then
     * reloads TextHistoryTable so its rows come from the restored file. The reload runs even when
     * the copy reported failure; only the toast depends on copyResult.
     */
    private void restoreStep3(Uri uri) {
        String dbPath = getContext().getDatabasePath(DBHelper.DB_NAME).getPath();

        boolean copyResult = false;
        try {
            InputStream is = getContext().getContentResolver().openInputStream(uri);
            copyResult = BDFile.copy(is, dbPath) >= 0;

            BDLog.writeFileI(TAG, "restoreStep3, copyResult: " + copyResult);

            // The confirm dialog can outlive the fragment's attachment; without an activity, the
            // reload and toast are skipped, but the copy has already happened.
            if (getActivity() != null) {
                TextHistoryTable.instance(getContext()).loadRows(getContext());
                if (copyResult) {
                    Toast.makeText(getContext(), R.string.msg_restored_successfully, Toast.LENGTH_LONG).show();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Set before anything else, because every listener and helper below reads these contexts.
        mContext = getActivity();
        mApplContext = mContext.getApplicationContext();

        setPreferencesFromResource(R.xml.pref_settings, rootKey);

        // Index 0 of this array is the summary for a one-tap popup and index 1 for every other
        // setting. For example, newValue "TAP" shows onTapItems[0], and any other value shows
        // onTapItems[1].
        final String[] onTapItems = getResources().getStringArray(R.array.text_popup_when_array);
        Preference listItemTouchPref = findPreference(SettingPref.KEY_LIST_ITEM_TOUCH);
        if (listItemTouchPref != null) {
            listItemTouchPref.setOnPreferenceChangeListener((preference, newValue) -> {
                int index = "TAP".equals(newValue) ? 0 : 1;
                preference.setSummary(onTapItems[index]);
                return true;
            });
            // Sets the initial summary from the stored setting, since the change listener only
            // fires on later edits.
            int index = SettingPref.isShowPopupOnOneTap(mApplContext) ? 0 : 1;
            listItemTouchPref.setSummary(onTapItems[index]);
        }

        mSentenceBreakTimesPref = findPreference("settings_sentence_break_times");
        if (mSentenceBreakTimesPref != null) {
            // Opens a dialog whose SentenceBreakTimeView is prefilled with the stored times:
            // element 0 is the period break and element 1 the line break, both in milliseconds. OK
            // saves both and refreshes the summary; returning false lets the preference continue
            // its default click handling.
            mSentenceBreakTimesPref.setOnPreferenceClickListener(preference -> {
                final long[] breakTimes = SettingPref.getSentenceBreakTimes(mContext);

                final SentenceBreakTimeView popupView = new SentenceBreakTimeView(mContext);
                popupView.setData(breakTimes[0], breakTimes[1]);

                BDDialog.showCustomDialog(mContext, getString(R.string.text_break_time_sentences), popupView,
                        getString(android.R.string.ok),
                        getString(android.R.string.cancel),
                        true, new BDDialog.OnCustomListener() {
                            @Override
                            public void onClickPositiveButton(View view) {
                                SettingPref.setSentenceBreakPeriodMils(mContext, popupView.getPeriodMils());
                                SettingPref.setSentenceBreakLineBreakMils(mContext, popupView.getBrMils());
                                updateSentenceBreakTimeSummary();
                            }

                            @Override
                            public void onClickNegativeButton() {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                return false;
            });

            updateSentenceBreakTimeSummary();
        }

        // Backup and restore clicks go through onPreferenceClick.
        findPreference(PREF_BACKUP).setOnPreferenceClickListener(this);
        findPreference(PREF_RESTORE).setOnPreferenceClickListener(this);

        Resources res = getResources();
        ListPreference languagePref = findPreference(SettingPref.KEY_LANGUAGE);
        CharSequence[] languageNames = res.getStringArray(R.array.languages);
        // Values are matched to R.array.languages by position, so the two arrays must stay in the
        // same order.
        CharSequence[] languageValues = new CharSequence[] { "en", "ko" };
        languagePref.setEntries(languageNames);
        languagePref.setEntryValues(languageValues);
        mCurrentLanguage = SettingPref.getLocale(getActivity()).getLanguage();
        if (mCurrentLanguage.equals("zh")) {
            mCurrentLanguage += "_" + SettingPref.getLocale(getActivity()).getCountry();
        }
        BDLog.writeFileI(TAG, "mCurrentLanguage: " + mCurrentLanguage);
        languagePref.setValue(mCurrentLanguage);

        // Any current value not found in languageValues leaves indexOfValue at 0, so the first
        // language name is shown as the summary.
        int indexOfValue = 0;
        for (int i = 0; i < languageValues.length; i++) {
            if (mCurrentLanguage.equals(languageValues[i])) {
                indexOfValue = i;
                break;
            }
        }
        languagePref.setSummary(languageNames[indexOfValue]);

        // Rejects a pick equal to the current language. Otherwise it builds a Locale: a value
        // containing "zh" becomes simplified Chinese if it also contains "CN", and traditional
        // otherwise. Any other value pairs the language with the system country, so "ko" on a US
        // system gives ko_US. It then saves and applies the locale and recreates the activity.
        // Returning true lets the ListPreference store the new value.
        languagePref.setOnPreferenceChangeListener((preference, newValue) -> {
            String newLocale = (String) newValue;
            if (newLocale.equals(mCurrentLanguage)) {
                return false;
            }

            int index = 0;
            for (int i = 0; i < languageValues.length; i++) {
                if (newLocale.equals(languageValues[i])) {
                    index = i;
                    break;
                }
            }
            preference.setSummary(languageNames[index]);

            Locale locale;
            if (newLocale.contains("zh")) {
                if (newLocale.contains("CN")) {
                    locale = Locale.SIMPLIFIED_CHINESE;
                } else {
                    locale = Locale.TRADITIONAL_CHINESE;
                }
            } else {
                locale = new Locale(newLocale, LocaleUtils.getSystemLocale().getCountry());
            }
            BDLog.writeFileI(TAG, "onPreferenceChange, locale: " + locale + ", language: " + newLocale);
            SettingPref.setLocale(getActivity(), newLocale);
            LocaleUtils.setLocale(locale);
            Application.sRecreateMainActivity = true;
            getActivity().recreate();

            return true;
        });

        // With a no-ads ticket, the upgrade entry is removed from the screen root and promo and
        // check-premium from the app info category, leaving manage-subscriptions. Without one,
        // only manage-subscriptions is removed. Each branch registers clicks only for the entries
        // it keeps.
        if (SettingPref.hasNoAdsTicket(mApplContext)) {
            getPreferenceScreen().removePreference(findPreference(PREF_PREMIUM_UPGRADE));
            ((PreferenceCategory) findPreference(CATEGORY_APP_INFO)).removePreference(findPreference(PREF_PROMO));
            ((PreferenceCategory) findPreference(CATEGORY_APP_INFO)).removePreference(findPreference(PREF_CHECK_PREMIUM));
            findPreference(PREF_MANAGE_SUBS).setOnPreferenceClickListener(this);
        } else {
            findPreference(PREF_PREMIUM_UPGRADE).setOnPreferenceClickListener(this);
            findPreference(PREF_PROMO).setOnPreferenceClickListener(this);
            findPreference(PREF_CHECK_PREMIUM).setOnPreferenceClickListener(this);
            ((PreferenceCategory) findPreference(CATEGORY_APP_INFO)).removePreference(findPreference(PREF_MANAGE_SUBS));
        }

        findPreference(PREF_RATE).setOnPreferenceClickListener(this);
        findPreference(PREF_MORE_APPS).setOnPreferenceClickListener(this);
        findPreference(PREF_SEND_FEEDBACK).setOnPreferenceClickListener(this);
        findPreference(PREF_TRANSLATION).setOnPreferenceClickListener(this);
        findPreference(PREF_OPEN_SOURCE_LICENSES).setOnPreferenceClickListener(this);

        // Shows the app version; taps on this entry are counted in onPreferenceClick.
        findPreference(PREF_VERSION).setSummary(BDSystem.getVersion(mApplContext));
        findPreference(PREF_VERSION).setOnPreferenceClickListener(this);
    }

    /**
     * Loads a remote license page into a full-size WebView and shows it in a one-button dialog.
     * The alert dialog theme is passed only when Device.GTE_LOL_MR1 is true, otherwise null. Any
     * exception while building the view or dialog is printed, and no dialog appears.
     */
    private void showOpenSourceLicense() {
        try {
            WebView webView = new WebView(getActivity());
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            webView.loadUrl("http://www.app-maker.example/app/popup/mytts_open_source_licenses.html");
            BDDialog.showCustomDialog(getActivity(),
                    Device.GTE_LOL_MR1 ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert : null,
                    getString(R.string.open_source_licenses), webView,
                    getString(android.R.string.ok), null, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts both stored break times from milliseconds to seconds with one decimal, e.g. 1500
     * becomes "1.5", and puts them into a two-line bulleted summary. String.format without a
     * Locale uses the default locale, so the decimal separator follows it. Callers must ensure
     * mSentenceBreakTimesPref is non-null.
     */
    final void updateSentenceBreakTimeSummary() {
        long[] breakTimes = SettingPref.getSentenceBreakTimes(mApplContext);

        String period = getString(R.string.f_seconds, String.format("%.1f", breakTimes[0] / 1000.f));
        String br = getString(R.string.f_seconds, String.format("%.1f", breakTimes[1] / 1000.f));
        String summary = String.format("\u2022 %s(.) - %s\n\u2022 %s - %s",
                getString(R.string.text_period), period,
                getString(R.string.text_line_break), br);
        mSentenceBreakTimesPref.setSummary(summary);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case PREF_BACKUP:
                backupStep1();
                break;
            case PREF_RESTORE:
                restoreStep1();
                break;
            case PREF_RATE:
                // Go to G play's page
                SettingPref.finishReviewPopup(mApplContext);
                Application.gotoMarketPage(mContext);
                break;
            case PREF_SEND_FEEDBACK:
                // Send email
                String versionName = BDSystem.getVersion(mApplContext);
                String model = Build.MODEL;
                String osVersion = Build.VERSION.RELEASE;
                String lang = BDSystem.getCurrentLang();
                String language = Locale.getDefault().getDisplayLanguage();
                String country = BDSystem.getUserCountry(mApplContext);
                String deviceId = Device.getDeviceId(mApplContext);

                String subject = "[User feedback] My TTS(" + getString(R.string.app_name) + "), "
                        + lang;
                String body = "App name: " + getString(R.string.app_name) + "(My TTS)\n";
                body += "App version: " + versionName + "\n";
                body += "Language: " + lang + ", " + language + "\n";
                body += "Country: " + country + "\n";
                body += "Model: " + model + "\n";
                body += "OS version: " + osVersion + "\n";
                body += "Device ID: " + deviceId + "\n";
                body += "\nLeave your message in here:\n";
                BDDialog.sendEmailVia(mContext, null, "feedback@app-maker.example", subject, body);
                break;
            case PREF_MORE_APPS:
                // Go to G play's page
                Application.gotoDeveloperPage((Activity) mContext);
                break;
            case PREF_PREMIUM_UPGRADE:
                // Uses 1007 so that on return onActivityResult checks whether a no-ads ticket now
                // exists.
                startActivityForResult(new Intent(mContext, MyIabActivity.class), 1007);
                break;
            case PREF_MANAGE_SUBS:
                // Opens the store's subscription management page for this package; it also uses
                // 1007, so returning re-checks the ticket.
                String url = "https://play.google.com/store/account/subscriptions?sku=voice_no_ads_subs&package=com.draronix.voice";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivityForResult(i, 1007);
                break;
            case PREF_CHECK_PREMIUM:
                startActivity(new Intent(getActivity(), CheckPremiumActivity.class));
                break;
            case PREF_PROMO:
                BDDialog.showInputDialog(mContext, getString(R.string.input_promo_code), null,
                        null,
                        getString(R.string.menu_promocode),
                        20,
                        getString(android.R.string.ok),
                        getString(android.R.string.cancel), true,
                        new BDDialog.OnInputListener() {
                            @Override
                            public void onInput(String text) {
                                // Null or empty input is ignored, and the dialog simply closes.
                                if (text != null && text.length() != 0) {
                                    verifyPromoCode(mContext, text);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case PREF_VERSION:
                // Pre-increment: taps one to nine only count, and the tenth opens developer
                // support with request 1102 and resets the counter.
                if (++mHiddenCount >= 10) {
                    mHiddenCount = 0;
                    startActivityForResult(new Intent(mContext, DevSupportActivity.class), 1102);
                }
                break;
            case PREF_TRANSLATION:
                // Marks the translation prompt as finished before opening the translation screen.
                SettingPref.finishTranslationPopup(mApplContext);
                startActivity(new Intent(mContext, TranslateActivity.class));
                break;
            case PREF_OPEN_SOURCE_LICENSES:
                showOpenSourceLicense();
                break;
        }
        return false;
    }

    /**
     * Shows a progress dialog and sends the code to TtsApi. Each reply is handled one second later
     * through mHandler, which first hides the progress dialog. A valid code registers a paid user
     * tagged "promo_" plus the campaign name with the current GMT time; any other result shows a
     * one-button error dialog.
     */
    public void verifyPromoCode(final Context context, String promoCode) {
        BDDialog.showProgressDialog(context, null, context.getString(R.string.msg_verify_promocode), true, true, null);
        TtsApi.instance(context).verifyPromoCode(promoCode, new PremiumApi.OnVerifyPromoCode() {
            @Override
            public void onVerifyPromoCode(int statusCode, final boolean valid, final String campaignName, final String
                    promoMsg) {
                // make it slow
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BDDialog.hideProgressDialog();

                        if (valid) {
                            // A campaign name "spring", for example, is recorded as
                            // "promo_spring", together with this device's ID.
                            TtsApi.instance(context).addPaidUser(
                                    Device.getDeviceId(context), null, null, "promo_" + campaignName,
                                    BDDate.getGmtTimeInMils(), 3,
                                    new PremiumApi.OnAddPaidUser() {
                                        @Override
                                        public void onAddPaidUser(int statusCode) {
                                            // The follow-up UI work is posted through mHandler
                                            // instead of running directly in the callback.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 3001 tells the caller that premium state changed;
                                                    // onActivityResult uses the same code.
                                                    // The screen may have been left while the code
                                                    // was checked.
                                                    if (getActivity() != null) {
                                                        getActivity().setResult(3001);
                                                    }

                                                    ((PreferenceCategory) findPreference(CATEGORY_APP_INFO))
                                                            .removePreference(findPreference(PREF_PROMO));

                                                    // The status code passed to onAddPaidUser is not
                                                    // checked; any reply stores the no-ads ticket and
                                                    // removes the promo entry.
                                                    SettingPref.setNoAdsTicket(context, true);
                                                    String msg = null;
                                                    // A non-empty message from the server is shown
                                                    // instead of the default valid-code text.
                                                    if (promoMsg != null && promoMsg.length() > 0) {
                                                        msg = promoMsg;
                                                    } else {
                                                        msg = context.getString(R.string.msg_promocode_valid);
                                                    }
                                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                                    Application.sRecreateMainActivity = true;
                                                    if (getActivity() != null) {
                                                        getActivity().recreate();
                                                    }
                                                }
                                            });
                                        }
                                    });
                        } else {
                            // Status 40000, 40001 and 40002 each pick a different message string;
                            // any other status leaves the message empty, and the dialog shows only
                            // its title.
                            String msg = "";
                            if (statusCode == 40000)
                                msg = context.getString(R.string.msg_promocode_not_valid);
                            else if (statusCode == 40001)
                                msg = context.getString(R.string.msg_promocode_already_used);
                            else if (statusCode == 40002)
                                msg = context.getString(R.string.msg_promocode_promo_end);

                            BDDialog.showOneButtonConfirmDialog(context, context.getString(R.string
                                            .buy_no_ads_title),
                                    msg, context.getString(android.R.string.ok), true, null);
                        }
                    }
                }, 1000);
            }
        });
    }
}
