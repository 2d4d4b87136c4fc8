/*
 * Redeems a VIP code. The confirm button stays disabled until the code field has text, and a tap
 * sends the trimmed code to the server. On success, the field is cleared and two events are
 * posted: one opens the left menu drawer and one asks dynamic content to refresh. Failures are
 * shown through the base fragment, and the request is bound to the fragment's DESTROY event.
 */
package com.selbenex.seemore.ui.main.cardactivation

import android.text.Editable
import android.text.TextWatcher
import com.selbenex.seemore.R
import com.selbenex.seemore.enums.DrawerType
import com.selbenex.seemore.enums.MainPageType
import com.selbenex.seemore.event.OpenDrawerEvent
import com.selbenex.seemore.event.UpdateDynamicEvent
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.base.BasicFragment
import com.selbenex.seemore.widget.titleview.MainTitleViewProvider
import com.trello.rxlifecycle2.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_card_activation.*
import org.greenrobot.eventbus.EventBus

class CardActivationFragment : BasicFragment() {

    override fun getLayoutId() = R.layout.fragment_card_activation

    override fun initView() {
        titleBar.setContentProvider(MainTitleViewProvider(context!!, MainPageType.CARD_ACTIVATION))
        // The button starts disabled because no text change has fired yet; afterTextChanged then
        // keeps it in step with the field.
        confirmButton.isEnabled = false
        codeEditor.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                confirmButton.isEnabled = s != null && s.isNotEmpty()

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        confirmButton.setOnClickListener {
            activation()
        }
    }

    private fun activation() {
        // Trimming happens only here, so a field holding only spaces enables the button but sends
        // an empty code.
        UserRepository.vip(codeEditor.text.toString().trim()).compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : MySubscriber<Any>() {
                override fun next(t: Any?) {
                    codeEditor.setText("")
                    EventBus.getDefault().post(OpenDrawerEvent(DrawerType.LeftMenu))
                    EventBus.getDefault().post(UpdateDynamicEvent())
                }

                override fun error(throwable: Throwable) {
                    showError(throwable)
                }
            })
    }
}
