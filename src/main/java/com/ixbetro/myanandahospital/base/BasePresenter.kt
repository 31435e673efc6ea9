package com.ixbetro.myanandahospital.base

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
}
