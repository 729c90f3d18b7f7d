/*
 * Handles WeChat SDK callbacks. onCreate and onNewIntent both pass the launching intent to the
 * application's shared wxApi, which then calls onReq or onResp on this activity. onResp shows a
 * toast for success, cancel or denial and then closes the activity.
 */
package com.example.adhg_net.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.example.adhg_net.MyApp;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private MyApp app;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object holds wxApi, so this cast has to come before handleIntent is
        // called.
        this.app = (MyApp) getApplicationContext();
        this.app.wxApi.handleIntent(getIntent(), this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent rather than the first
        // one.
        setIntent(intent);
        this.app.wxApi.handleIntent(intent, this);
    }

    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            // Any other result code returns without a toast and leaves the activity open.
            default:
                return;
            case 0:
                Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
                finish();
                return;
            case -2:
                Toast.makeText(getApplicationContext(), "分享取消", Toast.LENGTH_LONG).show();
                finish();
                return;
            case -4:
                Toast.makeText(getApplicationContext(), "分享拒绝", Toast.LENGTH_LONG).show();
                finish();
                return;
        }
    }
}
