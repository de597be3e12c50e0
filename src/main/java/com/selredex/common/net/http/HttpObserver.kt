package com.selredex.common.net.http

import android.app.Activity
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Hands each result to [next] and a failure to [error]. */
class HttpObserver<T : Any>(private val next: (T) -> Unit, private val error: (Throwable) -> Unit) : Observer<T> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: T) = next(t)
    override fun onError(e: Throwable) = error(e)
    override fun onComplete() {}

    companion object {
        /** Requests run on the io scheduler, results arrive on the main thread. */
        @JvmStatic
        fun <T : Any> schedulers(activity: Activity?): ObservableTransformer<T, T> =
            ObservableTransformer { it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }
    }
}
