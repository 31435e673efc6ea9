/*
 * Declares the queue screen's contract: the presenter fetches the queue with the given request
 * headers and hands the result to the view's onGetQueue.
 */
package com.ixbetro.myanandahospital.ui.activity.queue;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataQueue;

import java.util.concurrent.ConcurrentHashMap;

public interface IQueue {
    interface Presenter {
        void getQueue(ConcurrentHashMap<String, String> headers);
    }

    interface View extends BaseMVP {
        void onGetQueue(DataQueue dataQueue);
    }
}
