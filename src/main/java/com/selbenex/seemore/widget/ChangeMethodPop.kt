/*
 * Shows a full-screen popup where the user picks how a gift is handed over, either self pickup,
 * seat delivery or express, or views the gift's progress history instead. The init block inflates
 * every panel once and wires the click handlers. toStep then swaps stepOneLayout, stepTwoLayout
 * and the completeMethod panel inside the same view tree. Each method's save path ends in a
 * set*Success builder that fills wrapLayout and, on its button, dismisses the popup and reports
 * the method through onConfirm. show() dims the host window, and the dismiss listener restores it.
 */
package com.selbenex.seemore.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.selbenex.seemore.R
import com.selbenex.seemore.bean.GiftEntity
import com.selbenex.seemore.bean.SeatEntity
import com.selbenex.seemore.enums.DrawerType
import com.selbenex.seemore.enums.GiftReceiveMethod
import com.selbenex.seemore.enums.GiftStatus
import com.selbenex.seemore.event.OpenDrawerEvent
import com.selbenex.seemore.model.repository.GatherRepository
import com.selbenex.seemore.model.repository.GiftRepository
import com.selbenex.seemore.model.repository.UserRepository
import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.ui.chat.ChatActivity
import com.selbenex.seemore.ui.main.MainActivity
import com.selbenex.seemore.utils.AppUtil
import com.facebook.drawee.view.SimpleDraweeView

import java.lang.reflect.Field
import java.lang.reflect.Method

import org.normerix.fropreject.util.gone
import org.normerix.fropreject.util.goneOrShow
import org.normerix.fropreject.util.hide
import org.normerix.fropreject.util.show
import org.greenrobot.eventbus.EventBus

/**
 * onConfirm is called only after dismiss(). It receives "SEND" with the seat code, "EXPRESS" with
 * an empty string, or two empty strings after a self pickup. isSent changes the title and forces
 * the progress view.
 */
class ChangeMethodPop(private val activity: Activity,
                      private val item: GiftEntity,
                      private val onConfirm: ((method: String, code: String) -> Unit)? = null,
                      private val isSent: Boolean = false) :
        PopupWindow() {

    /**
     * Exactly one of these two panels is visible at a time. changeMethod holds steps one and two
     * or the progress list, and completeMethod holds the success content.
     */
    private val changeMethod: View
    private val completeMethod: View

    private val titleIcon: ImageView
    private val imageStepOne: ImageView
    private val imageStepTwo: ImageView
    private val title: TextView
    private val closeButton: ImageView
    private val fixedLayout: LinearLayout
    private val stepLayout: View
    private val stepTwo: TextView
    private val wrapLayout: FrameLayout

    /**
     * These detached layouts are moved in and out of fixedLayout by toStep and setProgress. A view
     * can have only one parent, so each must be removed before it is added again.
     */
    private val stepOneLayout: LinearLayout
    private val stepTwoLayout: LinearLayout
    private val stepTwoContainer: FrameLayout
    private val stepProgressLayout: FrameLayout

    private val seat: TextView
    private val saveButton: TextView

    /**
     * seatData is filled once by getSiteInfo and reused for every later picker. selectedSeat keeps
     * the last choice so the picker can reopen on it.
     */
    private var seatData = arrayListOf<SeatEntity>()
    private var selectedSeat: SeatEntity? = null
    //-1 未选择，1自提，2派送，3快递
    private var currentType = -1

    init {
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.popup_change_method, null)

        changeMethod = view.findViewById(R.id.changeMethod)
        completeMethod = view.findViewById(R.id.completeMethod)
        titleIcon = changeMethod.findViewById(R.id.titleIcon)
        imageStepOne = changeMethod.findViewById(R.id.imageStepOne)
        imageStepTwo = changeMethod.findViewById(R.id.imageStepTwo)
        title = changeMethod.findViewById(R.id.title)
        closeButton = view.findViewById(R.id.closeButton)
        closeButton.setOnClickListener { dismiss() }
        fixedLayout = changeMethod.findViewById(R.id.fixedLayout)
        stepLayout = fixedLayout.findViewById(R.id.stepLayout)
        stepTwo = fixedLayout.findViewById(R.id.stepTwo)
        wrapLayout = completeMethod.findViewById(R.id.wrapLayout)

        // These are inflated without a parent, so their layout params are set by hand.
        stepOneLayout = inflater.inflate(R.layout.layout_collection_step_one, null) as LinearLayout
        stepTwoLayout = inflater.inflate(R.layout.layout_collection_step_two, null) as LinearLayout
        stepTwoLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        stepTwoContainer = stepTwoLayout.findViewById(R.id.stepTwoContainer)
        stepProgressLayout = inflater.inflate(R.layout.layout_collection_step_progress, null) as FrameLayout
        stepProgressLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Step one is the initial state. setProgress may replace it before the constructor
        // returns.
        fixedLayout.addView(stepOneLayout)

        val selfContainer = inflater.inflate(R.layout.layout_self_content, null) as TextView
        val sendingContainer = inflater.inflate(R.layout.layout_sending_container, null)
        seat = sendingContainer.findViewById(R.id.seat)
        // Tapping the seat text reopens the picker, so a seat can be changed without going back to
        // step one.
        seat.setOnClickListener { setSeatPicker() }
        val expressContainer = inflater.inflate(R.layout.layout_express_container, null)

        saveButton = stepTwoLayout.findViewById(R.id.saveButton)
        val back = stepTwoLayout.findViewById<TextView>(R.id.back)
        // The action depends on the icon chosen last. Self pickup calls the server, seat delivery
        // goes straight to the success panel without a request, and express validates the form
        // first. The button is disabled during the requests so a double tap cannot send twice.
        saveButton.setOnClickListener {
            when (currentType) {
                1 -> {
                    it.isEnabled = false
                    saveSelf(it)
                }
                2 -> {
                    toStep(3)
                    setTwoSuccess(inflater)
                }
                3 -> {
                    if (checkExpress(expressContainer)) {
                        saveExpress(inflater, it)
                    }
                }
            }
        }

        back.setOnClickListener {
            toStep(1)
        }

        val selfIcon = stepOneLayout.findViewById<ImageView>(R.id.self)
        val sendingIcon = stepOneLayout.findViewById<ImageView>(R.id.sending)
        val expressIcon = stepOneLayout.findViewById<ImageView>(R.id.express)

        // Keys are the method codes that appear in item.siteMethod. They link the site's offered
        // methods to their icons.
        val map = hashMapOf<String, View>().apply {
            put("TAKE", selfIcon)
            put("SEND", sendingIcon)
            put("EXPRESS", expressIcon)
        }

        // siteMethod may be a comma-separated list. For example, "TAKE,EXPRESS" selects the self
        // and express icons. Codes missing from the map are ignored by the null-safe lookup.
        val code = item.siteMethod
        if (code.contains(",")) {
            code.split(",").forEach { map[it]?.isSelected = true }
        } else {
            map[item.siteMethod]?.isSelected = true
        }
        // Only the methods the site offers stay clickable. The icons that are not selected are
        // disabled.
        map.values.forEach { it.isEnabled = it.isSelected }

        selfIcon.setOnClickListener {
            currentType = 1
            toStep(2)
            saveButton.isEnabled = true
            stepTwoContainer.removeAllViews()
            stepTwoContainer.addView(selfContainer)
            // The text uses the site name and site message from the gift entity. It is rebuilt on
            // every tap.
            selfContainer.text = "已选择到${item.siteName}场所的私慕礼物兑换处自提\n${item.sitemsg}"

        }
        sendingIcon.setOnClickListener {
            currentType = 2
            toStep(2)
            // The first visit loads seats from the server, and the picker opens when they arrive.
            // Later visits reuse the cached list.
            if (seatData.isEmpty()) getSiteInfo()
            else setSeatPicker()
            // The save button stays disabled until a seat is chosen. The picker's select listener
            // enables it.
            if (selectedSeat == null) saveButton.isEnabled = false
            stepTwoContainer.removeAllViews()
            stepTwoContainer.addView(sendingContainer)
        }

        expressIcon.setOnClickListener {
            currentType = 3
            toStep(2)
            saveButton.isEnabled = true
            setExpress(expressContainer)
            stepTwoContainer.removeAllViews()
            stepTwoContainer.addView(expressContainer)
        }

        // The popup fills the screen and is focusable, so the EditTexts in the express form can
        // receive keyboard input. An outside touch dismisses it.
        contentView = view

        isTouchable = true
        isFocusable = true
        isOutsideTouchable = true

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#01000000")))

        // This undoes the dimming applied in show(). It runs on every dismissal, including from
        // the close button or an outside touch.
        setOnDismissListener {
            val lp = activity.window.attributes
            lp.alpha = 1.0f
            activity.window.attributes = lp
        }

        changeMethod.findViewById<SimpleDraweeView>(R.id.giftPhoto).setImageURI(item.pic)
        changeMethod.findViewById<TextView>(R.id.giftName).apply { text = item.name }

        // Only in a chat screen does this link post an event that opens the left drawer. It then
        // finishes the activities above MainActivity and keeps MainActivity itself.
        if (activity is ChatActivity) changeMethod.findViewById<TextView>(R.id.gotoGiftBox).setOnClickListener {
            EventBus.getDefault().post(OpenDrawerEvent(DrawerType.LeftMenu, 3))
            ActivityUtils.finishToActivity(MainActivity::class.java, false)
        }
        else changeMethod.findViewById<TextView>(R.id.gotoGiftBox).hide()

        changeMethod.findViewById<TextView>(R.id.title).apply { text = if (isSent) "送出礼物" else "收到礼物" }
        // A gift whose status is not "TAKE", or any gift that was sent, shows its progress list
        // instead of the method chooser.
        if (item.status != "TAKE" || isSent) setProgress()

        changeMethod.show()
    }

    /**
     * This reads the three trimmed inputs into name, phone and address, which setThreeSuccess
     * later shows. If any field is blank it returns false, and the save button then does nothing.
     */
    private fun checkExpress(container: View): Boolean {
        name = container.findViewById<EditText>(R.id.nameEditor).text.toString().trim()
        phone = container.findViewById<EditText>(R.id.numberEditor).text.toString().trim()
        address = container.findViewById<EditText>(R.id.addressEditor).text.toString().trim()

        if (name.isBlank()) {
            return false
        }
        if (phone.isBlank()) {
            return false
        }
        if (address.isBlank()) {
            return false
        }
        return true
    }

    /**
     * These are written only by checkExpress. They hold the last values that were checked, not the
     * live editor text.
     */
    private var name: String = ""
    private var phone: String = ""
    private var address: String = ""

    private fun saveExpress(inflater: LayoutInflater, v: View) {
        // If AppUtil.isExpressEdited returns true, the details are saved to the server first, and
        // step 3 appears only once next() runs. Otherwise the popup moves straight to step 3.
        if (AppUtil.isExpressEdited(name, phone, address)) {
            v.isEnabled = false
            UserRepository.updateExpress(name, phone, address)
                    .subscribe(object : MySubscriber<Any?>() {
                        override fun next(data: Any?) {
                            toStep(3)
                            setThreeSuccess(inflater)
                        }

                        override fun error(error: Throwable) {
                        }

                        // complete() re-enables the button that was disabled before the request.
                        override fun complete() {
                            v.isEnabled = true
                        }
                    })

        } else {
            toStep(3)
            setThreeSuccess(inflater)
        }
    }

    /**
     * This prefills the form from the stored user info each time express is chosen. Any edits made
     * in an earlier visit are overwritten.
     */
    private fun setExpress(container: View) {
        val nameEditor = container.findViewById<EditText>(R.id.nameEditor)
        val numberEditor = container.findViewById<EditText>(R.id.numberEditor)
        val addressEditor = container.findViewById<EditText>(R.id.addressEditor)

        val info = AppUtil.getUserInfo()
        if (info != null) {
            nameEditor.setText(info.expressName)
            numberEditor.setText(info.expressPhone)
            addressEditor.setText(info.expressAddress)
        }
    }

    //包括重选
    private fun toStep(step: Int) {
        // Step 1 does not toggle changeMethod or completeMethod. It is reached only from step two,
        // where changeMethod is already showing.
        when (step) {
            1 -> {
                stepTwo.setTextColor(Color.parseColor("#8CFC6962"))
                imageStepOne.setImageResource(R.drawable.ic_step_current)
                imageStepTwo.setImageResource(R.drawable.ic_step_undone)
                // Removing a view that is not a child does nothing, so each branch can remove
                // views blindly before adding. Adding a view that still has a parent would throw.
                fixedLayout.removeView(stepTwoLayout)
                fixedLayout.addView(stepOneLayout)
            }
            2 -> {
                stepTwo.setTextColor(Color.parseColor("#fa6368"))
                imageStepOne.setImageResource(R.drawable.ic_step_done)
                imageStepTwo.setImageResource(R.drawable.ic_step_current)
                fixedLayout.removeView(stepOneLayout)
                fixedLayout.addView(stepTwoLayout)
                changeMethod.show()
                completeMethod.gone()
            }
            3 -> {
                // "Reset" on a success panel calls toStep(2). stepTwoContainer still holds the
                // earlier method's content, and currentType is unchanged.
                fixedLayout.removeView(stepOneLayout)
                fixedLayout.removeView(stepTwoLayout)
                changeMethod.gone()
                completeMethod.show()
            }
        }
        // The close button's visibility depends on whether the success panel is showing.
        closeButton.goneOrShow(step == 3)
    }

    /**
     * This sends the "TAKE" method for this gift. A non-null result string is passed to
     * setOneSuccess, which shows it in the text. A null result leaves the popup on step two with
     * the button enabled again.
     */
    private fun saveSelf(v: View) {
        GiftRepository.receive(item.id, "TAKE")
                .subscribe(object : MySubscriber<String>() {
                    override fun next(data: String?) {
                        if (data != null) {
                            toStep(3)
                            setOneSuccess(activity.layoutInflater, data)
                        }
                    }

                    override fun error(error: Throwable) {
                    }

                    override fun complete() {
                        v.isEnabled = true
                    }
                })
    }

    private fun getSiteInfo() {
        // The seats are loaded for the gift's site. A null result leaves seatData empty, and the
        // next tap on the seat text then shows a toast.
        GatherRepository.seatList(item.siteId)
                .subscribe(object : MySubscriber<ArrayList<SeatEntity>>() {
                    override fun next(data: ArrayList<SeatEntity>?) {
                        data ?: return
                        seatData.addAll(data)
                        setSeatPicker()
                    }

                    override fun error(error: Throwable) {
                    }
                })
    }

    private fun setSeatPicker() {
        // With no seats there is nothing to pick, so a toast replaces the picker.
        if (seatData.isEmpty()) {
            ToastUtils.showShort("未获取到桌号")
            return
        }
        //先建
        val pickerView = OptionsPickerBuilder(seat.context, OnOptionsSelectListener { options1, options2, option3, v ->
            selectedSeat = seatData[options1]
            // The picker's select listener stores the chosen seat by index into seatData. It
            // writes the seat's code into the seat field and enables saving.
            seat.text = selectedSeat?.code
            seat.isSelected = true
            saveButton.isEnabled = true
        })
                .setSubmitText("确定")
                .setCancelText("取消")
                .setSubCalSize(16)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setContentTextSize(22)
                .setSelectOptions(selectedSeat?.let { seatData.indexOf(it) } ?: 0)
                .setOutSideCancelable(false)
                .build<Any>()
                .apply {
                    // The options are the seat codes in seatData order, so option index n matches
                    // seatData[n].
                    setPicker(seatData.map { it.code })
                }
                .apply {

                    //反射取出选择器的根布局，挂到弹窗内容里显示
                    val superClass = OptionsPickerView::class.java.superclass

                    // The picker's private root view, its content container and its entry
                    // animation are read by reflection from its superclass. The picker's own
                    // show() is never called; rootView is attached directly to contentView
                    // instead. This depends on those field names existing in the library.
                    val fieldView: Field = superClass!!.getDeclaredField("rootView")
                    fieldView.isAccessible = true

                    val fieldContent: Field = superClass.getDeclaredField("contentContainer")
                    fieldContent.isAccessible = true

                    val fieldAnim: Field = superClass.getDeclaredField("inAnim")
                    fieldAnim.isAccessible = true

                    val rootView = fieldView[this] as? ViewGroup
                    val contentContainer = fieldContent[this] as? ViewGroup
                    val inAnim = fieldAnim[this] as? Animation

                    (contentView as? ViewGroup)?.addView(rootView)
                    // The entry animation is started by hand, because the picker's own show logic
                    // is bypassed.
                    contentContainer?.startAnimation(inAnim)

                    val btnSubmit = rootView?.findViewById<TextView>(R.id.btnSubmit)
                    val btnCancel = rootView?.findViewById<TextView>(R.id.btnCancel)

                    // The picker's public onClick(View) still handles submit and cancel. That
                    // includes calling the select listener for the submit button.
                    val method: Method = OptionsPickerView::class.java.getMethod("onClick", View::class.java)

                    // Each button first detaches rootView from contentView and then forwards the
                    // click to onClick, since the picker never attached the view itself.
                    btnSubmit?.setOnClickListener {
                        (contentView as? ViewGroup)?.removeView(rootView)
                        method.invoke(this, it)
                    }
                    btnCancel?.setOnClickListener {
                        (contentView as? ViewGroup)?.removeView(rootView)
                        method.invoke(this, it)
                    }
                }
    }

    /**
     * This builds the self-pickup success panel. The string returned by GiftRepository.receive
     * appears in the message and is highlighted.
     */
    private fun setOneSuccess(layoutInflater: LayoutInflater, data: String) {
        wrapLayout.removeAllViews()
        val view = layoutInflater.inflate(R.layout.layout_self_success, null).apply {
            wrapLayout.addView(this)
            findViewById<TextView>(R.id.button).setOnClickListener {
                dismiss()
                onConfirm?.invoke("","")
            }
        }
        with(with(StringBuilder()) {
            append("选择自提方式成功，\n")
            append("请凭领取码 ${data} 到\n${item.siteName}场所私慕礼物兑换处\n自提领取")
            this.toString()
        }) {
            // Two fragments are highlighted: the returned code and the site name joined with the
            // fixed suffix. Both must appear verbatim in the built text.
            view.findViewById<TextView>(R.id.content).text = setRedText(this, data, item.siteName + "场所私慕礼物兑换处")
        }
    }

    private fun setTwoSuccess(layoutInflater: LayoutInflater) {
        wrapLayout.removeAllViews()
        val view = layoutInflater.inflate(R.layout.layout_sending_success, null).apply {
            wrapLayout.addView(this)
            findViewById<TextView>(R.id.button).setOnClickListener {
                dismiss()
                // The seat code is passed as the second argument, or an empty string if no seat
                // was selected.
                onConfirm?.invoke("SEND", selectedSeat?.code ?: "")
            }

            findViewById<TextView>(R.id.reset).setOnClickListener { toStep(2) }
        }

        with(with(StringBuilder()) {
            append("选择服务员派送方式成功，\n您的位置为 ${selectedSeat?.code}\n")
            append("服务员将为您派送礼物，\n请勿临时变动位置以防服务员找不到您")
            this.toString()
        }) {
            // Only the seat code is highlighted. If it is null, an empty fragment is passed
            // instead.
            view.findViewById<TextView>(R.id.content).text = setRedText(this, selectedSeat?.code ?: "")
        }
    }

    /**
     * This shows the express details captured by the last checkExpress call, not a fresh read of
     * the editors.
     */
    private fun setThreeSuccess(layoutInflater: LayoutInflater) {
        wrapLayout.removeAllViews()
        val view = layoutInflater.inflate(R.layout.layout_espress_success, null).apply {
            wrapLayout.addView(this)
            findViewById<TextView>(R.id.button).setOnClickListener {
                dismiss()
                onConfirm?.invoke("EXPRESS", "")
            }

            findViewById<TextView>(R.id.reset).setOnClickListener { toStep(2) }
        }

        val nameS = "收件人：$name"
        val phoneS = "电话：$phone"
        val addressS = "地址：$address"

        val s = with(StringBuilder()) {
            append("选择快递配送方式成功，\n您的收件信息为：\n")
            append("$nameS\n$phoneS\n$addressS\n")
            append("礼物将通过快递配送到您手中，\n如长时间未收到礼物请联系客服\n000-00000000")
            this.toString()
        }

        // The three labelled lines are highlighted in full, labels included.
        view.findViewById<TextView>(R.id.content).text = setRedText(s, nameS, phoneS, addressS)
    }

    /**
     * Each fragment colours its first occurrence in source. For example, with source "ab XYZ" and
     * fragment "XYZ", indexOf gives 3, so characters 3 to 6 turn red.
     */
    private fun setRedText(source: String, vararg text: String): CharSequence {
        val string = SpannableString(source)
        text.forEach {
            val i = source.indexOf(it)
            string.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color.red)), i, i + it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return string
    }

    private fun setProgress() {
        stepLayout.gone()

        // The progress layout replaces both step layouts in fixedLayout, and the step indicator
        // above them is hidden.
        fixedLayout.removeView(stepOneLayout)
        fixedLayout.removeView(stepTwoLayout)
        fixedLayout.addView(stepProgressLayout)


        stepProgressLayout.findViewById<LinearLayout>(R.id.progressContent).removeAllViews()

        // The first entry depends on whether the current user gave the gift. It is never flagged
        // as last.
        if (item.giverId == AppUtil.getUserId()) {
            val record = GiftEntity.Record("送出礼物")
            getProgressItem(record, item.status)
        } else {
            val record = GiftEntity.Record("收到礼物")
            getProgressItem(record, item.status)
        }

        // Only the final server record is flagged as last. That lets a PAST_DUE gift end with the
        // failure icon.
        item.records?.let { records ->
            if (records.isNotEmpty()) {
                records.forEachIndexed { index, record ->
                    getProgressItem(record, item.status, index == records.size - 1)
                }
            }
        }

        // A finished gift sent by express or electronic code gets an extra closing entry. It is
        // added after the records, so it appears last in the list.
        if (item.status == GiftStatus.FINISH.name && (item.method == GiftReceiveMethod.EXPRESS.name || item.method == GiftReceiveMethod.ELECTRONIC_CODE.name)) {
            val record = GiftEntity.Record("领取礼物成功")
            getProgressItem(record, item.status)
        }

    }

    //最后一条且已过期时显示失败图标
    private fun getProgressItem(record: GiftEntity.Record, status: String, isLast: Boolean = false) {
        // Each row is appended to progressContent in call order, so the list reads top to bottom
        // in the order setProgress calls this.
        val view = activity.layoutInflater.inflate(R.layout.item_gift_progress, null)
        // The dashed connector's visibility depends on whether this is the first row, that is,
        // whether progressContent is still empty.
        view.findViewById<View>(R.id.dashed).goneOrShow(stepProgressLayout.findViewById<LinearLayout>(R.id.progressContent).childCount == 0)
        // The failure icon appears only on a last row with PAST_DUE status. Every other row gets
        // the plain dot.
        val dot = if (isLast && status == GiftStatus.PAST_DUE.name) R.drawable.ic_gift_failure
        else R.drawable.ic_gift_dot

        view.findViewById<ImageView>(R.id.dot).setImageResource(dot)
        view.findViewById<TextView>(R.id.progress).apply { text = record.content }
        stepProgressLayout.findViewById<LinearLayout>(R.id.progressContent).addView(view)
    }

    /**
     * This dims the host window to 0.6 alpha and centres the full-screen popup on the decor view's
     * root. The dismiss listener sets the alpha back to 1.0.
     */
    fun show() {
        val lp = activity.window.attributes
        lp.alpha = 0.6f
        activity.window.attributes = lp
        val decorView = activity.window.decorView
        showAtLocation(decorView.rootView, Gravity.CENTER, 0, 0)
    }
}
