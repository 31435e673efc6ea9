/*
 * Loads doctor schedule data and sort/filter data through two RxJava request chains of the same
 * shape. Each call first hands the given headers to the shared OkHttp client instance, then runs
 * the API request on an IO thread and handles the result on the Android main thread. A progress
 * dialog is shown on subscribe and hidden when the chain ends, and the HTTP status decides whether
 * the view gets data, a token-expiry signal or a parsed error message.
 */
package com.ixbetro.myanandahospital.ui.activity.choosedocter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataChooseDoctor;
import com.ixbetro.myanandahospital.model.DataSortFilter;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Subscription;

import retrofit2.Response;

public final class PChooseDocter extends BasePresenter<IChooseDocter.View> implements IChooseDocter.Presenter {

    /**
     * Every request chain is passed to this holder. detachView() calls clear() on it right after
     * detaching the view.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    /**
     * clear() cancels every pending request but, unlike dispose(), leaves the container usable, so
     * requests made after a later attach are still tracked.
     */
    @Override
    public void detachView() {
        super.detachView();
        composite.clear();
    }

    @Override
    public void getFilterSchedule(ConcurrentHashMap<String, String> headers) {
        // The headers go onto the client instance rather than into this call, so they must be set
        // before the request is built; if getInstance() returns null they are not applied at all.
        OkhttpClient mInstance = OkhttpClient.Companion.getInstance();
        if (mInstance != null) {
            mInstance.setHeaders(headers);
        }
        // observeOn moves delivery to the consumers onto the main thread, while subscribeOn moves
        // the subscription and network call to the IO scheduler wherever it sits in the chain.
        composite.add(api.INSTANCE.getAPI_CLIENT().getFilterSchedule()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    // Shows the blocking progress dialog as the request starts; the null check
                    // skips it when mView() has no view.
                    public final void accept(Subscription subscription) {
                        IChooseDocter.View view = PChooseDocter.this.mView();
                        if (view != null) {
                            view.onDialog(true);
                        }
                    }
                })
                .doFinally(new Action() {
                    // doFinally runs once after success, error or cancellation, so the dialog is
                    // hidden on every outcome, including when detachView() clears the composite.
                    public final void run() {
                        IChooseDocter.View view = PChooseDocter.this.mView();
                        if (view != null) {
                            view.onDialog(false);
                        }
                    }
                })
                .subscribe(new Consumer<Response<DataSortFilter>>() {
                    // An exception thrown in this consumer cancels the request and is passed to
                    // the onFailure() handler instead of crashing, which is how a missing body
                    // reaches error handling.
                    public final void accept(Response<DataSortFilter> response) throws Exception {
                        // Only 200 counts as success; 401 and 499 both mean an expired token;
                        // every other code, including other 2xx codes, goes to error-body parsing.
                        switch (response.code()) {
                            case 200: {
                                IChooseDocter.View view = PChooseDocter.this.mView();
                                if (view != null) {
                                    DataSortFilter body = response.body();
                                    // A 200 response with no body is thrown as a failure instead
                                    // of being passed to the view.
                                    if (body == null) {
                                        throw new Exception();
                                    }
                                    view.onGetFilterSchedule(body);
                                }
                                break;
                            }
                            case 401:
                            case 499: {
                                IChooseDocter.View view = PChooseDocter.this.mView();
                                if (view != null) {
                                    view.onExpireToken();
                                }
                                break;
                            }
                            default: {
                                IChooseDocter.View view = PChooseDocter.this.mView();
                                if (view != null) {
                                    Global global = Global.INSTANCE;
                                    ResponseBody errorBody = response.errorBody();
                                    // Retrofit sets errorBody only for non-2xx responses, so a
                                    // code such as 204 lands here with a null error body and ends
                                    // in onFailure() rather than a message.
                                    if (errorBody == null) {
                                        throw new Exception();
                                    }
                                    view.onError(global.parseError(errorBody));
                                }
                            }
                        }

                    }
                }, onFailure()));
    }

    /**
     * Mirrors getFilterSchedule step for step; only the endpoint, the body type DataChooseDoctor
     * and the callback onGetSchedule differ, so a change to status handling must be made in both
     * methods to keep them consistent.
     */
    @Override
    public void getSchedule(ConcurrentHashMap<String, String> headers) {
        OkhttpClient mInstance = OkhttpClient.Companion.getInstance();
        if (mInstance != null) {
            mInstance.setHeaders(headers);
        }
        composite.add(api.INSTANCE.getAPI_CLIENT().getSchedule()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    public final void accept(Subscription subscription) {
                        IChooseDocter.View view = PChooseDocter.this.mView();
                        if (view != null) {
                            view.onDialog(true);
                        }
                    }
                })
                .doFinally(new Action() {
                    public final void run() {
                        IChooseDocter.View view = PChooseDocter.this.mView();
                        if (view != null) {
                            view.onDialog(false);
                        }
                    }
                })
                .subscribe(new Consumer<Response<DataChooseDoctor>>() {
                    public final void accept(Response<DataChooseDoctor> response) throws Exception {
                        switch (response.code()) {
                            case 200: {
                                IChooseDocter.View view = PChooseDocter.this.mView();
                                if (view != null) {
                                    DataChooseDoctor body = response.body();
                                    // As in the filter request, a null body on a 200 is reported
                                    // through onFailure(), not onGetSchedule().
                                    if (body == null) {
                                        throw new Exception();
                                    }
                                    view.onGetSchedule(body);
                                }
                                break;
                            }
                            case 401:
                            case 499: {
                                IChooseDocter.View view = PChooseDocter.this.mView();
                                if (view != null) {
                                    view.onExpireToken();
                                }
                                break;
                            }
                            default: {
                                IChooseDocter.View view = PChooseDocter.this.mView();
                                if (view != null) {
                                    Global global = Global.INSTANCE;
                                    ResponseBody errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        throw new Exception();
                                    }
                                    view.onError(global.parseError(errorBody));
                                }
                            }
                        }

                    }
                }, onFailure()));
    }
}
