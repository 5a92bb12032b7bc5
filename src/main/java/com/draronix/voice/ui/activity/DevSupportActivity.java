package com.draronix.voice.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatia.libjee.core.PremiumApi;
import com.bellatia.libjee.utils.BDDate;
import com.bellatia.libjee.utils.Device;
import com.draronix.voice.R;
import com.draronix.voice.common.BDLog;
import com.draronix.voice.core.TtsApi;

/**
 * Developer support: sends the app's log file to the premium server and shows whether it arrived.
 */
public class DevSupportActivity extends BaseActivity {
    private static final String TAG = "DevSupportActivity";

    private TextView mStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dev_support_title);
        setContentView(R.layout.activity_dev_support);
        mStatusView = findViewById(R.id.dev_support_status);
        findViewById(R.id.dev_support_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLogFile();
            }
        });
    }

    private void sendLogFile() {
        BDLog.writeFileI(TAG, "sendLogFile");
        mStatusView.setText(R.string.dev_support_sending);
        String dstFilename = "voice_" + Device.getDeviceId(this) + "_" + new BDDate().format("yyyyMMdd_HHmmss") + ".txt";
        TtsApi.instance(this).uploadFile(BDLog.getLogFile(this).getPath(), dstFilename, new PremiumApi.OnUploadListener() {
            @Override
            public void onUpload(final boolean result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BDLog.writeFileI(TAG, "onUpload: " + result);
                        mStatusView.setText(result ? R.string.dev_support_sent : R.string.dev_support_not_sent);
                    }
                });
            }
        });
    }
}
