/*
 * Runs the three verification requests for the screen and hands each reply back to the attached
 * view. Each public method gives its header map to the shared HTTP client, starts an API call on
 * the I/O scheduler and delivers the result on the Android main thread. A progress dialog is shown
 * on subscribe and hidden when the stream ends. A 200 reply goes to the matching view callback,
 * and any other code is parsed into a message for onError. All subscriptions sit in one
 * CompositeDisposable so detachView can cancel them together.
 */
package com.ixbetro.myanandahospital.ui.activity.register.verification;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DiagnosticOnly;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Subscription;

import retrofit2.Response;

public final class PVerification extends BasePresenter<IVerification.View> implements IVerification.Presenter {

    /**
     * Holds every request started by this presenter. It is cleared rather than disposed in
     * detachView, so it still accepts new requests afterwards.
     */
    private final CompositeDisposable composite;

    public PVerification() {
        this.composite = new CompositeDisposable();
    }

    /**
     * Detaches the view first and then cancels any in-flight requests, so their reply handlers are
     * not delivered to a closed screen.
     */
    public void detachView() {
        super.detachView();
        this.composite.clear();
    }

    /**
     * Asks the server to send the verification code again. The values the view placed in headers
     * (the auth token and the email) go to the shared client, because the API call itself takes no
     * arguments.
     */
    public void getResendVerification(ConcurrentHashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        // The client singleton may be null; then the headers are not applied, but the request
        // below is still made.
        if (instance != null) {
            instance.setHeaders(headers);
        }

        // Adding the subscription to composite is what lets detachView cancel it.
        composite.add(api.INSTANCE
                .getAPI_CLIENT()
                .getResendCode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    // Shows the progress dialog as soon as the request is subscribed, before any
                    // network work completes.
                    public final void accept(Subscription disposable) {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(true);
                        }

                    }
                })
                .doFinally(new Action() {
                    // doFinally runs after success, error or cancellation, so each request pairs
                    // one dialog show with one hide.
                    public final void run() {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(false);
                        }

                    }
                })
                .subscribe(new Consumer<Response<DiagnosticOnly>>() {
                    public final void accept(Response<DiagnosticOnly> response) {
                        try {
                            // Only exactly 200 counts as success; any other code, including other
                            // 2xx codes, takes the error branch.
                            if (response.code() == 200) {
                                // A null view means the screen has detached, and the reply is
                                // dropped without further work.
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    DiagnosticOnly only = response.body();
                                    // A 200 with no body throws here; RxJava passes an exception
                                    // thrown from this consumer to the onFailure() handler.
                                    if (only == null) {
                                        throw new Exception();
                                    }
                                    view.onResendVerification(only);
                                }
                            } else {
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    Global global = Global.INSTANCE;
                                    ResponseBody errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        throw new Exception();
                                    }

                                    // The string parseError builds from the error body is what the
                                    // user sees through onError.
                                    view.onError(global.parseError(errorBody));
                                }
                            }
                        } catch (Throwable throwable) {
                            // rethrow lets the caught Throwable leave unchanged, whatever its
                            // type, so onFailure() receives the original exception.
                            throw rethrow(throwable);
                        }

                    }
                }, onFailure()));
    }

    /**
     * Same flow as getResendVerification, but it calls the change-email endpoint and reports
     * success through onPostChangeEmail.
     */
    public void postChangeEmail(ConcurrentHashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            instance.setHeaders(headers);
        }

        composite.add(api.INSTANCE
                .getAPI_CLIENT()
                .postChangeEmail()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    public final void accept(Subscription disposable) {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(true);
                        }

                    }
                })
                .doFinally(new Action() {
                    public final void run() {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(false);
                        }

                    }
                })
                .subscribe(new Consumer<Response<DiagnosticOnly>>() {
                    public final void accept(Response<DiagnosticOnly> response) {
                        try {
                            // As in getResendVerification, only code 200 is treated as success.
                            if (response.code() == 200) {
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    DiagnosticOnly only = response.body();
                                    if (only == null) {
                                        throw new Exception();
                                    }

                                    view.onPostChangeEmail(only);
                                }
                            } else {
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    Global global = Global.INSTANCE;
                                    ResponseBody errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        throw new Exception();
                                    }

                                    view.onError(global.parseError(errorBody));
                                }
                            }
                        } catch (Throwable throwable) {
                            throw rethrow(throwable);
                        }

                    }
                }, onFailure()));
    }

    /**
     * Same flow again, this time sending the code the user entered; success goes to
     * onPostVerification.
     */
    public void postVerification(ConcurrentHashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            instance.setHeaders(headers);
        }

        composite.add(api.INSTANCE
                .getAPI_CLIENT()
                .postVerification()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    public final void accept(Subscription disposable) {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(true);
                        }

                    }
                })
                .doFinally(new Action() {
                    public final void run() {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(false);
                        }

                    }
                })
                .subscribe(new Consumer<Response<DiagnosticOnly>>() {
                    public final void accept(Response<DiagnosticOnly> response) {
                        try {
                            // A 200 with a body is the only path that reaches onPostVerification,
                            // which is where the view closes the screen.
                            if (response.code() == 200) {
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    DiagnosticOnly only = response.body();
                                    if (only == null) {
                                        throw new Exception();
                                    }

                                    view.onPostVerification(only);
                                }
                            } else {
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    Global global = Global.INSTANCE;
                                    ResponseBody errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        throw new Exception();
                                    }

                                    view.onError(global.parseError(errorBody));
                                }
                            }
                        } catch (Throwable throwable) {
                            throw rethrow(throwable);
                        }

                    }
                }, onFailure()));
    }

    // Rethrows any throwable unchecked, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The declared RuntimeException return is never produced. It lets callers write "throw
        // rethrow(...)" so the compiler treats the branch as ending, and the unchecked cast to T
        // removes any need for a throws clause.
        throw (T) thrown;
    }
}
