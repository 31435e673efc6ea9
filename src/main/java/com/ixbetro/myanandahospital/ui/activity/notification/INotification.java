package com.ixbetro.myanandahospital.ui.activity.notification;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataNotificationList;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Interface class for [Mediate] each presenter and view
 */
public interface INotification {
    /**
     * Interface class for [Communication] between presenter to view
     */
    interface View extends BaseMVP {
        void onGetNotificationList(DataNotificationList dataNotificationList);
        /**
         * position is the index given to postRemoveNotification, passed back unchanged on success.
         */
        void onPostRemoveNotification(int position);
    }

    /**
     * Interface class for [Communication] between view to presenter
     */
    interface Presenter {
        /**
         * mHeaders is set on the shared HTTP client before the request goes out, not attached to
         * this call alone.
         */
        void getNotificationList(ConcurrentHashMap<String, String> mHeaders);
        void postRemoveNotification(ConcurrentHashMap<String, String> mHeaders, int position);
    }
}
