/*
 * Fetches a route for a given URL on an IO thread and passes either the mapped result or an error
 * text to the attached view, keeping each request in a composite so that detaching the view
 * cancels it.
 */
package com.ixbetro.myanandahospital.ui.activity.navigation

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.ixbetro.myanandahospital.base.BasePresenter
import com.ixbetro.myanandahospital.model.DataMapsApi
import com.ixbetro.myanandahospital.network.api
import retrofit2.Response

class PNavigation : BasePresenter<INavigation.View>(), INavigation.Presenter {

    /**
     * Holds every request that getDirection starts; clear() disposes the pending calls but leaves
     * the container usable for later adds.
     */
    private val composite = CompositeDisposable()

    override fun detachView() {
        super.detachView()
        composite.clear()
    }

    override fun getDirection(url: String) {
        composite.add(
            api.INSTANCE.getGOOGLE_API().getDirection(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                // show the progress dialog while the request runs, hide it when it ends
                .doOnSubscribe(Consumer<Disposable> {
                    mView()?.onDialog(true)
                })
                .doFinally(Action {
                    mView()?.onDialog(false)
                })
                .subscribe(Consumer<Response<DataMapsApi>> {
                    // A code other than 200 reports only the number, so 404 becomes "404"; a 200
                    // response whose status is not "ok", in any letter case, reports the HTTP
                    // message instead.
                    if (it.code() == 200) {
                        if (it.body()?.status?.toLowerCase() == "ok") {
                            mView()?.onGetDirection(it.body() ?: throw Exception())
                        } else {
                            mView()?.onError(it.message())
                        }
                    } else {
                        mView()?.onError(it.code().toString())

                    }
                }, onFailure())
        )
    }

}
