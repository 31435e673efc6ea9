/*
 * Fetches one page of the news list and hands the outcome to the attached view. The caller's
 * headers, which include the page, go on the shared OkHttp client, then the request runs on the io
 * scheduler with its signals delivered on the main thread. The view's dialog is toggled around the
 * request, and the response code chooses between onGetNewsList, onExpireToken and onError. Thrown
 * exceptions and transport failures go to onFailure().
 */
package com.ixbetro.myanandahospital.ui.activity.news;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataNewsList;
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

/**
 * Presenter for the news list: fetches one page of news (berita/list). detachView clears the
 * running requests.
 */
public final class PNews extends BasePresenter<INews.View> implements INews.Presenter {

    /**
     * Each getNewsList call adds a subscription without cancelling earlier ones, so a refresh and
     * a load-more can be in flight together; clear() cancels all of them.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    @Override
    public void detachView() {
        super.detachView();
        composite.clear();
    }

    @Override
    public void getNewsList(ConcurrentHashMap<String, String> headers) {
        // Headers go on the shared client before the request is built.
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        // Without a client instance the headers, page included, are not set.
        if (instance != null) {
            instance.setHeaders(headers);
        }
        // subscribeOn moves the subscription and network call to io wherever it is placed, and
        // observeOn makes every step below it run on the main thread.
        composite.add(api.INSTANCE.getAPI_CLIENT()
                .getNewsList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription it) {
                        INews.View view = mView();
                        if (view != null) {
                            view.onDialog(true);
                        }
                    }
                }).doFinally(new Action() {
                    // Fires once after success, error or cancellation, so onDialog(false) follows
                    // every onDialog(true) while the view is attached.
                    @Override
                    public void run() {
                        INews.View view = mView();
                        if (view != null) {
                            view.onDialog(false);
                        }
                    }
                }).subscribe(new Consumer<Response<DataNewsList>>() {
                    @Override
                    public void accept(Response<DataNewsList> response) throws Exception {
                        // A 201 or other non-200 success also takes the default branch, where
                        // Retrofit supplies no error body and the exception below is thrown.
                        switch (response.code()) {
                            case 200: {
                                INews.View view = mView();
                                if (view != null) {
                                    DataNewsList news = response.body();
                                    // A 200 without a body is thrown instead of reaching the view.
                                    if (news == null) {
                                        // An exception thrown in this consumer cancels the
                                        // upstream and is delivered to the onFailure() consumer.
                                        throw new Exception();
                                    }
                                    view.onGetNewsList(news);
                                }
                                break;
                            }
                            // Both codes mean the login token is no longer accepted.
                            case 401:
                            case 499: {
                                INews.View view = mView();
                                if (view != null) {
                                    view.onExpireToken();
                                }
                                break;
                            }
                            default: {
                                INews.View view = mView();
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
