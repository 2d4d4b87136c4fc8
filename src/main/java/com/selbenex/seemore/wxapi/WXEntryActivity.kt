/*
 * Receives WeChat callbacks, all handled by the inherited WXCallbackActivity.
 */
package com.selbenex.seemore.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity: WXCallbackActivity()
