/* Stand-in written for this app, replacing Umeng share's WXCallbackActivity: the activity WeChat opens to hand a
   share result back. The share stand-in reports results itself, so this only closes. */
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
