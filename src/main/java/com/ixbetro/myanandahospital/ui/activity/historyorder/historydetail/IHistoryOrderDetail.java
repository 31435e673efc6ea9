/*
 * Contract between the order-detail screen and its presenter: the presenter loads one order's
 * detail using request headers, and the view receives the parsed result.
 */
package com.ixbetro.myanandahospital.ui.activity.historyorder.historydetail;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataHistoryOrderDetail;

import java.text.ParseException;
import java.util.concurrent.ConcurrentHashMap;

public interface IHistoryOrderDetail {

    public interface Presenter {
        void getHistoryOrderDetail(ConcurrentHashMap<String, String> headers);
    }

    public interface View extends BaseMVP{
        /**
         * Declared to throw ParseException because the view parses time strings while it fills its
         * fields.
         */
        void onGetHistoryOrderDetail(DataHistoryOrderDetail dataHistoryOrderDetail) throws ParseException;
    }

}
