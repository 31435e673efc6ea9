/*
 * Loads the user's medical records in one request and routes the outcome to the attached view.
 * Headers go onto the shared OkHttp client, and the request runs on the io scheduler with its
 * results on the main thread. The view's progress dialog is shown on subscribe and hidden when the
 * stream ends. The response code selects one view callback, and exceptions thrown there, like
 * transport errors, reach the consumer from onFailure().
 */
package com.ixbetro.myanandahospital.ui.activity.medicrecord;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataMedicRecord;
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
 * Presenter for the medical record screen: fetches the user's records (rekammedis). detachView
 * clears the running request.
 */
public final class PMedicRecord extends BasePresenter<IMedicRecord.View> implements IMedicRecord.Presenter {

    /**
     * Holds the in-flight subscription; clear() cancels what it holds and leaves the container
     * usable for later requests.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        super.detachView();
        composite.clear();
    }

    @Override
    public void getMedicRecord(ConcurrentHashMap<String, String> headers) {
        // Headers go on the shared client before the request is built.
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        // With no client instance these headers are skipped and the request is still built.
        if (instance != null) {
            instance.setHeaders(headers);
        }
        // subscribeOn puts the subscription, and so the network call, on the io scheduler wherever
        // it sits in the chain, while observeOn moves every step below it to the main thread.
        composite.add(api.INSTANCE.getAPI_CLIENT()
                .getMedicRecord()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription it) {
                        // Each callback checks mView() for null and skips the view update when it
                        // is.
                        IMedicRecord.View view = mView();
                        if (view != null) {
                            view.onDialog(true);
                        }
                    }
                }).doFinally(new Action() {
                    // doFinally runs once after success, error or cancellation, so the dialog is
                    // hidden on every outcome while a view is attached.
                    @Override
                    public void run() {
                        IMedicRecord.View view = mView();
                        if (view != null) {
                            view.onDialog(false);
                        }
                    }
                }).subscribe(new Consumer<Response<DataMedicRecord>>() {
                    @Override
                    public void accept(Response<DataMedicRecord> response) throws Exception {
                        // Example: a 404 with an error body falls to the default branch and the
                        // text from Global.parseError goes to onError, while a 401 calls
                        // onExpireToken without reading any body.
                        switch (response.code()) {
                            case 200: {
                                IMedicRecord.View view = mView();
                                if (view != null) {
                                    DataMedicRecord records = response.body();
                                    // A 200 without a body is thrown instead of reaching the view.
                                    if (records == null) {
                                        // Throwing inside this consumer cancels the stream and
                                        // passes the exception to the onFailure() consumer, so the
                                        // view gets neither onGetMedicRecord nor onError from this
                                        // branch.
                                        throw new Exception();
                                    }
                                    view.onGetMedicRecord(records);
                                }
                                break;
                            }
                            // Both codes mean the login token is no longer accepted.
                            case 401:
                            case 499: {
                                IMedicRecord.View view = mView();
                                if (view != null) {
                                    view.onExpireToken();
                                }
                                break;
                            }
                            default: {
                                IMedicRecord.View view = mView();
                                if (view != null) {
                                    ResponseBody errorBody = response.errorBody();
                                    // Retrofit gives no error body for 2xx codes, so a success
                                    // other than 200 ends here and goes to onFailure().
                                    if (errorBody == null) {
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
