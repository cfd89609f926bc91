// Stand-in for the Umeng share SDK (com.umeng.socialize): the WeChat callback page. WeChat is not
// present here, so the page has nothing to hand back and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
