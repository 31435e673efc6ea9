package com.ixbetro.myanandahospital.widget

import android.app.Activity
import android.widget.Toast

/**
 * Shows a message to the user as a toast.
 */
object CustomToastView {

    fun makeText(activity: Activity?, message: String?, duration: Int) {
        Toast.makeText(activity, message, duration).show()
    }
}
