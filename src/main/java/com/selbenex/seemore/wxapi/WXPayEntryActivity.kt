/*
 * Receives WeChat payment results. onCreate and onNewIntent hand the incoming intent to the lazily
 * created IWXAPI, which calls back onResp. onResp reports the outcome with a toast and a
 * PayResultEvent on the default EventBus, then closes the activity.
 */
package com.selbenex.seemore.wxapi

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.event.PayResultEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID") }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxpay_entry)

        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Handling the intent again here lets a result delivered to an already running instance
        // still reach onResp.
        api.handleIntent(intent, this)
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     * @param req 来自微信的请求
     */
    override fun onReq(req: BaseReq?) {
    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     * @param resp 微信处理结果
     */
    override fun onResp(resp: BaseResp?) {
        // Only ERR_OK sets RESULT_OK. Error codes not listed below give no toast or event, but any
        // non-null response still reaches finish.
        if (resp == null) return
        when(resp.errCode){
            BaseResp.ErrCode.ERR_OK->{
                ToastUtils.showShort("支付成功")
                EventBus.getDefault().post(PayResultEvent(true))
                setResult(RESULT_OK)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL->{
                ToastUtils.showShort("支付取消")
                EventBus.getDefault().post(PayResultEvent(false))
            }
            BaseResp.ErrCode.ERR_COMM->{
                ToastUtils.showShort("支付失败")
                EventBus.getDefault().post(PayResultEvent(false))
            }
        }
        finish()
    }
}
