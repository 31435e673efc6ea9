/*
 * Presenter that fetches the user profile and uploads a new profile picture through the shared API
 * client, reporting to an attached profile view. Both methods put the given headers on the OkHttp
 * singleton, then start a request that runs on an IO thread and delivers on the main thread. A
 * loading dialog is shown on subscription and hidden when the stream ends. Each response is routed
 * by HTTP status: 200 to success, 401 or 499 to token expiry, and anything else to a parsed error.
 */
package com.ixbetro.myanandahospital.ui.activity.profile;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataProfile;
import com.ixbetro.myanandahospital.model.DataProfilePicture;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.reactivestreams.Subscription;

import retrofit2.Response;

public final class PProfile extends BasePresenter<IProfile.View> implements IProfile.Presenter {
    /**
     * Holds every request subscription this presenter starts, so that detachView can cancel them
     * together.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        super.detachView();
        // Clearing cancels pending requests so their callbacks stop firing; unlike dispose, clear
        // leaves the composite usable for later requests.
        composite.clear();
    }

    @Override
    public void getProfile(ConcurrentHashMap<String, String> headers) {
        // Fails at once with an exception when headers is null, before any shared state is
        // touched.
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        // The headers go on the shared client before the call is created; this is skipped when no
        // instance exists, and the request is made regardless.
        if (instance!=null) {
            instance.setHeaders(headers);
        }
        // Work runs on an IO thread while every callback below runs on the Android main thread.
        composite.add(api.INSTANCE.getAPI_CLIENT().getUserProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public final void accept(Subscription it) {
                        IProfile.View view = PProfile.this.mView();
                        // mView() is re-read in each callback and may be null, so every view call
                        // is guarded.
                        if (view!=null) view.onDialog(true);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public final void run() {
                        IProfile.View view = PProfile.this.mView();
                        // doFinally hides the dialog on success, error or cancellation alike.
                        if (view!=null) view.onDialog(false);
                    }
                })
                .subscribe(new Consumer<Response<DataProfile>>() {
                    @Override
                    public final void accept(Response<DataProfile> it) throws Exception {
                        // Only the status code picks the branch; for example, a 404 falls to
                        // default and its error body is parsed and passed to onError.
                        switch (it.code()) {
                            case 200:
                                IProfile.View onGetProfile = PProfile.this.mView();
                                if (onGetProfile!=null) {
                                    DataProfile body = it.body();
                                    // A 200 with no body throws, and an exception thrown inside
                                    // this consumer goes to the error handler from onFailure()
                                    // rather than to a view callback.
                                    if (body!=null) onGetProfile.onGetProfile(body);
                                    else throw new Exception();
                                }
                                break;
                            // both codes mean the session token is no longer valid
                            case 401:
                            case 499:
                                IProfile.View onExpireToken = PProfile.this.mView();
                                if (onExpireToken!=null) onExpireToken.onExpireToken(); break;
                            default:
                                IProfile.View onError = PProfile.this.mView();
                                if (onError!=null) {
                                    Global global = Global.INSTANCE;
                                    ResponseBody errorBody = it.errorBody();
                                    // A missing error body throws and is handled by onFailure() in
                                    // the same way.
                                    if (errorBody!=null) onError.onError(global.parseError(errorBody));
                                    else throw new Exception();
                                } break;
                        }
                        IProfile.View onDialog = PProfile.this.mView();
                        // Hides the dialog as soon as the response is handled, ahead of doFinally,
                        // which hides it again.
                        if (onDialog!=null) onDialog.onDialog(false);
                    }
                }, onFailure()));
    }

    @Override
    public void postUpdateProfile(ConcurrentHashMap<String, String> headers, File image) {
        // Both the headers and the image must be non-null, or the call fails before any upload
        // begins.
        Intrinsics.checkParameterIsNotNull(headers, "headers");
        Intrinsics.checkParameterIsNotNull(image, "image");
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance!=null) {
            instance.setHeaders(headers);
        }
        // The content type is always the wildcard image type, whatever the file's extension.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), image);
        // Sent as multipart field foto, with the file name taken from the path; for example,
        // /cache/me.jpg is sent as me.jpg.
        MultipartBody.Part body = MultipartBody.Part.createFormData("foto", image.getName(), requestBody);
        // Threading, dialog and disposal work the same way as in getProfile, but against the
        // upload endpoint.
        composite.add(api.INSTANCE.getAPI_CLIENT().postProfilePicture(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public final void accept(Subscription it) {
                        IProfile.View view = PProfile.this.mView();
                        if (view!=null) view.onDialog(true);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public final void run() {
                        IProfile.View view = PProfile.this.mView();
                        if (view!=null) view.onDialog(false);
                    }
                })
                .subscribe(new Consumer<Response<DataProfilePicture>>() {
                    @Override
                    public final void accept(Response<DataProfilePicture> it) throws Exception {
                        switch (it.code()) {
                            case 200:
                                IProfile.View onPostUpdateProfile = PProfile.this.mView();
                                if (onPostUpdateProfile!=null) {
                                    DataProfilePicture picture = it.body();
                                    // A 200 without a body throws into the onFailure() handler, as
                                    // in getProfile.
                                    if (picture!=null) onPostUpdateProfile.onPostUpdateProfile(picture);
                                    else throw new Exception();
                                }
                                break;
                            // both codes mean the session token is no longer valid
                            case 401:
                            case 499:
                                IProfile.View onExpireToken = PProfile.this.mView();
                                if (onExpireToken!=null) onExpireToken.onExpireToken(); break;
                            default:
                                IProfile.View onError = PProfile.this.mView();
                                if (onError!=null) {
                                    Global global = Global.INSTANCE;
                                    ResponseBody errorBody = it.errorBody();
                                    // Codes other than 200, 401 and 499 are parsed from the error
                                    // body; an absent error body throws.
                                    if (errorBody!=null) onError.onError(global.parseError(errorBody));
                                    else throw new Exception();
                                } break;
                        }
                        IProfile.View onDialog = PProfile.this.mView();
                        // Hides the dialog right after the response is handled; doFinally hides it
                        // again when the stream ends.
                        if (onDialog!=null) onDialog.onDialog(false);
                    }
                }, onFailure()));
    }
}
