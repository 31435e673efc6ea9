/*
 * Presenter for the review-order screen that makes three requests (reference detail, patient data
 * and appointment posting) and maps each HTTP response onto IReviewOrder.View callbacks. Every
 * request takes the same path: put the caller's headers on the client from
 * OkhttpClient.getInstance, build the API call, run it on the io scheduler and deliver it on the
 * Android main thread. A dialog is shown on subscribe and hidden on termination or disposal.
 * Status 200 goes to the success callback, 401 and 499 go to onExpireToken, and other codes go to
 * onError. Each subscription is held in one CompositeDisposable, which detachView clears.
 */
package com.ixbetro.myanandahospital.ui.activity.revieworder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataPatient;
import com.ixbetro.myanandahospital.model.DataReferenceDetail;
import com.ixbetro.myanandahospital.model.DiagnosticOnly;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.text.ParseException;
import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Subscription;

import retrofit2.Response;

public final class PReviewOrder extends BasePresenter<IReviewOrder.View> implements IReviewOrder.Presenter {

    /**
     * Holds the subscriptions of all three request types, so clearing it cancels every pending
     * request at once.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        // The parent detach runs first. clear() then disposes each held subscription and leaves
        // the container usable for later requests, unlike dispose().
        super.detachView();
        composite.clear();
    }

    @Override
    public void getGuarantor(final ConcurrentHashMap<String, String> mapHeader){
        // Throws at once on a null map, before any header is applied or any request is built.
        Intrinsics.checkParameterIsNotNull(mapHeader, "header");
        // If getInstance returns null, the header step is skipped and the request is still made.
        final OkhttpClient okhttpClient = OkhttpClient.Companion.getInstance();
        if(okhttpClient!=null) {
            okhttpClient.setHeaders(mapHeader);
        }
        // An explicit presenter reference for the anonymous Consumer and Action classes below.
        // Each of them re-reads mView() at call time and never caches the view.
        final PReviewOrder that = this;
        // subscribeOn(io) performs the call on an io thread, and observeOn(mainThread) delivers
        // the response, so the view callbacks in subscribe run on the main thread. The returned
        // Disposable goes into composite.
        composite.add(api.INSTANCE.getAPI_CLIENT().getReferenceDetail()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public final void accept(Subscription it) {
                        IReviewOrder.View view = that.mView();
                        if (view != null) {
                            view.onDialog(true);
                        }

                    }
                })
                .doFinally(new Action() {
                    @Override
                    public final void run() {
                        IReviewOrder.View view = that.mView();
                        if (view != null) {
                            view.onDialog(false);
                        }

                    }
                })
                .subscribe(new Consumer<Response<DataReferenceDetail>>() {
                    @Override
                    public final void accept(Response<DataReferenceDetail> response) {
                        try {
                            // Branches only on the status code. For example, a 404 or 500 matches
                            // no case and falls to default.
                            switch(response.code()) {
                                case 200:
                                    IReviewOrder.View view = that.mView();
                                    if (view != null) {
                                        DataReferenceDetail detail = response.body();
                                        if (detail == null) {
                                            // A 200 with no body throws here. The catch rethrows
                                            // it, so RxJava cancels the stream and passes the
                                            // error to the onFailure() consumer instead of any
                                            // view callback.
                                            throw new Exception();
                                        }

                                        view.onGetGuarantor(detail);
                                    }
                                    break;
                                // 401 and 499 share one branch that only calls onExpireToken; no
                                // error body is read.
                                case 401:
                                case 499:
                                    IReviewOrder.View expiredView = that.mView();
                                    if (expiredView != null) {
                                        expiredView.onExpireToken();
                                    }
                                    break;
                                // For a status such as 201, Retrofit treats the response as
                                // successful and leaves errorBody null, so the throw below sends
                                // it to onFailure() instead of onError.
                                default:
                                    IReviewOrder.View errorView = that.mView();
                                    if (errorView != null) {
                                        Global global = Global.INSTANCE;
                                        ResponseBody errorBody = response.errorBody();
                                        if (errorBody == null) {
                                            throw new Exception();
                                        }

                                        // Global.parseError turns the raw error body into whatever
                                        // onError accepts; the body is read only on this path.
                                        errorView.onError(global.parseError(errorBody));
                                    }
                            }
                        } catch (Throwable thrown) {
                            // Passes the throwable through the generic helper below, so checked
                            // exceptions leave accept unwrapped even though accept does not
                            // declare them.
                            throw rethrow(thrown);
                        }

                    }

                    // Rethrows any throwable without declaring it.
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        // The cast to T is erased, so any Throwable is thrown as it is. The
                        // RuntimeException return type exists only so callers can write throw
                        // rethrow(...).
                        throw (T) thrown;
                    }
                }, onFailure()));
    }

    @Override
    public void getPatient(final ConcurrentHashMap<String, String> mapHeader){
        Intrinsics.checkParameterIsNotNull(mapHeader, "header");
        final OkhttpClient okhttpClient = OkhttpClient.Companion.getInstance();
        if(okhttpClient!=null) {
            okhttpClient.setHeaders(mapHeader);
        }
        final PReviewOrder that = this;
        composite.add(api.INSTANCE.getAPI_CLIENT().getPatient()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public final void accept(Subscription it) {
                        IReviewOrder.View view = that.mView();
                        if (view != null) {
                            view.onDialog(true);
                        }

                    }
                })
                .doFinally(new Action() {
                    @Override
                    public final void run() {
                        IReviewOrder.View view = that.mView();
                        if (view != null) {
                            view.onDialog(false);
                        }

                    }
                })
                .subscribe(new Consumer<Response<DataPatient>>() {
                    @Override
                    public final void accept(Response<DataPatient> response) throws ParseException {
                        try {
                            switch(response.code()) {
                                case 200:
                                    IReviewOrder.View view = that.mView();
                                    if (view != null) {
                                        DataPatient patient = response.body();
                                        if (patient == null) {
                                            // As in getGuarantor, a 200 without a body is routed
                                            // to onFailure() rather than to the view.
                                            throw new Exception();
                                        }

                                        view.onGetPatient(patient);
                                    }
                                    break;
                                case 401:
                                case 499:
                                    IReviewOrder.View expiredView = that.mView();
                                    if (expiredView != null) {
                                        expiredView.onExpireToken();
                                    }
                                    break;
                                case 422:
                                    // 422 produces two callbacks in order: onPatientNotFound
                                    // first, then onError with the parsed body. mView() is read
                                    // again between them in case the view has gone.
                                    IReviewOrder.View notFoundView = that.mView();
                                    if (notFoundView != null) {
                                        notFoundView.onPatientNotFound();
                                    }

                                    IReviewOrder.View notFoundErrorView = that.mView();
                                    if (notFoundErrorView != null) {
                                        Global global = Global.INSTANCE;
                                        ResponseBody errorBody = response.errorBody();
                                        if (errorBody == null) {
                                            // If the 422 carries no error body, onPatientNotFound
                                            // has already run by the time this throw reaches
                                            // onFailure().
                                            throw new Exception();
                                        }

                                        notFoundErrorView.onError(global.parseError(errorBody));
                                    }
                                    break;
                                default:
                                    IReviewOrder.View errorView = that.mView();
                                    if (errorView != null) {
                                        Global global = Global.INSTANCE;
                                        ResponseBody errorBody = response.errorBody();
                                        if (errorBody == null) {
                                            throw new Exception();
                                        }

                                        errorView.onError(global.parseError(errorBody));
                                    }
                            }
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }

                    }

                    // Rethrows any throwable without declaring it.
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                }, onFailure()));
    }

    @Override
    public void postAppointment(final ConcurrentHashMap<String, String> mapHeader){
        Intrinsics.checkParameterIsNotNull(mapHeader, "header");
        final OkhttpClient okhttpClient = OkhttpClient.Companion.getInstance();
        if(okhttpClient!=null) {
            okhttpClient.setHeaders(mapHeader);
        }
        final PReviewOrder that = this;
        composite.add(api.INSTANCE.getAPI_CLIENT().postAppointment()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public final void accept(Subscription it) {
                        IReviewOrder.View view = that.mView();
                        if (view != null) {
                            view.onDialog(true);
                        }

                    }
                })
                .doFinally(new Action() {
                    @Override
                    public final void run() {
                        IReviewOrder.View view = that.mView();
                        if (view != null) {
                            view.onDialog(false);
                        }

                    }
                })
                .subscribe(new Consumer<Response<DiagnosticOnly>>() {
                    @Override
                    public final void accept(Response<DiagnosticOnly> response) {
                        try {
                            switch(response.code()) {
                                case 200:
                                    IReviewOrder.View view = that.mView();
                                    if (view != null) {
                                        // The view gets no data back, only the signal that posting
                                        // succeeded.
                                        view.onPostAppointment();
                                    }
                                    break;
                                case 401:
                                case 499:
                                    IReviewOrder.View expiredView = that.mView();
                                    if (expiredView != null) {
                                        expiredView.onExpireToken();
                                    }
                                    break;
                                default:
                                    // As in the other requests, a non-200 status outside 401 and
                                    // 499 is reported through onError with the parsed error body.
                                    IReviewOrder.View errorView = that.mView();
                                    if (errorView != null) {
                                        Global global = Global.INSTANCE;
                                        ResponseBody errorBody = response.errorBody();
                                        if (errorBody == null) {
                                            throw new Exception();
                                        }

                                        errorView.onError(global.parseError(errorBody));
                                    }
                            }
                        } catch (Throwable thrown) {
                            throw rethrow(thrown);
                        }

                    }

                    // Rethrows any throwable without declaring it.
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                }, onFailure()));
    }
}
