package com.ixbetro.myanandahospital.ui.activity.register.verification;

import a.b.b.a_2;

import b.c.b.d_2;

import c.ad;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DiagnosticOnly;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import org.a.c_2;

import retrofit2.Response;

/**
 * Presenter for the verification screen. All three requests follow the same chain: set the
 * headers, call an endpoint that takes no arguments, show the dialog, hide it again, then pass the
 * response to the view.
 */
public final class PVerification extends BasePresenter<IVerification.View> implements IVerification.Presenter {

    private final a_2 composite;

    /**
     * There is one composite per presenter. Every request chain is handed to it, and detachView
     * calls into it.
     */
    public PVerification() {
        this.composite = new a_2();
    }

    /**
     * Called from the screen's onDetachScreen. The base detach runs before the composite is
     * touched.
     */
    public void detachView() {
        super.detachView();
        this.composite.a();
    }

    /**
     * Asks for a new code. getResendCode takes no arguments, so the email reaches the request only
     * through the headers set just before it.
     */
    public void getResendVerification(ConcurrentHashMap<String, String> headers) {
        d_2.b(headers, "headers");
        // Headers go on the client returned by getInstance before the call is built. If that is
        // null, the request still goes out without these headers.
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            instance.setHeaders(headers);
        }

        composite.a(api.INSTANCE
                .getAPI_CLIENT()
                .getResendCode()
                .a(a.b.a.b.a_2.a())
                .b(a.b.h.a_2.b())
                .b((a.b.d.d_2<? super c_2>) (new a.b.d.d_2<c_2>() {
                    // Shows the progress dialog. mView() may return null, so every UI call in the
                    // chain is guarded.
                    public final void accept(c_2 disposable) {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(true);
                        }

                    }
                }))
                .a((a.b.d.a_2) (new a.b.d.a_2() {
                    // Hides the dialog again. For this request, this is the only place the
                    // presenter dismisses it.
                    public final void run() {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(false);
                        }

                    }
                }))
                .c((a.b.d.d_2<? super Response<DiagnosticOnly>>) (new a.b.d.d_2<Response<DiagnosticOnly>>() {
                    public final void accept(Response<DiagnosticOnly> response) {
                        try {
                            // Only 200 counts as success. Any other code takes the error branch,
                            // including another 2xx, for which Retrofit's errorBody() is null and
                            // the throw below fires.
                            if (response.code() == 200) {
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    DiagnosticOnly only = response.body();
                                    // A 200 with no body throws. The catch rethrows it unchecked
                                    // out of this callback.
                                    if (only == null) {
                                        throw (Throwable) (new Exception());
                                    }
                                    view.onResendVerification(only);
                                }
                            } else {
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    Global global = Global.INSTANCE;
                                    // Global.parseError turns the error body into the message
                                    // shown through onError.
                                    ad errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        throw (Throwable) (new Exception());
                                    }

                                    view.onError(global.parseError(errorBody));
                                }
                            }
                        } catch (Throwable throwable) {
                            throw rethrow(throwable);
                        }

                    }
                })));
    }

    /**
     * Sends the new address. The view puts username and email in the headers, because
     * postChangeEmail takes no arguments.
     */
    public void postChangeEmail(ConcurrentHashMap<String, String> headers) {
        d_2.b(headers, "headers");
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            instance.setHeaders(headers);
        }

        composite.a(api.INSTANCE
                .getAPI_CLIENT()
                .postChangeEmail()
                .a(a.b.a.b.a_2.a())
                .b(a.b.h.a_2.b())
                .b((a.b.d.d_2<? super c_2>) (new a.b.d.d_2<c_2>() {
                    public final void accept(c_2 disposable) {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(true);
                        }

                    }
                }))
                .a((a.b.d.a_2) (new a.b.d.a_2() {
                    public final void run() {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(false);
                        }

                    }
                }))
                .c((a.b.d.d_2<? super Response<DiagnosticOnly>>) (new a.b.d.d_2<Response<DiagnosticOnly>>() {
                    public final void accept(Response<DiagnosticOnly> response) {
                        try {
                            // Same response rules as getResendVerification, except that success
                            // goes to onPostChangeEmail.
                            if (response.code() == 200) {
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    DiagnosticOnly only = response.body();
                                    if (only == null) {
                                        throw (Throwable) (new Exception());
                                    }

                                    view.onPostChangeEmail(only);
                                }
                            } else {
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    Global global = Global.INSTANCE;
                                    ad errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        throw (Throwable) (new Exception());
                                    }

                                    view.onError(global.parseError(errorBody));
                                }
                            }
                        } catch (Throwable throwable) {
                            throw rethrow(throwable);
                        }

                    }
                })));
    }

    /**
     * Submits the entered code. The view puts email and code in the headers.
     */
    public void postVerification(ConcurrentHashMap<String, String> headers) {
        d_2.b(headers, "headers");
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            instance.setHeaders(headers);
        }

        composite.a(api.INSTANCE
                .getAPI_CLIENT()
                .postVerification()
                .a(a.b.a.b.a_2.a())
                .b(a.b.h.a_2.b())
                .b((a.b.d.d_2<? super c_2>) (new a.b.d.d_2<c_2>() {
                    public final void accept(c_2 disposable) {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(true);
                        }

                    }
                }))
                .a((a.b.d.a_2) (new a.b.d.a_2() {
                    public final void run() {
                        IVerification.View view = PVerification.this.mView();
                        if (view != null) {
                            view.onDialog(false);
                        }

                    }
                }))
                .c((a.b.d.d_2<? super Response<DiagnosticOnly>>) (new a.b.d.d_2<Response<DiagnosticOnly>>() {
                    public final void accept(Response<DiagnosticOnly> response) {
                        try {
                            // Only a 200 that has a body reaches onPostVerification. Other codes
                            // go to onError, as in the other two requests.
                            if (response.code() == 200) {
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    DiagnosticOnly only = response.body();
                                    if (only == null) {
                                        throw (Throwable) (new Exception());
                                    }

                                    view.onPostVerification(only);
                                }
                            } else {
                                IVerification.View view = PVerification.this.mView();
                                if (view != null) {
                                    Global global = Global.INSTANCE;
                                    ad errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        throw (Throwable) (new Exception());
                                    }

                                    view.onError(global.parseError(errorBody));
                                }
                            }
                        } catch (Throwable throwable) {
                            throw rethrow(throwable);
                        }

                    }
                })));
    }

    // Rethrows any throwable unchecked, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The return type lets callers write throw rethrow(x), so the compiler sees the path end.
        // The cast to T is unchecked, so checked exceptions pass through without wrapping.
        throw (T) thrown;
    }
}
