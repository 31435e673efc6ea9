/*
 * Posts a registration request through the shared API client and reports the outcome to the
 * attached view. postRegister puts the caller's headers on the OkHttp client singleton, runs the
 * call on the io scheduler and observes it on the main thread. The progress dialog is shown while
 * the call runs. A 200 response with a body goes to onPostRegister, and every other status is
 * turned into an error message. Disposables are kept in one composite, which detachView clears.
 */
package com.ixbetro.myanandahospital.ui.activity.register;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataRegister;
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

public final class PRegister extends BasePresenter<IRegister.View> implements IRegister.Presenter {

    /**
     * Clearing this in detachView disposes any pending registration, so no callback reaches a
     * detached view.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        super.detachView();
        composite.clear();
    }

    @Override
    public void postRegister(ConcurrentHashMap<String, String> headers) {
        // Headers go onto the shared client before the call is built, so they apply to this
        // request; if there is no instance they are skipped.
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            instance.setHeaders(headers);
        }
        composite.add(api.INSTANCE.getAPI_CLIENT().postRegister()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public final void accept(Subscription it) {
                        IRegister.View view = mView();
                        if (view != null) {
                            view.onDialog(true);
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public final void run() {
                        IRegister.View view = mView();
                        if (view != null) {
                            view.onDialog(false);
                        }

                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                        IRegister.View view = mView();
                        if (view != null) {
                            view.onDialog(false);
                        }

                    }
                })
                .subscribe(new Consumer<Response<DataRegister>>() {
                    @Override
                    public final void accept(Response<DataRegister> response) throws Exception {
                        // No status is treated as token expiry here: any non-200 code, such as
                        // 401, is shown as the parsed error body.
                        if (response.code() == 200) {
                            IRegister.View view = mView();
                            if (view != null) {
                                DataRegister register = response.body();
                                // A 200 with no body throws, which cancels the request and sends
                                // the exception to onFailure.
                                if (register == null) {
                                    throw new Exception();
                                }

                                view.onPostRegister(register);
                            }

                        } else {
                            IRegister.View view = mView();
                            if (view != null) {
                                ResponseBody errorBody = response.errorBody();
                                // With no error body there is nothing to parse, so the exception
                                // goes to onFailure instead of onError.
                                if (errorBody == null) {
                                    throw new Exception();
                                }

                                view.onError(Global.INSTANCE.parseError(errorBody));
                            }
                        }

                    }
                }, onFailure()));
    }
}
