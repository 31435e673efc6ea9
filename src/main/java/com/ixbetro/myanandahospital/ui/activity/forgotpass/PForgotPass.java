/*
 * Sends the password-reset request and reports its outcome to the screen as a message. The given
 * headers are put on the shared OkHttp client, the call runs on an IO thread with results on the
 * main thread, and a progress dialog spans the request. Both success and failure text reach the
 * view through onError().
 */
package com.ixbetro.myanandahospital.ui.activity.forgotpass;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.Diagnostic;
import com.ixbetro.myanandahospital.model.DiagnosticOnly;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Subscription;

import retrofit2.Response;

/**
 * Presenter utk mengindle proses beserta data bisnis.
 * Saat detachView() dipanggil, Subscription terinterupsi.
 */
public final class PForgotPass extends BasePresenter<IForgotPass.View> implements IForgotPass.Presenter {

    /**
     * Every request chain is passed here. detachView() calls clear() on it after detaching the view.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    /**
     * clear() cancels an in-flight reset request, and the doFinally step still runs on that
     * cancellation.
     */
    @Override
    public void detachView() {
        super.detachView();
        composite.clear();
    }

    @Override
    public void postForgetPassword(final ConcurrentHashMap<String, String> headers) {
        // postForgotPassword() takes no arguments, so everything the request needs, including the
        // email set by the caller, must already be in these headers.
        OkhttpClient mInstance = OkhttpClient.Companion.getInstance();
        if (mInstance != null) mInstance.setHeaders(headers);

        composite.add(api.INSTANCE.getAPI_CLIENT().postForgotPassword()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    public final void accept(Subscription subscription) {
                        IForgotPass.View view = PForgotPass.this.mView();
                        if (view != null) view.onDialog(true);
                    }
                })
                .doFinally(new Action() {
                    public final void run() {
                        IForgotPass.View view = PForgotPass.this.mView();
                        if (view != null) view.onDialog(false);
                    }
                })
                .subscribe(new Consumer<Response<DiagnosticOnly>>() {
                    public final void accept(Response<DiagnosticOnly> response) throws Exception {
                        // Only 200 counts as success; there is no 401/499 token-expiry branch
                        // here, so those codes are shown as parsed error text like any other.
                        if (response.code() == 200) {
                            IForgotPass.View view = PForgotPass.this.mView();
                            if (view != null) {
                                DiagnosticOnly bodyresult = response.body();
                                // Body, diagnostic and description must all be non-null; the first
                                // missing one throws, which cancels the chain and reaches
                                // onFailure().
                                if (bodyresult == null) throw new Exception();
                                Diagnostic diagnostic = bodyresult.getDiagnostic();
                                if (diagnostic == null) throw new Exception();
                                String description = diagnostic.getDescription();
                                if (description == null) throw new Exception();
                                // The server's description serves as the success message and is
                                // shown through onError(), since the view interface adds no
                                // success callback.
                                view.onError(description);
                            }
                        } else {
                            IForgotPass.View view = PForgotPass.this.mView();
                            if (view != null) {
                                Global global = Global.INSTANCE;
                                ResponseBody errorBody = response.errorBody();
                                // Retrofit always supplies an error body for non-2xx codes; the
                                // null case covers the remaining 2xx codes, which end in
                                // onFailure().
                                if (errorBody == null) throw new Exception();
                                view.onError(global.parseError(errorBody));
                            }
                        }
                    }
                }, onFailure())
        );
    }
}
