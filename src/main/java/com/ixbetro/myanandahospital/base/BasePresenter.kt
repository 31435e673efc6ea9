package com.ixbetro.myanandahospital.base

import com.ixbetro.myanandahospital.R
import com.ixbetro.myanandahospital.utils.AppController
import io.reactivex.functions.Consumer

/**
 * Holds the screen a presenter reports to. Once detachView has run, mView() returns null, so a
 * reply that arrives after the screen has gone is dropped by the null checks of the callers.
 */
open class BasePresenter<V : BaseMVP> {

    private var view: V? = null

    // Some screens hand themselves over as a plain BaseMVP.
    @Suppress("UNCHECKED_CAST")
    fun attachView(view: BaseMVP) {
        this.view = view as V
    }

    open fun detachView() {
        view = null
    }

    fun mView(): V? = view

    /**
     * The error consumer of every request: a failed connection, or a reply its callback could not
     * read, is shown to the screen instead of crashing the app.
     */
    fun onFailure(): Consumer<Throwable> = Consumer {
        mView()?.onError(AppController.getContext()?.getString(R.string.error_request) ?: "")
    }
}
