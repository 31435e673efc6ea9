/*
 * Sends one of three profile updates, email, phone or password, and reports the server's answer to
 * the view. Each public method first puts the caller's headers on the shared OkHttp client, then
 * hands the endpoint's Flowable to send. send runs it on the io scheduler, delivers on the main
 * thread, shows the progress dialog while it runs and turns the response into one view callback.
 * Every subscription joins composite, so several updates can run at once and detachView cancels
 * them all.
 */
package com.ixbetro.myanandahospital.ui.fragment.profile.private_;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.Diagnostic;
import com.ixbetro.myanandahospital.model.DiagnosticOnly;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import org.reactivestreams.Subscription;

import retrofit2.Response;

/**
 * Presenter for the private profile tab. The three updates differ only in their endpoint, so they
 * share one request flow. detachView clears the running requests.
 */
public final class PPrivateProfile extends BasePresenter<IPrivateProfile.View> implements IPrivateProfile.Presenter {

    /**
     * Collects every update started through send; clear() cancels them together.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        super.detachView();
        composite.clear();
    }

    @Override
    public void updateEmail(ConcurrentHashMap<String, String> headers) {
        setHeaders(headers);
        // The returned Flowable does nothing until send subscribes to it.
        send(api.INSTANCE.getAPI_CLIENT().postUpdateEmail());
    }

    @Override
    public void updatePhone(ConcurrentHashMap<String, String> headers) {
        setHeaders(headers);
        send(api.INSTANCE.getAPI_CLIENT().postUpdatePhone());
    }

    @Override
    public void updatePassword(ConcurrentHashMap<String, String> headers) {
        setHeaders(headers);
        send(api.INSTANCE.getAPI_CLIENT().postUpdatePassword());
    }

    // Headers go on the shared client before the request is built.
    private void setHeaders(ConcurrentHashMap<String, String> headers) {
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        // With no client instance the update is still sent, without these headers.
        if (instance != null) {
            instance.setHeaders(headers);
        }
    }

    /**
     * Takes any update endpoint typed Response<DiagnosticOnly>; another endpoint of that type
     * needs only a public method calling setHeaders and then send.
     */
    private void send(Flowable<Response<DiagnosticOnly>> request) {
        // subscribeOn places the network call on io regardless of its position, and observeOn puts
        // the callbacks below it on the main thread.
        composite.add(request
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription it) {
                        // A null mView() skips the dialog; the request still runs.
                        IPrivateProfile.View view = mView();
                        if (view != null) {
                            view.onDialog(true);
                        }
                    }
                }).doFinally(new Action() {
                    // Runs once on success, error or cancellation, so the dialog closes after
                    // every outcome while a view is attached.
                    @Override
                    public void run() {
                        IPrivateProfile.View view = mView();
                        if (view != null) {
                            view.onDialog(false);
                        }
                    }
                }).subscribe(new Consumer<Response<DiagnosticOnly>>() {
                    @Override
                    public void accept(Response<DiagnosticOnly> response) throws Exception {
                        // Example: a 200 whose diagnostic description is set shows that text
                        // through onError; a 422 with an error body shows the text from
                        // Global.parseError.
                        switch (response.code()) {
                            case 200: {
                                IPrivateProfile.View view = mView();
                                if (view != null) {
                                    DiagnosticOnly body = response.body();
                                    // A missing body, diagnostic or description is thrown, which
                                    // cancels the stream and sends the exception to the
                                    // onFailure() consumer instead of the view.
                                    if (body == null) {
                                        throw new Exception();
                                    }
                                    Diagnostic diagnostic = body.getDiagnostic();
                                    if (diagnostic == null || diagnostic.getDescription() == null) {
                                        throw new Exception();
                                    }
                                    // The view has no success callback: the server's message is
                                    // shown through onError, as PForgotPass does.
                                    view.onError(diagnostic.getDescription());
                                }
                                break;
                            }
                            // Both codes mean the login token is no longer accepted.
                            case 401:
                            case 499: {
                                IPrivateProfile.View view = mView();
                                if (view != null) {
                                    view.onExpireToken();
                                }
                                break;
                            }
                            // Any code other than 200, 401 or 499 lands here, including other 2xx
                            // codes; for those Retrofit gives no error body, so the null check
                            // below throws and onFailure() receives it.
                            default: {
                                IPrivateProfile.View view = mView();
                                if (view != null) {
                                    ResponseBody errorBody = response.errorBody();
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
