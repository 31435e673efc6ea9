/*
 * Loads one order's detail over the network and routes the outcome to an attached view. The
 * caller's headers are first placed on the shared OkHttp client. The request then runs on an IO
 * thread while the view shows a progress dialog. A 200 result goes to the view's data callback,
 * 401 and 499 to its expired-token callback, and any other code to its error callback.
 * Subscriptions are held in a composite that is cleared when the view detaches.
 */
package com.ixbetro.myanandahospital.ui.activity.historyorder.historydetail;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataHistoryOrderDetail;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Subscription;

import retrofit2.Response;

public final class PHistoryOrderDetail extends BasePresenter<IHistoryOrderDetail.View> implements IHistoryOrderDetail.Presenter {

    /**
     * Holds every request started by this presenter so that detachView can dispose them all at
     * once.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        super.detachView();

        // Disposing here stops pending responses from reaching a view that is gone.
        composite.clear();
    }

    @Override
    public void getHistoryOrderDetail(ConcurrentHashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");

        // The API call below takes no arguments, so the headers must be set on the shared client
        // before it is made; if there is no client instance, the request goes out without them.
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            instance.setHeaders(headers);
        }

        // The network call runs on an IO thread and its result is delivered on the Android main
        // thread, where the view can touch widgets.
        composite.add(api.INSTANCE.getAPI_CLIENT().getHistoryOrderDetail()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public final void accept(Subscription subscription) {
                        // The progress dialog is shown as soon as the request is subscribed.
                        IHistoryOrderDetail.View mView = mView();
                        if (mView != null) {
                            mView.onDialog(true);
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public final void run() {
                        // This runs on success, on failure and on disposal, so the dialog is
                        // hidden in every outcome.
                        IHistoryOrderDetail.View mView = mView();
                        if (mView != null) {
                            mView.onDialog(false);
                        }
                    }
                })
                .subscribe(new Consumer<Response<DataHistoryOrderDetail>>() {
                    @Override
                    public void accept(Response<DataHistoryOrderDetail> response) throws Exception {
                        // The HTTP status code alone picks the branch; the body is read only for
                        // 200.
                        switch (response.code()) {
                            case 200: {
                                IHistoryOrderDetail.View mView = mView();
                                if (mView != null) {
                                    DataHistoryOrderDetail dataHistoryOrderDetail = response.body();
                                    // A 200 with an empty body throws, and RxJava passes that
                                    // exception, like a ParseException from the view, on to the
                                    // onFailure() handler.
                                    if (dataHistoryOrderDetail == null) {
                                        throw new Exception();
                                    }

                                    mView.onGetHistoryOrderDetail(dataHistoryOrderDetail);
                                }
                            }
                            break;

                            // Both 401 and 499 are treated as an expired login token.
                            case 401:
                            case 499: {
                                IHistoryOrderDetail.View mView = mView();
                                if (mView != null) {
                                    mView.onExpireToken();
                                }
                            }
                            break;

                            default: {
                                IHistoryOrderDetail.View mView = mView();
                                if (mView != null) {
                                    Global global = Global.INSTANCE;

                                    // For any other code the error body is turned into a message
                                    // by Global.parseError; a missing error body throws into
                                    // onFailure() instead.
                                    ResponseBody errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        throw new Exception();
                                    }

                                    mView.onError(global.parseError(errorBody));
                                }
                            }
                            break;
                        }

                        // The dialog is also hidden here, right after the response is handled.
                        IHistoryOrderDetail.View mView = mView();
                        if (mView != null) {
                            mView.onDialog(false);
                        }
                    }
                }, onFailure()));
    }

}
