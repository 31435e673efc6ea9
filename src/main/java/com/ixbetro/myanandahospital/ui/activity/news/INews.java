package com.ixbetro.myanandahospital.ui.activity.news;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataNewsList;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Contract between the news list screen and its presenter. The headers carry the page.
 */
public interface INews {
    interface View extends BaseMVP {
        void onGetNewsList(DataNewsList dataNewsList);
    }

    interface Presenter {
        void getNewsList(ConcurrentHashMap<String, String> headers);
    }
}
