/*
 * Fetches the holiday list for the choose-date screen and hands it to the attached view.
 * getHoliday puts the caller's headers on the shared OkhttpClient and runs the request on the io
 * scheduler. It shows the busy dialog on subscribe, hides it when the stream ends, and then sorts
 * the reply by HTTP code. Each callback reads mView() afresh, so after detachView nothing reaches
 * the screen.
 */
package com.ixbetro.myanandahospital.ui.activity.choosedate;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataHoliday;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import org.reactivestreams.Subscription;

import retrofit2.Response;

/**
 * Presenter for the choose-date screen: fetches the holidays (rawatjalan/tanggalmerah). detachView
 * clears the running request.
 */
public final class PChooseDate extends BasePresenter<IChooseDate.View> implements IChooseDate.Presenter {

    /**
     * Holds every request subscription so detachView can cancel them together; clear, unlike
     * dispose, leaves it usable for later requests.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        super.detachView();
        // Runs after super.detachView, so when clearing cancels a request, doFinally finds no view
        // and the dialog call is skipped.
        composite.clear();
    }

    @Override
    public void getHoliday(ConcurrentHashMap<String, String> headers) {
        // Headers go on the shared client before the request is built.
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            instance.setHeaders(headers);
        }
        composite.add(api.INSTANCE.getAPI_CLIENT()
                .getHoliday()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription it) {
                        IChooseDate.View view = mView();
                        if (view != null) {
                            view.onDialog(true);
                        }
                    }
                }).doFinally(new Action() {
                    // Runs after success, failure or cancellation, so the dialog is hidden on
                    // every path while a view is attached.
                    @Override
                    public void run() {
                        IChooseDate.View view = mView();
                        if (view != null) {
                            view.onDialog(false);
                        }
                    }
                }).subscribe(new Consumer<Response<DataHoliday>>() {
                    @Override
                    public void accept(Response<DataHoliday> response) throws Exception {
                        // For example, 200 gives onGetHoliday, 401 or 499 gives onExpireToken, and
                        // 500 shows the message parsed from the error body.
                        switch (response.code()) {
                            case 200: {
                                IChooseDate.View view = mView();
                                if (view != null) {
                                    DataHoliday holiday = response.body();
                                    // A 200 without a body is thrown instead of reaching the view.
                                    if (holiday == null) {
                                        // An exception thrown in this consumer is passed to
                                        // onFailure(), which shows the generic request error.
                                        throw new Exception();
                                    }
                                    view.onGetHoliday(holiday);
                                }
                                break;
                            }
                            // Both codes mean the login token is no longer accepted.
                            case 401:
                            case 499: {
                                IChooseDate.View view = mView();
                                if (view != null) {
                                    view.onExpireToken();
                                }
                                break;
                            }
                            default: {
                                IChooseDate.View view = mView();
                                if (view != null) {
                                    ResponseBody errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        // Same route: without an error body, the generic request
                                        // error is shown.
                                        throw new Exception();
                                    }
                                    view.onError(Global.INSTANCE.parseError(errorBody));
                                }
                                break;
                            }
                        }
                    }
                }, onFailure()));
    }
}
