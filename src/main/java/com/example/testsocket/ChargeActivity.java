/*
 * Shows the amount to pay and starts a WeChat payment, in the same way as the pay entry screen. It
 * asks a local service for the charge, enables submit for a nonzero amount, then sends
 * start_charge and turns the reply into a PayReq. Unlike that screen, it creates and registers its
 * own IWXAPI in onCreate and uses that to send. It listens for the "ddt.service.command" action
 * and sends ".ddtService" intents.
 */
package com.example.testsocket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.adhg_net.MyActivity;
import com.example.adhg_net.MyApp;
import com.example.adhg_net.R;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ChargeActivity extends MyActivity {
    private IWXAPI api;
    private MyApp app;
    private Context context;
    private int m_iWinState = 1;
    private Button m_btnSubmit = null;
    private TextView m_txtChargeValue = null;
    private String m_sChargeValue;
    private TextView m_txtLog = null;
    private String TAG = "===Client===charge";

    public void onReceiveBro(Context context, Intent intent) {
        // Only broadcasts with this action and a bmt extra of "payinfo" are processed.
        if (intent.getAction().equals("ddt.service.command") && intent.getStringExtra("bmt").equals("payinfo")) {
            // Service reply is tab-separated: command name first, then its values
            String[] fields = this.app.getReturnMsg().split("\t", -1);
            // Split with limit -1 keeps empty trailing fields; replies with fewer than two fields
            // are ignored.
            if (fields.length >= 2) {
                if (fields[0].equals("get_charge")) {
                    // A "0.00" amount keeps submit disabled and the stored amount empty.
                    if (!fields[1].equals("0.00")) {
                        this.m_sChargeValue = fields[1];
                        this.m_txtChargeValue.setText("￥" + fields[1]);
                        this.m_btnSubmit.setEnabled(true);
                    }
                } else if (fields[0].equals("start_charge") && fields.length >= 7) {
                    // This runs only for replies with at least seven fields, holding the six
                    // payment values after the command name.
                    PayReq req = new PayReq();
                    req.appId = "YOUR_WX_APP_ID";
                    req.partnerId = fields[1];
                    req.prepayId = fields[2];
                    req.packageValue = fields[3];
                    req.nonceStr = fields[4];
                    req.timeStamp = fields[5];
                    req.sign = fields[6];
                    // Sent through the api created in onCreate, not the application's wxApi.
                    this.api.sendReq(req);
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_activity);
        this.context = this;
        this.app = (MyApp) getApplicationContext();
        this.m_btnSubmit = (Button) findViewById(R.id.btn_submit);
        this.m_btnSubmit.setOnClickListener(new BtnSubmitOnClickListener());
        this.m_txtChargeValue = (TextView) findViewById(R.id.txt_charge_value);
        this.m_txtLog = (TextView) findViewById(R.id.txt_charge_log);
        // Submit stays off until a nonzero get_charge reply arrives.
        this.m_btnSubmit.setEnabled(false);
        // The api has to be created and registered with the app id before onReceiveBro can call
        // sendReq on it.
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        this.api.registerApp("YOUR_WX_APP_ID");
        this.m_sChargeValue = "";
        // Called after the views and api are ready, because the reply handler uses both.
        ReadChargeInfo();
    }

    private void ReadChargeInfo() {
        Intent intent = new Intent(".ddtService");
        // This uses the same command code as the amount request in StartPay; the two differ only
        // in their sCmd text.
        intent.putExtra("iCmd", 82);
        intent.putExtra("sCmd", "get_charge\t");
        startService(intent);
    }

    private void StartPay() {
        Intent intent = new Intent(".ddtService");
        intent.putExtra("iCmd", 82);
        // For example, an amount of "8.00" gives "start_charge\t8.00\t".
        intent.putExtra("sCmd", "start_charge\t" + this.m_sChargeValue + "\t");
        startService(intent);
    }

    protected void onPause() {
        // State 1 slides out to the bottom and stores 101 in app.iLastActivity. State 2 slides
        // left. The state always resets to 1.
        switch (this.m_iWinState) {
            case 1:
                overridePendingTransition(R.anim.none, R.anim.out_to_bottom);
                this.app.iLastActivity = 101;
                break;
            case 2:
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            default:
                break;
        }
        this.m_iWinState = 1;
        super.onPause();
    }

    public class ddtPayInfo {
        public String _package;
        public String nonce_str;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String timestamp;
    }

    class BtnSubmitOnClickListener implements View.OnClickListener {
        public void onClick(View view) {
            ChargeActivity.this.StartPay();
        }
    }
}
