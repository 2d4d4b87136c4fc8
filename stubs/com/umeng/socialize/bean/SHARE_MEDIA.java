/* Stand-in written for this app, replacing Umeng share's SHARE_MEDIA: the share platforms the app uses, with
   the package of the app each needs on the device. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) { this.appPackage = appPackage; }

    public String getAppPackage() { return appPackage; }
}
