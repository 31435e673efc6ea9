package com.ixbetro.myanandahospital.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

/**
 * Sets the screen's layout, shows the up arrow and then runs the screen's own code. The up arrow
 * closes the screen when a subclass passes it on to super.onOptionsItemSelected.
 */
abstract class BaseActivity : AppCompatActivity() {

    protected abstract fun getLayoutResource(): Int

    protected abstract fun myCodeHere()

    protected abstract fun onDetachScreen()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResource())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        myCodeHere()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        onDetachScreen()
        super.onDestroy()
    }
}
