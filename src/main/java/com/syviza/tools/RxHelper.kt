package com.syviza.tools

import rx.Observable
import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RxHelper {
    companion object {
        /**
         * 线程切换的帮助类
         * @param subscribeThread   事件分发的线程
         * @param unSubscribeThread 事件取消订阅的线程
         * @param observeThread     事件观察者在的线程
         * @return 返回一个的 Transformer 用来在 compose 中使用
         */
        fun <T> listModeThread(
                subscribeThread: Scheduler? = Schedulers.io(),
                unSubscribeThread: Scheduler? = Schedulers.io(),
                observeThread: Scheduler? = AndroidSchedulers.mainThread())
                : Observable.Transformer<List<T>, List<T>> {
            // The same chain as singleModeThread, with the item type fixed to List<T>. Passing
            // null for a scheduler overrides its default, and RxJava rejects null schedulers.
            return Observable.Transformer { listObservable ->
                listObservable.subscribeOn(subscribeThread)
                        .unsubscribeOn(unSubscribeThread)
                        .observeOn(observeThread)
            }
        }

        /**
         * 线程切换的帮助类
         * Scheduler 的实现在 Schedulers 中
         * @param subscribeThread   事件分发的线程
         * @param unSubscribeThread 事件取消订阅的线程
         * @param observeThread     事件观察者在的线程
         * @return 返回一个的 Transformer 用来在 compose 中使用
         */
        fun <T> singleModeThread(
                subscribeThread: Scheduler? = Schedulers.io(),
                unSubscribeThread: Scheduler? = Schedulers.io(),
                observeThread: Scheduler? = AndroidSchedulers.mainThread())
                : Observable.Transformer<T, T> {
            // subscribeOn decides where the upstream work runs, unsubscribeOn where teardown runs,
            // and observeOn where downstream receives items. With the defaults, work and teardown
            // run on io and results arrive on the Android main thread, so callers can touch views.
            // Apply it with compose.
            return Observable.Transformer { observable ->
                observable.subscribeOn(subscribeThread)
                        .unsubscribeOn(unSubscribeThread)
                        .observeOn(observeThread)
            }
        }
    }
}
