/*
 * Extension helpers for View: visibility setters and checks, and toggles built on them. They also
 * provide click listeners that drop repeated taps, either by a time check in TimeUtil or by
 * disabling the view while an RxJava request runs.
 */
package org.normerix.fropreject.util

import android.view.View

import com.selbenex.seemore.model.retrofit.MySubscriber
import com.selbenex.seemore.utils.TimeUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// 隐藏
fun View.hide() {
    // Returns early when the view is already in the target state, so no redundant write is made.
    if (this.visibility == View.INVISIBLE) {
        return
    }
    this.visibility = View.INVISIBLE
}

// 消失
fun View.gone() {
    if (this.visibility == View.GONE) {
        return
    }
    this.visibility = View.GONE
}

// 显示
fun View.show() {
    if (this.visibility == View.VISIBLE) {
        return
    }
    this.visibility = View.VISIBLE
}

/**
 * 如果为true，则隐藏
 * 如果为false， 则显示
 * */
fun View.hideOrShow(hideOrShow: Boolean) {
    this.visibility = if (hideOrShow) View.INVISIBLE else View.VISIBLE
}

/**
 * 如果为true，则消失
 * 如果为false， 则显示
 * */
fun View.goneOrShow(goneOrShow: Boolean) {
    this.visibility = if (goneOrShow) View.GONE else View.VISIBLE
}

/**
 * 是否显示中
 * */
val View.isShow: Boolean
    get() {
        return this.visibility == View.VISIBLE
    }


/**
 * 是否隐藏中
 * */
val View.isHide:Boolean
    get(){
        return this.visibility == View.INVISIBLE
    }


/**
 * 是否消失中
 * */
val View.isGone:Boolean
    get(){
        return this.visibility == View.GONE
    }

/**
 * 隐藏变显示， 或者显示变隐藏
 */
fun View.changeVisible() {
    // Any state other than VISIBLE, GONE included, becomes VISIBLE.
    if (isShow) {
        hide()
    } else {
        show()
    }
}

/**
 * 消失变显示，显示变消失
 */
fun View.changeGone(){
    // Tests isShow, so an INVISIBLE view is made VISIBLE here rather than GONE.
    if (isShow) {
        gone()
    } else {
        show()
    }
}

/**
 * 防双击或者多击
 * */
fun View.setSingleClickListener(function: (View) -> Unit) {
    this.setOnClickListener {
        // Taps that TimeUtil judges too soon after the previous one are dropped without calling
        // function.
        if (!TimeUtil.isFastDoubleClick()) {
            function.invoke(it)
        }
    }
}

/**
 * 控件点击后，在等待网络返回的期间，它是不会被再次点击的----------防手抖
 * */
fun <T> View.setWaitResponseClickListener(observable: Observable<T>, subscriber: MySubscriber<T>) {
    // Each click subscribes again to the same observable. The work runs on the io scheduler and
    // results are delivered on the main thread.
    this.setOnClickListener { view ->
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Runs on the clicking thread as the subscription starts, so further taps are
                // ignored while the request is pending.
                view.isEnabled = false
            }
            .doOnTerminate {
                // Runs on complete or error, on the main thread because it sits after observeOn.
                view.isEnabled = true
            }
            .apply {
                subscribe(subscriber)
            }
    }
}
