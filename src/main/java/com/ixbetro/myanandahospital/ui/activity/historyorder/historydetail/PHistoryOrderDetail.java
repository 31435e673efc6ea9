package com.ixbetro.myanandahospital.ui.activity.historyorder.historydetail;

import a.b.b.a_2;

import b.c.b.d_2;

import c.ad;

import com.ixbetro.myanandahospital.base.BasePresenter;
import com.ixbetro.myanandahospital.model.DataHistoryOrderDetail;
import com.ixbetro.myanandahospital.network.OkhttpClient;
import com.ixbetro.myanandahospital.network.api;
import com.ixbetro.myanandahospital.utils.Global;

import java.util.concurrent.ConcurrentHashMap;

import org.a.c_2;

import retrofit2.Response;

/**
 * Loads one order's detail and reports it to the attached view. Every callback re-reads mView(),
 * because the view can detach while the request runs.
 */
public final class PHistoryOrderDetail extends BasePresenter<IHistoryOrderDetail.View> implements IHistoryOrderDetail.Presenter {

    /**
     * Every subscription made in getHistoryOrderDetail is added here, so detachView can act on all
     * of them at once.
     */
    private final a_2 composite = new a_2();

    @Override
    public void detachView() {
        super.detachView();

        composite.a();
    }

    @Override
    public void getHistoryOrderDetail(ConcurrentHashMap<String, String> headers) {
        d_2.b(headers, "headers");

        // Headers are set on the shared client before the request is built. When there is no
        // instance, they are not applied.
        OkhttpClient instance = OkhttpClient.Companion.getInstance();
        if (instance != null) {
            instance.setHeaders(headers);
        }

        composite.a(api.INSTANCE.getAPI_CLIENT().getHistoryOrderDetail()
                .a(a.b.a.b.a_2.a())
                .b(a.b.h.a_2.b())
                .b(new a.b.d.d_2<c_2>() {
                    @Override
                    public final void accept(c_2 subscription) {
                        IHistoryOrderDetail.View mView = mView();
                        if (mView != null) {
                            mView.onDialog(true);
                        }
                    }
                })
                .a(new a.b.d.a_2() {
                    @Override
                    public final void run() {
                        // The dialog is hidden here and again at the end of the response handler.
                        // Dismissing a dialog that is not showing does nothing, so the repeat is
                        // harmless.
                        IHistoryOrderDetail.View mView = mView();
                        if (mView != null) {
                            mView.onDialog(false);
                        }
                    }
                })
                .c(new a.b.d.d_2<Response<DataHistoryOrderDetail>>() {
                    @Override
                    public void accept(Response<DataHistoryOrderDetail> response) throws Exception {
                        // 200 delivers the body, 401 and 499 end the session, and any other code
                        // shows the parsed error body.
                        switch (response.code()) {
                            case 200: {
                                IHistoryOrderDetail.View mView = mView();
                                if (mView != null) {
                                    DataHistoryOrderDetail dataHistoryOrderDetail = response.body();
                                    if (dataHistoryOrderDetail == null) {
                                        // A 200 with no body counts as an error, not an empty
                                        // result. The throw also skips the trailing
                                        // onDialog(false).
                                        throw new Exception();
                                    }

                                    mView.onGetHistoryOrderDetail(dataHistoryOrderDetail);
                                }
                            }
                            break;

                            case 401:
                            case 499: {
                                IHistoryOrderDetail.View mView = mView();
                                if (mView != null) {
                                    mView.onExpireToken();
                                }
                            }
                            break;

                            default: {
                                IHistoryOrderDetail.View mView = mView();
                                if (mView != null) {
                                    Global global = Global.INSTANCE;

                                    ad errorBody = response.errorBody();
                                    if (errorBody == null) {
                                        throw new Exception();
                                    }

                                    mView.onError(global.parseError(errorBody));
                                }
                            }
                            break;
                        }

                        IHistoryOrderDetail.View mView = mView();
                        if (mView != null) {
                            mView.onDialog(false);
                        }
                    }
                }));
    }

}
