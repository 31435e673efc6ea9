package com.ixbetro.myanandahospital.ui.activity.navigation

import a.b.a.b.a_2 as AndroidSchedulers
import a.b.b.a_2
import a.b.b.b_2
import a.b.d.a_2 as Action
import a.b.d.d_2 as Consumer
import a.b.h.a_2 as Schedulers
import com.ixbetro.myanandahospital.base.BasePresenter
import com.ixbetro.myanandahospital.model.DataMapsApi
import com.ixbetro.myanandahospital.network.api
import retrofit2.Response

class PNavigation : BasePresenter<INavigation.View>(), INavigation.Presenter {

    private val composite = a_2()

    override fun detachView() {
        super.detachView()
        composite.a()
    }

    override fun getDirection(url: String) {
        composite.a(
            api.GOOGLE_API.getDirection(url)
                .a(AndroidSchedulers.a())
                .b(Schedulers.b())
                // show the progress dialog while the request runs, hide it when it ends
                .b(Consumer<b_2> {
                    mView()?.onDialog(true)
                })
                .a(Action {
                    mView()?.onDialog(false)
                })
                .c(Consumer<Response<DataMapsApi>> {
                    // Only HTTP 200 counts as success; any other code, even another 2xx, reaches
                    // the view as its number, such as "404".
                    if (it.code() == 200) {
                        // Status is matched ignoring case, so "OK" passes; a missing body or
                        // status fails this check and the HTTP message is reported instead.
                        if (it.body()?.status?.toLowerCase() == "ok") {
                            mView()?.onGetDirection(it.body() ?: throw Exception())
                        } else {
                            mView()?.onError(it.message())
                        }
                    } else {
                        mView()?.onError(it.code().toString())

                    }
                })
        )
    }

}
