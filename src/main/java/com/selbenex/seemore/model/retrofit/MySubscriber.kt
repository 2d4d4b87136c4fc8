/*
 * Adapts an RxJava Observer into next and error callbacks, each preceded by complete. The hasNext
 * flag lets a stream that ends empty still deliver next(null).
 */
package com.selbenex.seemore.model.retrofit

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.BindException
import java.net.ConnectException
import java.net.SocketTimeoutException

abstract class MySubscriber<T> : Observer<T> {

    private var hasNext = false

    override fun onSubscribe(d: Disposable) {
    }

    override fun onComplete() {
        // After any onNext this returns, so no second complete and next pair follows.
        if (hasNext) return

        complete()
        next(null)
    }

    override fun onNext(t: T) {
        hasNext = true
        complete()
        next(t)
    }

    override fun onError(e: Throwable) {
        complete()
        // Connection and timeout failures are rewrapped as a BindException with a fixed message,
        // and other errors pass through unchanged.
        if (e is ConnectException || e is SocketTimeoutException) {
            error(BindException("网络异常，请检查网络后再试"))
        } else {
            error(e)
        }
    }

    abstract fun error(error: Throwable)

    open fun complete() {}

    abstract fun next(data: T?)
}
