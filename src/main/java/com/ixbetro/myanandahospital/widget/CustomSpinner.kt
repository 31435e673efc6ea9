package com.ixbetro.myanandahospital.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.ixbetro.myanandahospital.R

/**
 * A form field holding a spinner; screens reach the spinner through its id sp_content.
 */
class CustomSpinner @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.custom_spinner, this, true)
    }
}
