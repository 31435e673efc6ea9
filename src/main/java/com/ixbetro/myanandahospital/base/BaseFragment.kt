package com.ixbetro.myanandahospital.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.text.ParseException

/**
 * Inflates the fragment's layout and runs its own code once the view exists, so myCodeHere can
 * reach its views through getView(). detachScreen runs when the view goes.
 */
abstract class BaseFragment : Fragment() {

    protected abstract fun getLayoutResource(): Int

    @Throws(ParseException::class)
    protected abstract fun myCodeHere()

    protected abstract fun detachScreen()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutResource(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        myCodeHere()
    }

    override fun onDestroyView() {
        detachScreen()
        super.onDestroyView()
    }
}
