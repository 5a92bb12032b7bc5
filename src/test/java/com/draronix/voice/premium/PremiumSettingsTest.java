/*
 * Runs the premium features end to end from SettingsActivity: promo codes, the premium check,
 * upgrade and billing, subscription management and the developer log upload. setUp resets statics
 * and BDDialog's stored dialogs, and points the app at PremiumServerStub. Tests that build a
 * Recorder redirect the app to it instead, since its constructor repoints the premium URL. Work
 * that calls the server runs on other threads, so tests use waitFor to idle the main looper. They
 * wait until a dialog, status text, preference or recorded request shows the outcome.
 */
package com.draronix.voice.premium;

import static com.draronix.voice.premium.PremiumSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;

import com.bellatia.libjee.ui.BDDialog;
import com.draronix.voice.R;
import com.draronix.voice.TestStatics;
import com.draronix.voice.common.BDLog;
import com.draronix.voice.prefs.SettingPref;
import com.draronix.voice.stubs.BillingServiceStub;
import com.draronix.voice.stubs.PremiumServerStub;
import com.draronix.voice.ui.activity.CheckPremiumActivity;
import com.draronix.voice.ui.activity.DevSupportActivity;
import com.draronix.voice.ui.activity.MyIabActivity;
import com.draronix.voice.ui.activity.SettingsActivity;
import com.draronix.voice.ui.fragment.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The premium jobs through the settings screen, against the premium server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumSettingsTest {
    private Context mContext;
    private SettingsActivity mSettings;
    private PremiumSupport.Recorder mRecorder;

    @Before
    public void setUp() throws Exception {
        TestStatics.reset();
        // Dialogs left in BDDialog's statics by earlier tests would otherwise be seen by
        // answerMessage and the progress-dialog checks.
        PremiumSupport.resetDialogs();
        PremiumSupport.useStandIn();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The billing store is a static setting, so clearing it here keeps a paid store from
        // reaching tests that never set one.
        BillingServiceStub.setStore(null);
        if (mRecorder != null) {
            mRecorder.stop();
        }
    }

    private void openSettings() {
        // setup drives create, start and resume; idling then runs whatever the screen posted to
        // the main looper.
        mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preference pref(String key) {
        SettingsFragment fragment = (SettingsFragment) mSettings.getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG);
        // Returns null once the fragment has removed that preference, which the ticket-holder test
        // relies on.
        return fragment.findPreference(key);
    }

    private Intent click(String key) {
        pref(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the next activity the click started, or null if it started none.
        return shadowOf(mSettings).getNextStartedActivity();
    }

    private void enterPromoCode(String code) {
        click("settings_promo");
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mSettings.getString(R.string.input_promo_code), shadowOf(input).getTitle().toString());
        ((EditText) ((LinearLayout) shadowOf(input).getView()).getChildAt(0)).setText(code);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String answerMessage() throws InterruptedException {
        // Waits for the progress dialog to close, so the latest alert read is the one that shows
        // the answer.
        waitFor(() -> !BDDialog.isProgressDialogShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void promoCodeIsRefusedAndSetsNoTicket() throws Exception {
        openSettings();
        // An empty code brings up no progress dialog, unlike the non-empty code just below.
        enterPromoCode("");
        assertFalse(BDDialog.isProgressDialogShowing());

        enterPromoCode("SPRING24");
        assertTrue(BDDialog.isProgressDialogShowing());
        // PremiumServerStub refuses this code, and the refusal neither grants the ticket nor
        // removes the promo entry.
        assertEquals(mSettings.getString(R.string.msg_promocode_not_valid), answerMessage());
        assertFalse(SettingPref.hasNoAdsTicket(mContext));
        assertNotNull(pref("settings_promo"));
    }

    @Test
    public void promoRefusalsShowTheirOwnMessages() throws Exception {
        // Header 40001 yields the already-used message; after the volatile code is switched, 40002
        // yields the promo-end message.
        mRecorder = new PremiumSupport.Recorder(40001);
        openSettings();
        enterPromoCode("USED 1");
        assertEquals(mSettings.getString(R.string.msg_promocode_already_used), answerMessage());
        assertEquals("/app/api/voice/verifyPromoCode.php", mRecorder.requests.get(0).path);
        // The space in the code survives the form encoding.
        assertEquals("USED 1", PremiumSupport.parseForm(mRecorder.requests.get(0).body).get("promoCode"));

        mRecorder.code = 40002;
        enterPromoCode("OLD");
        assertEquals(mSettings.getString(R.string.msg_promocode_promo_end), answerMessage());
        assertFalse(SettingPref.hasNoAdsTicket(mContext));
    }

    @Test
    public void validPromoCodeAnsweredAfterTheScreenClosedDoesNotCrash() throws Exception {
        // The code answered here leads to the ticket being granted.
        mRecorder = new PremiumSupport.Recorder(30000);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        mSettings = controller.get();
        enterPromoCode("GIFT");
        // The screen is destroyed before the answer arrives. The answer must still store the
        // ticket without crashing on the destroyed activity.
        controller.pause().stop().destroy();
        waitFor(() -> SettingPref.hasNoAdsTicket(mContext));
    }

    @Test
    public void checkPremiumReportsNotPremium() throws Exception {
        openSettings();
        Intent intent = click("settings_check_premium");
        assertEquals(CheckPremiumActivity.class.getName(), intent.getComponent().getClassName());

        // CheckPremiumActivity is built from the intent the preference started; its status text is
        // polled until it reads the not-premium string, and no ticket appears.
        CheckPremiumActivity check = Robolectric.buildActivity(CheckPremiumActivity.class, intent).setup().get();
        TextView status = check.findViewById(R.id.check_premium_status);
        String no = check.getString(R.string.check_premium_no);
        waitFor(() -> no.contentEquals(status.getText()));
        assertFalse(SettingPref.hasNoAdsTicket(mContext));
    }

    @Test
    public void upgradeEndsUnpaidAndChangesNothing() throws Exception {
        openSettings();
        Intent intent = click("settings_premium_upgrade");
        assertEquals(MyIabActivity.class.getName(), intent.getComponent().getClassName());

        // With no billing store set, MyIabActivity finishes during setup without RESULT_OK.
        MyIabActivity iab = Robolectric.buildActivity(MyIabActivity.class, intent).setup().get();
        assertTrue(iab.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(iab).getResultCode());
        assertFalse(SettingPref.hasNoAdsTicket(mContext));
    }

    @Test
    public void paidPurchaseIsRecordedAndGivesTheTicket() throws Exception {
        mRecorder = new PremiumSupport.Recorder(40000);
        // Test code alone makes the billing stand-in answer paid.
        BillingServiceStub.setStore(sku -> new BillingServiceStub.Purchase(sku, "GPA.1", "token-1", 1700000000000L, 0));

        // Built without an intent, the activity completes the purchase during setup, with result
        // OK and the ticket granted at once. The addPaidUser report comes later on another thread,
        // hence waitFor.
        MyIabActivity iab = Robolectric.buildActivity(MyIabActivity.class).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(iab).getResultCode());
        assertTrue(SettingPref.hasNoAdsTicket(mContext));
        waitFor(() -> mRecorder.requests.size() == 1);
        Map<String, String> form = PremiumSupport.parseForm(mRecorder.requests.get(0).body);
        assertEquals("/app/api/voice/addPaidUser.php", mRecorder.requests.get(0).path);
        // A purchase token is present here, so orderNo is sent as well.
        assertEquals("token-1", form.get("purchaseToken"));
        assertEquals("GPA.1", form.get("orderNo"));
        assertEquals("voice_no_ads_subs", form.get("purchaseType"));
    }

    @Test
    public void ticketHolderSeesOnlyManageSubscription() {
        // With the ticket set before the screen opens, the upgrade, promo and check entries are
        // removed.
        SettingPref.setNoAdsTicket(mContext, true);
        openSettings();
        assertNull(pref("settings_premium_upgrade"));
        assertNull(pref("settings_promo"));
        assertNull(pref("settings_check_premium"));

        Intent intent = click("settings_manage_subs");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Manage subscription opens a view intent whose URL names the subscription SKU and the app
        // package.
        assertTrue(intent.getDataString().contains("sku=voice_no_ads_subs&package=com.draronix.voice"));
    }

    private DevSupportActivity openDevSupport() {
        openSettings();
        // The first nine taps on the version entry start nothing; the tenth opens
        // DevSupportActivity, whose send button is pressed before returning.
        for (int i = 0; i < 9; i++) {
            assertNull(click("settings_version"));
        }
        Intent intent = click("settings_version");
        assertEquals(DevSupportActivity.class.getName(), intent.getComponent().getClassName());
        DevSupportActivity dev = Robolectric.buildActivity(DevSupportActivity.class, intent).setup().get();
        dev.findViewById(R.id.dev_support_send).performClick();
        return dev;
    }

    private void waitForStatus(DevSupportActivity dev, int resId) throws InterruptedException {
        TextView status = dev.findViewById(R.id.dev_support_status);
        // Polls until the status text equals the given string resource.
        waitFor(() -> dev.getString(resId).contentEquals(status.getText()));
    }

    @Test
    public void tenTapsOnVersionSendTheLogFile() throws Exception {
        DevSupportActivity dev = openDevSupport();
        waitForStatus(dev, R.string.dev_support_sent);

        // Uploaded copies are found by the voice_ prefix in PremiumServerStub's upload directory.
        File[] stored = PremiumServerStub.getUploadDir().listFiles((d, name) -> name.startsWith("voice_"));
        String log = new String(Files.readAllBytes(BDLog.getLogFile(mContext).toPath()), StandardCharsets.UTF_8);
        boolean arrived = false;
        for (File file : stored) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // A stored file counts if it holds the sendLogFile log line, ends on a newline and is
            // a prefix of the current log, which may have grown since the upload; any one matching
            // file is enough.
            arrived |= text.contains("DevSupportActivity: sendLogFile") && text.endsWith("\n") && log.startsWith(text);
        }
        assertTrue(arrived);
    }

    @Test
    public void logFileThatCannotArriveIsShown() throws Exception {
        // Pointing at a port where nothing listens must end with the not-sent status.
        PremiumSupport.useNoServer();
        waitForStatus(openDevSupport(), R.string.dev_support_not_sent);
    }
}
