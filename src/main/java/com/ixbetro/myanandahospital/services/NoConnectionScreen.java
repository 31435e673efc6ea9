package com.ixbetro.myanandahospital.services;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.ixbetro.myanandahospital.R;

/**
 * Tells the user that the device has lost its connection (VMainScreen shows it when
 * ConnectionReceiver reports a loss). The OK button closes it.
 */
public final class NoConnectionScreen extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.alert))
                .setMessage(getString(R.string.no_connection))
                .setPositiveButton(getString(R.string.ok), null)
                .create();
    }
}
