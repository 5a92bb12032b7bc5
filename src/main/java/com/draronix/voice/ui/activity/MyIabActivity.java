/*
 * Starts the purchase as soon as the screen is created, shows no layout of its own, and finishes
 * once the billing callback arrives, paid or not. A paid order is reported to the premium server
 * through TtsApi, and the server's reply is only logged. The ticket, the static recreate flag and
 * the result are set right after that call, whatever code the reply carries.
 */
package com.draronix.voice.ui.activity;

import android.os.Bundle;

import com.bellatia.libjee.core.PremiumApi;
import com.bellatia.libjee.utils.Device;
import com.draronix.voice.common.BDLog;
import com.draronix.voice.core.TtsApi;
import com.draronix.voice.prefs.SettingPref;
import com.draronix.voice.stubs.BillingServiceStub;
import com.draronix.voice.utils.Application;

/**
 * Buys the no-ads subscription through the billing service. A paid purchase is recorded with the
 * premium server, gives the no-ads ticket and ends with RESULT_OK; otherwise nothing changes.
 */
public class MyIabActivity extends BaseActivity {
    private static final String TAG = "MyIabActivity";
    public static final String SKU_NO_ADS_SUBS = "voice_no_ads_subs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingServiceStub.purchase(SKU_NO_ADS_SUBS, new BillingServiceStub.OnPurchaseListener() {
            @Override
            public void onPurchase(BillingServiceStub.Purchase purchase) {
                BDLog.writeFileI(TAG, "onPurchase, paid: " + (purchase != null));
                // A null purchase counts as not paid: nothing is stored and the caller gets the
                // activity's default RESULT_CANCELED.
                if (purchase != null) {
                    TtsApi.instance(MyIabActivity.this).addPaidUser(Device.getDeviceId(MyIabActivity.this),
                            purchase.orderId, purchase.purchaseToken, purchase.sku, purchase.purchaseTime,
                            purchase.purchaseState, new PremiumApi.OnAddPaidUser() {
                                @Override
                                public void onAddPaidUser(int extraCode) {
                                    BDLog.writeFileI(TAG, "onAddPaidUser, code: " + extraCode);
                                }
                            });
                    SettingPref.setNoAdsTicket(MyIabActivity.this, true);
                    // Static flag that the main screen reads when it comes back, so it rebuilds
                    // itself to match the new ticket.
                    Application.sRecreateMainActivity = true;
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
