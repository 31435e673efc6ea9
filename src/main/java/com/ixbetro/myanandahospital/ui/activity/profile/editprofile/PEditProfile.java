/*
 * Sends the profile update request and reports its outcome to the attached view. postUpdateProfile
 * puts the caller's map onto the shared OkhttpClient as headers, then calls the update endpoint on
 * an io thread and handles the Response on the main thread. The progress dialog is shown on
 * subscribe and hidden in doFinally, whatever the outcome. Each request subscription goes into
 * composite, so detachView disposes a request still in flight.
 */
package com.ixbetro.myanandahospital.ui.activity.profile.editprofile;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataProfile;
import com.ixbetro.myanandahospital.model.Diagnostic;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Subscription;

import retrofit2.Response;

public final class PEditProfile extends BasePresenter<IEditProfile.View> implements IEditProfile.Presenter {

    /**
     * Holds the request subscriptions so detachView can dispose them together.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        super.detachView();
        // Clearing after super.detachView disposes any pending request, and the composite stays
        // usable for later calls.
        composite.clear();
    }

    @Override
    public void postUpdateProfile(ConcurrentHashMap<String, String> headers) {
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            // The endpoint call below takes no arguments, so the form values reach the server only
            // through these client headers; with no client instance they are not set.
            instance.setHeaders(headers);
        }
        // subscribeOn(io) runs the call off the main thread whatever its position in the chain;
        // observeOn(mainThread) makes the callbacks below touch the view on the UI thread.
        composite.add(api.INSTANCE.getAPI_CLIENT().postUpdateProfile().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public final void accept(Subscription disposable) {
                // mView() may be null once the view has detached, so every callback checks it
                // before use.
                IEditProfile.View view = PEditProfile.this.mView();
                if (view != null) {
                    view.onDialog(true);
                }
            }
        }).doFinally(new Action() {
            @Override
            public final void run() {
                IEditProfile.View view = PEditProfile.this.mView();
                if (view != null) {
                    view.onDialog(false);
                }
            }
        }).subscribe(new Consumer<Response<DataProfile>>() {
            @Override
            public final void accept(Response<DataProfile> response) {
                try {
                    // Example: a 401 or 499 ends the session through onExpireToken, a 200 shows
                    // the body's diagnostic description, and any other code such as 500 shows the
                    // message parsed from the error body.
                    switch (response.code()) {
                        case 200: {
                            IEditProfile.View view = PEditProfile.this.mView();
                            if (view != null) {
                                DataProfile profile = response.body();
                                if (profile == null) {
                                    // A missing body, diagnostic or description throws here;
                                    // sneakyThrow lets it leave accept, and RxJava then hands it
                                    // to the onFailure() consumer instead of the view.
                                    throw new Exception();
                                }
                                Diagnostic diagnostic = profile.getDiagnostic();
                                if (diagnostic == null) {
                                    throw new Exception();
                                }
                                String description = diagnostic.getDescription();
                                if (description == null) {
                                    throw new Exception();
                                }
                                view.onError(description);
                            }
                            break;
                        }
                        case 499:
                        case 401: {
                            IEditProfile.View view = PEditProfile.this.mView();
                            if (view != null) {
                                view.onExpireToken();
                            }
                            break;
                        }
                        default: {
                            IEditProfile.View view = PEditProfile.this.mView();
                            if (view != null) {
                                Global global = Global.INSTANCE;
                                ResponseBody body = response.errorBody();
                                if (body == null) {
                                    // With no error body the parsed message cannot be built, so
                                    // this also ends up in onFailure().
                                    throw new Exception();
                                }
                                view.onError(global.parseError(body));
                            }
                            break;
                        }
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows any throwable without declaring it, so a checked exception can leave accept().
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, onFailure()));
    }
}
