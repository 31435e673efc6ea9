/*
 * Loads the main screen's data and performs logout. getSlidersProfileNew chains three requests in
 * a fixed order, sliders then profile then new notifications, each started only after the previous
 * response has been handled and passed to the view. logout posts a single request with the
 * progress dialog shown. Both put the caller's headers on the shared HTTP client first and add
 * their subscription to one CompositeDisposable that detachView clears; codes 401 and 499 go to
 * onExpireToken, 200 to the matching view callback, and anything else to onError.
 */
package com.ixbetro.myanandahospital.ui.activity.mainscreen;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataImageSlider;
import com.ixbetro.myanandahospital.model.DataNotificationNew;
import com.ixbetro.myanandahospital.model.DataProfile;
import com.ixbetro.myanandahospital.model.DiagnosticOnly;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Subscription;

import retrofit2.Response;

public final class PMainScreen extends BasePresenter<IMainScreen.View> implements IMainScreen.Presenter {
    /**
     * Tracks both the chained load and logout, so detachView cancels whichever is still running.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        super.detachView();
        // The view is detached before clearing, so a callback arriving during cancellation finds
        // no view to update.
        composite.clear();
    }

    @Override
    public void getSlidersProfileNew(ConcurrentHashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        OkhttpClient okhttpClient = OkhttpClient.Companion.getInstance();
        // Without a client instance the headers are not set, yet all three requests are still
        // made.
        if (okhttpClient != null) okhttpClient.setHeaders(headers);
        // No schedulers are set on the chain itself; each of the three Flowables brings its own IO
        // and main-thread schedulers, so these functions and the final consumer run on the main
        // thread.
        composite.add(getSliders().flatMap(new Function() {
            // The next request is returned whatever the code, so a failing slider call still loads
            // the profile; for example, sliders answering 401 calls onExpireToken and the profile
            // request then goes out anyway.
            public Flowable apply(Response it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                switch (it.code()) {
                    case 401:
                    case 499:
                        IMainScreen.View view1 = mView();
                        if (view1 != null) view1.onExpireToken();
                        break;
                    case 200:
                        IMainScreen.View view2 = mView();
                        if (view2 != null) {
                            DataImageSlider dataimg = (DataImageSlider) it.body();
                            // A 200 without a body throws here; RxJava turns it into an error,
                            // skips the remaining requests and calls onFailure().
                            if (dataimg == null) throw sneakyThrow(new Exception());
                            view2.onGetSliders(dataimg);
                        }
                        break;
                    default:
                        IMainScreen.View view = mView();
                        if (view != null) {
                            ResponseBody errorBody = it.errorBody();
                            if (errorBody == null) throw sneakyThrow(new Exception());
                            view.onError(Global.INSTANCE.parseError(errorBody));
                        }
                        break;
                }
                // getProfile only builds a cold Flowable; the request is sent when flatMap
                // subscribes to it.
                return getProfile();
            }

            @Override
            public Object apply(Object o) {
                return apply((Response) o);
            }
        }).flatMap(new Function() {
            public Flowable apply(Response it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                switch (it.code()) {
                    case 401:
                    case 499:
                        IMainScreen.View view1 = mView();
                        if (view1 != null) view1.onExpireToken();
                        break;
                    case 200:
                        IMainScreen.View view2 = mView();
                        if (view2 != null) {
                            DataProfile dprofile = (DataProfile) it.body();
                            if (dprofile == null) throw sneakyThrow(new Exception());
                            view2.onGetProfile(dprofile);
                        }
                        break;
                    default:
                        IMainScreen.View view = mView();
                        if (view != null) {
                            ResponseBody errorBody = it.errorBody();
                            if (errorBody == null) throw sneakyThrow(new Exception());
                            view.onError(Global.INSTANCE.parseError(errorBody));
                        }
                        break;
                }
                // As with the profile, notifications load regardless of the profile result.
                return getNotificationNew();
            }

            @Override
            public Object apply(Object o) {
                return apply((Response) o);
            }
        }).subscribe(new Consumer<Response<DataNotificationNew>>() {
            @Override
            public void accept(Response<DataNotificationNew> response) {
                // Last step of the chain; a network failure in any of the three calls goes
                // straight to onFailure(), and the calls after it are never made.
                switch (response.code()) {
                    case 401:
                    case 499:
                        IMainScreen.View view1 = mView();
                        if (view1 != null) view1.onExpireToken();
                        break;
                    case 200:
                        IMainScreen.View view2 = mView();
                        if (view2 != null) {
                            DataNotificationNew dnn = response.body();
                            if (dnn == null) throw sneakyThrow(new Exception());
                            view2.onGetNotificationNew(dnn);
                        }
                        break;
                    default:
                        IMainScreen.View view = mView();
                        if (view != null) {
                            ResponseBody errorBody = response.errorBody();
                            if (errorBody == null) throw sneakyThrow(new Exception());
                            view.onError(Global.INSTANCE.parseError(errorBody));
                        }

                        break;
                }
            }

        }, onFailure()));

    }

    @Override
    public void logout(ConcurrentHashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        OkhttpClient okhttpClient = OkhttpClient.Companion.getInstance();
        if (okhttpClient != null) {
            okhttpClient.setHeaders(headers);
        }
        // Unlike the chained load, logout shows the progress dialog on subscribe and hides it in
        // doFinally after success, error or cancellation.
        composite.add(api.INSTANCE.getAPI_CLIENT().postLogout()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public final void accept(Subscription subscription) {
                        IMainScreen.View views = mView();
                        if (views != null) {
                            views.onDialog(true);
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public final void run() {
                        IMainScreen.View views = mView();
                        if (views != null) {
                            views.onDialog(false);
                        }
                    }
                })
                .subscribe(new Consumer<Response<DiagnosticOnly>>() {
                    @Override
                    public final void accept(Response<DiagnosticOnly> response) {
                        // The DiagnosticOnly body is never read; only the status code decides the
                        // outcome.
                        switch (response.code()) {
                            case 401:
                            case 499:
                                IMainScreen.View view1 = mView();
                                if (view1 != null) view1.onExpireToken();
                                break;
                            case 200:
                                IMainScreen.View view2 = mView();
                                if (view2 != null) {
                                    // A 200 is the only path that reaches onLogout.
                                    view2.onLogout();
                                }
                                break;
                            default:
                                IMainScreen.View view = mView();
                                if (view != null) {
                                    ResponseBody errorBody = response.errorBody();
                                    if (errorBody == null) throw sneakyThrow(new Exception());
                                    view.onError(Global.INSTANCE.parseError(errorBody));
                                }
                                break;
                        }
                    }
                }, onFailure())
        );
    }

    /**
     * The local named composite shadows the field; it is only the request Flowable and is not
     * added to the CompositeDisposable.
     */
    private Flowable<Response<DataImageSlider>> getSliders() {
        Flowable<Response<DataImageSlider>> composite = api.INSTANCE.getAPI_CLIENT()
                .getImageSlider()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Throws at once if the API client returned null, before anything subscribes.
        Intrinsics.checkExpressionValueIsNotNull(composite, "api.API_CLIENT.getImageS…dSchedulers.mainThread())");
        return composite;
    }

    private Flowable<Response<DataProfile>> getProfile() {
        // Same pattern as getSliders: schedulers attached here, request sent only on subscription.
        Flowable<Response<DataProfile>> composite = api.INSTANCE.getAPI_CLIENT()
                .getUserProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(composite, "api.API_CLIENT.getUserPr…dSchedulers.mainThread())");
        return composite;
    }

    private Flowable<Response<DataNotificationNew>> getNotificationNew() {
        // Its schedulers decide that the chain's final consumer runs on the main thread.
        Flowable<Response<DataNotificationNew>> composite = api.INSTANCE.getAPI_CLIENT()
                .getNotificationNew()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        Intrinsics.checkExpressionValueIsNotNull(composite, "api.API_CLIENT.getNotifi…dSchedulers.mainThread())");
        return composite;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(...) inside the
        // response handlers.
        throw (T) thrown;
    }
}
