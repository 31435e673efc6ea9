/*
 * Displays the profile passed in the fragment arguments as read-only text fields. myCodeHere takes
 * the user and profile parts and turns off focus on each text field in the profile layout. It then
 * fills every field, leaving it blank when its part or value is null, and converts birthday and
 * sex for display.
 */
package com.ixbetro.myanandahospital.ui.fragment.profile.general;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.LinearLayout;

import com.ixbetro.myanandahospital.R;
import com.ixbetro.myanandahospital.base.BaseFragment;
import com.ixbetro.myanandahospital.model.DataProfile;
import com.ixbetro.myanandahospital.utils.DateFormatter;

import java.text.ParseException;

/**
 * General tab of the profile screen: shows, read-only, the profile passed in the "dataProfile"
 * argument.
 */
public final class VGeneralProfile extends BaseFragment {
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_general_profile;
    }

    @Override
    protected void myCodeHere() throws ParseException {
        // The arguments must exist and hold a non-null dataProfile, or the next line throws
        // NullPointerException; user and profile themselves may be null.
        DataProfile.Response dataProfile = getArguments().getParcelable("dataProfile");
        DataProfile.User user = dataProfile.getUser();
        DataProfile.Profile profile = dataProfile.getProfile();

        // The fields can only be read here; changes go through the edit screen.
        for (View vText : ((LinearLayout) getView().findViewById(R.id.ll_profile)).getTouchables()) {
            // getTouchables gathers touchable descendants at any depth, so fields inside nested
            // layouts are included; other view types are left alone.
            if (vText instanceof TextInputEditText) {
                ((TextInputEditText) vText).setFocusable(false);
                ((TextInputEditText) vText).setFocusableInTouchMode(false);
            }
        }

        ((TextInputEditText) getView().findViewById(R.id.tet_full_name)).setText(profile == null ? null : profile.getNama_lengkap());
        ((TextInputEditText) getView().findViewById(R.id.tet_username)).setText(user == null ? null : user.getUsername());
        ((TextInputEditText) getView().findViewById(R.id.tet_email)).setText(user == null ? null : user.getEmail());
        ((TextInputEditText) getView().findViewById(R.id.tet_phone)).setText(user == null ? null : user.getNomor_tlp());
        // tgl_lahir comes as yyyy-MM-dd and is shown as a readable date.
        ((TextInputEditText) getView().findViewById(R.id.tet_birthday)).setText(profile == null || profile.getTgl_lahir() == null ? null : DateFormatter.INSTANCE.format(profile.getTgl_lahir(), 2, 2));
        // jns_kelamin is "L" (men) or "P" (women).
        String sex = profile == null ? null : profile.getJns_kelamin();
        ((TextInputEditText) getView().findViewById(R.id.tet_sex)).setText("L".equals(sex) ? getString(R.string.men) : "P".equals(sex) ? getString(R.string.women) : null);
        ((TextInputEditText) getView().findViewById(R.id.tet_address)).setText(profile == null ? null : profile.getAlamat());
    }

    /**
     * Nothing to release: this tab starts no presenter or request.
     */
    @Override
    protected void detachScreen() {
    }
}
