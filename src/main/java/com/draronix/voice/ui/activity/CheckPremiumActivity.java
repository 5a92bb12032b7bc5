package com.draronix.voice.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.bellatia.libjee.core.PremiumApi;
import com.draronix.voice.R;
import com.draronix.voice.common.BDLog;
import com.draronix.voice.core.TtsApi;
import com.draronix.voice.prefs.SettingPref;
import com.draronix.voice.utils.Application;

/**
 * Asks the premium server whether this device is a paid user and shows the answer; a verified
 * answer gives the device the no-ads ticket.
 */
public class CheckPremiumActivity extends BaseActivity {
    private static final String TAG = "CheckPremiumActivity";

    private TextView mStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_check_premium);
        setContentView(R.layout.activity_check_premium);
        mStatusView = findViewById(R.id.check_premium_status);

        final Context applContext = getApplicationContext();
        TtsApi.instance(this).verifyPaidUser(new PremiumApi.OnVerifyPaidUser() {
            @Override
            public void onVerifyPaidUser(final int extraCode, final boolean isVerifiedValue, final int purchaseState) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BDLog.writeFileI(TAG, "onVerifyPaidUser, code: " + extraCode + ", verified: " + isVerifiedValue
                                + ", purchaseState: " + purchaseState);
                        if (isVerifiedValue) {
                            SettingPref.setNoAdsTicket(applContext, true);
                            Application.sRecreateMainActivity = true;
                        }
                        mStatusView.setText(isVerifiedValue ? R.string.check_premium_yes : R.string.check_premium_no);
                    }
                });
            }
        });
    }
}
