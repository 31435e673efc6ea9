/*
 * Defines the contract between a doctor-choosing screen, which receives schedule data and
 * sort/filter data, and its presenter, which fetches each of them using a caller-supplied header
 * map.
 */
package com.ixbetro.myanandahospital.ui.activity.choosedocter;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataChooseDoctor;
import com.ixbetro.myanandahospital.model.DataSortFilter;

import java.util.concurrent.ConcurrentHashMap;

public interface IChooseDocter {
    interface View extends BaseMVP {
        void onGetSchedule(DataChooseDoctor response);

        void onGetFilterSchedule(DataSortFilter response);
    }

    interface Presenter {
        void getSchedule(ConcurrentHashMap<String, String> headers);

        void getFilterSchedule(ConcurrentHashMap<String, String> headers);
    }
}
