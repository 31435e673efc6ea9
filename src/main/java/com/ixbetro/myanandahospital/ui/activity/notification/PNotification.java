/*
 * Runs the two notification requests for the attached view: loading a page of the list and
 * removing one entry. Each method first puts the caller's headers on the shared OkhttpClient
 * instance, then subscribes to the API call on the io scheduler and delivers results on the main
 * thread. The call is wrapped in onDialog(true) and onDialog(false). The HTTP status picks which
 * view callback runs, and every callback first checks that a view is still attached. Both
 * subscriptions go into one CompositeDisposable that detachView clears.
 */
package com.ixbetro.myanandahospital.ui.activity.notification;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataNotificationList;
import com.ixbetro.myanandahospital.model.DiagnosticOnly;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Subscription;

/**
 * Presenter layer for [Observing] response data and also have responsibility to [Passing data] to view layer
 */
public final class PNotification extends BasePresenter<INotification.View> implements INotification.Presenter {
    /**
     * Every request started here is handed to this field; detachView calls composite.clear() once the
     * view is detached.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        super.detachView();
        // clear() disposes every request still pending, so its result callbacks no longer run;
        // unlike dispose(), it leaves the composite usable if the presenter is attached again.
        composite.clear();
    }

    @Override
    public void getNotificationList(final ConcurrentHashMap<String, String> headers) {
        // Headers are kept on the shared client instance, so they are set before the request is
        // made; if getInstance returns null, the request is still sent without setting them.
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            instance.setHeaders(headers);
        }
        // subscribeOn applies to the source wherever it sits in the chain, so the network call
        // runs on io while the callbacks below observeOn run on the main thread.
        composite.add(api.INSTANCE.getAPI_CLIENT().getNotificationList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription disposable) {
                        INotification.View view = mView();
                        if (view != null) {
                            view.onDialog(true);
                        }
                    }
                })
                .doFinally(new Action() {
                    // doFinally runs after success, error or disposal, so the dialog shown in
                    // doOnSubscribe is dismissed in each of those cases.
                    @Override
                    public void run() {
                        INotification.View view = mView();
                        if (view != null) {
                            view.onDialog(false);
                        }
                    }
                })
                .subscribe(new Consumer<retrofit2.Response<DataNotificationList>>() {
                    @Override
                    public void accept(retrofit2.Response<DataNotificationList> response) {
                        // Status routing: 200 hands the parsed body to the view, 401 and 499 are
                        // both treated as an expired token, and any other code, for example 500,
                        // has its error body turned into a message by Global.parseError and passed
                        // to onError.
                        switch (response.code()) {
                            case 200: {
                                INotification.View view = mView();
                                if (view != null) {
                                    DataNotificationList list = response.body();
                                    if (list == null) {
                                        // A 200 with no body throws from inside the consumer;
                                        // RxJava then cancels the subscription and hands the
                                        // exception to the onFailure() handler instead of calling
                                        // the view.
                                        throw rethrow(new Exception());
                                    }
                                    view.onGetNotificationList(list);
                                }
                                break;
                            }
                            case 401:
                            case 499: {
                                INotification.View view = mView();
                                if (view != null) {
                                    view.onExpireToken();
                                }
                                break;
                            }
                            default: {
                                INotification.View view = mView();
                                if (view != null) {
                                    ResponseBody errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        throw rethrow(new Exception());
                                    }
                                    view.onError(Global.INSTANCE.parseError(errorBody));
                                }
                                break;
                            }
                        }
                    }
                }, onFailure())
        );
    }

    @Override
    public void postRemoveNotification(final ConcurrentHashMap<String, String> headers, final int position) {
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            instance.setHeaders(headers);
        }
        // The consumer below captures position and passes it back on a 200 as the index of the row
        // the view should drop.
        composite.add(api.INSTANCE.getAPI_CLIENT().postRemoveNotification()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription disposable) {
                        INotification.View view = mView();
                        if (view != null) {
                            view.onDialog(true);
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        INotification.View view = mView();
                        if (view != null) {
                            view.onDialog(false);
                        }
                    }
                })
                .subscribe(new Consumer<retrofit2.Response<DiagnosticOnly>>() {
                    @Override
                    public void accept(retrofit2.Response<DiagnosticOnly> response) {
                        // Uses the same status routing as the list request, except that success
                        // only reports the position and reads no body.
                        switch (response.code()) {
                            case 200: {
                                INotification.View view = mView();
                                if (view != null) {
                                    view.onPostRemoveNotification(position);
                                }
                                break;
                            }
                            case 401:
                            case 499: {
                                INotification.View view = mView();
                                if (view != null) {
                                    view.onExpireToken();
                                }
                                break;
                            }
                            default: {
                                INotification.View view = mView();
                                if (view != null) {
                                    ResponseBody errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        throw rethrow(new Exception());
                                    }
                                    view.onError(Global.INSTANCE.parseError(errorBody));
                                }
                                break;
                            }
                        }
                    }
                }, onFailure()));
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred at the call site, so the compiler sees no checked exception; at runtime
        // the erased cast does nothing and thrown is rethrown unchanged.
        throw (T) thrown;
    }
}
