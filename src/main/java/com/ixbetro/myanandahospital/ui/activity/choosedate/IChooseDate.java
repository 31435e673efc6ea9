package com.ixbetro.myanandahospital.ui.activity.choosedate;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataHoliday;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Contract between the choose-date screen and its presenter. PChooseDate delivers the holidays on
 * the main thread.
 */
public interface IChooseDate {
    interface View extends BaseMVP {
        void onGetHoliday(DataHoliday dataHoliday);
    }

    interface Presenter {
        void getHoliday(ConcurrentHashMap<String, String> headers);
    }
}
