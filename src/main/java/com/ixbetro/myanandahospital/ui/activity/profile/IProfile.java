/*
 * Contract between the profile screen and its presenter: the presenter loads the profile or
 * uploads a picture using header maps, and reports each result back through these view callbacks.
 */
package com.ixbetro.myanandahospital.ui.activity.profile;

import com.ixbetro.myanandahospital.base.BaseMVP;
import com.ixbetro.myanandahospital.model.DataProfile;
import com.ixbetro.myanandahospital.model.DataProfilePicture;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public interface IProfile {
    interface View extends BaseMVP {
        void onGetProfile(DataProfile data);
        void onPostUpdateProfile(DataProfilePicture data);
    }
    interface Presenter {
        void getProfile(ConcurrentHashMap<String, String> map);
        void postUpdateProfile(ConcurrentHashMap<String, String> map, File file);
    }
}
