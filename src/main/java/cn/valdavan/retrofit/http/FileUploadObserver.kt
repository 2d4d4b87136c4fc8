/*
 * Adapts an RxJava Observer into upload callbacks: each emitted item goes to onUpLoadSuccess, an
 * error goes to onUpLoadFail, and subscription and completion are ignored. Progress is reported
 * separately by whoever calls onProgressChange.
 */
package cn.valdavan.retrofit.http

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @Description 上传过程监听器
 */
abstract class FileUploadObserver<T> : Observer<T> {


    override fun onNext(t: T) {
        onUpLoadSuccess(t)
    }

    override fun onError(throwable: Throwable) {
        onUpLoadFail(throwable)
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onComplete() {

    }

    /**
     * Converts bytes written into a whole percentage with integer division, so the value is
     * truncated, e.g. 512 of 2048 gives 25.
     */
    fun onProgressChange(bytesWritten: Long, contentLength: Long) {
        onProgress((bytesWritten * 100 / contentLength).toInt());
    }

    //上传进度回调
    abstract fun onProgress(progress: Int)

    //上传失败回调
    abstract fun onUpLoadFail(throwable: Throwable)

    //上传成功回调
    abstract fun onUpLoadSuccess(result: T)
}
