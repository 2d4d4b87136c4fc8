/* Stand-in written for this app, replacing Umeng share's UMShareAPI: tells whether the app a platform needs
   (WeChat) is installed on the device, asking the PackageManager. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private final Context context;

    private UMShareAPI(Context context) { this.context = context.getApplicationContext(); }

    public static UMShareAPI get(Context context) { return new UMShareAPI(context); }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            context.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
