package com.ixbetro.myanandahospital.ui.fragment.historyorder;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataHistoryOrder;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Contract shared by both order history tabs and their presenter. The headers carry the page and
 * the tab's status filter.
 */
public interface IHistoryOrder {
    interface View extends BaseMVP {
        void onGetHistoryOrder(DataHistoryOrder dataHistoryOrder);
    }

    interface Presenter {
        void getHistoryOrder(ConcurrentHashMap<String, String> headers);
    }
}
