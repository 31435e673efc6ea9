/*
 * Runs the login request for the login screen. getLogin passes the caller's headers to the shared
 * HTTP client, then posts the login call on an IO thread and delivers the result on the main
 * thread to whichever view is attached. The progress dialog is shown on subscribe and hidden when
 * the stream ends. Each subscription goes into one CompositeDisposable that detachView clears.
 */
package com.ixbetro.myanandahospital.ui.activity.login;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataLogin;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Subscription;

import retrofit2.Response;

public final class PLogin extends BasePresenter<ILogin.View> implements ILogin.Presenter {
    /**
     * Holds every in-flight login request so detachView can cancel them together; clear() leaves
     * it usable for later calls, unlike dispose().
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        // Runs the base detach before composite.clear(), so a callback racing the teardown already
        // sees a null view.
        super.detachView();
        composite.clear();
    }

    @Override
    public void getLogin(ConcurrentHashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        // If getInstance returns null the headers are skipped, but the request below is still
        // made.
        OkhttpClient okhttpClient = OkhttpClient.Companion.getInstance();
        if (okhttpClient != null) {
            okhttpClient.setHeaders(headers);
        }
        // subscribeOn(io) moves the network call off the main thread wherever it sits in the
        // chain, and observeOn(mainThread) makes the result consumer run where views may be
        // touched; doOnSubscribe sits below subscribeOn, so it fires on the thread that calls
        // subscribe.
        composite.add(api.INSTANCE.getAPI_CLIENT().postLogin()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public final void accept(Subscription subscription) {
                        ILogin.View views = mView();
                        if (views != null) {
                            views.onDialog(true);
                        }
                    }
                })
                .doFinally(new Action() {
                    // doFinally runs after success, error or cancellation, so the dialog is hidden
                    // in all three cases; the null check covers a view already detached by then.
                    @Override
                    public final void run() {
                        ILogin.View views = mView();
                        if (views != null) {
                            views.onDialog(false);
                        }
                    }
                })
                .subscribe(new Consumer<Response<DataLogin>>() {
                    @Override
                    public final void accept(Response<DataLogin> response) {
                        // Only exactly 200 counts as success; any other code, including another
                        // 2xx such as 201, takes the error branch, where Retrofit gives no error
                        // body, so it ends in onFailure().
                        if (response.code() == 200) {
                            ILogin.View views = mView();
                            if (views != null) {
                                DataLogin dataLogin = response.body();
                                // A 200 with no body throws here; RxJava routes an exception
                                // thrown in this consumer to onFailure() instead of delivering it
                                // to the view.
                                if (dataLogin == null) throw sneakyThrow(new Exception());
                                views.onGetLogin(dataLogin);
                            }
                        } else {
                            ILogin.View views = mView();
                            if (views != null) {
                                ResponseBody errorBody = response.errorBody();
                                if (errorBody == null) throw sneakyThrow(new Exception());
                                // Global.parseError turns the raw error body into the message text
                                // passed to onError.
                                views.onError(Global.INSTANCE.parseError(errorBody));
                            }
                        }
                    }
                }, onFailure())
        );
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type exists only so callers can write throw
        // sneakyThrow(...); the method itself never returns.
        throw (T) thrown;
    }
}
