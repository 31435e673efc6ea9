/*
 * Fetches the queue through the shared API client and routes the HTTP outcome to the attached
 * view. getQueue first puts the caller's headers on the OkHttp client singleton. It then
 * subscribes to the request on the io scheduler and delivers results on the Android main thread. A
 * progress dialog is shown when the request starts and hidden when it ends, and the status code
 * picks success, token-expiry or error handling. Each request's disposable goes into one
 * composite, which detachView clears.
 */
package com.ixbetro.myanandahospital.ui.activity.queue;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataQueue;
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

public final class PQueue extends BasePresenter<IQueue.View> implements IQueue.Presenter {

  /**
   * Holds every in-flight request; clearing it disposes them, so results stop arriving after the
   * view detaches.
   */
  private final CompositeDisposable composite = new CompositeDisposable();

  @Override
  public void detachView() {
    super.detachView();
    this.composite.clear();
  }

  @Override
  public void getQueue(ConcurrentHashMap<String, String> headers) {
    // Headers are set on the shared client rather than passed to the call, so they apply to the
    // request made just below; if no instance exists they are skipped.
    OkhttpClient instance = OkhttpClient.Companion.getInstance();
    if (instance != null) {
      instance.setHeaders(headers);
    }
    this.composite
        .add(api.INSTANCE.getAPI_CLIENT()
            .getQueue()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe(new Consumer<Subscription>() {
              @Override
              public final void accept(Subscription it) {
                IQueue.View view = mView();
                if (view != null) {
                  view.onDialog(true);
                }
              }
            }).doFinally(new Action() {
              @Override
              public final void run() {
                IQueue.View view = mView();
                if (view != null) {
                  view.onDialog(false);
                }
              }
            }).subscribe(new Consumer<Response<DataQueue>>() {
              @Override
              public final void accept(Response<DataQueue> response) throws Exception {
                // A 200 with a body goes to onGetQueue, 401 and 499 both count as an expired
                // token, and any other code, for example 500, is shown as a parsed error message.
                switch (response.code()) {
                  case 200: {
                    IQueue.View view = mView();
                    if (view != null) {
                      DataQueue queue = response.body();
                      // Throwing here ends the stream, and RxJava passes the exception to the
                      // onFailure handler given to subscribe.
                      if (queue == null) {
                        throw new Exception();
                      }

                      view.onGetQueue(queue);
                    }
                    break;
                  }
                  case 401:
                  case 499: {
                    IQueue.View view = mView();
                    if (view != null) {
                      view.onExpireToken();
                    }
                    break;
                  }
                  default: {
                    IQueue.View view = mView();
                    if (view != null) {
                      Global global = Global.INSTANCE;
                      ResponseBody errorBody = response.errorBody();
                      // With no error body there is nothing to parse, so the failure goes to
                      // onFailure instead of onError.
                      if (errorBody == null) {
                        throw new Exception();
                      }

                      view.onError(global.parseError(errorBody));
                    }
                    break;
                  }
                }

              }
            }, onFailure()));
  }
}
