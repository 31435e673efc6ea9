package com.ixbetro.myanandahospital.utils

import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's stored settings (keys from SharedKey), kept in the default SharedPreferences of the
 * application.
 */
object SharedPref {

    private val pref: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(AppController.getContext())

    fun saveBol(key: String, value: Boolean) {
        pref.edit().putBoolean(key, value).apply()
    }

    fun getBol(key: String): Boolean = pref.getBoolean(key, false)

    fun saveString(key: String, value: String) {
        pref.edit().putString(key, value).apply()
    }

    /**
     * "" when nothing is stored under the key.
     */
    fun getString(key: String): String = pref.getString(key, "") ?: ""

    fun clearAll() {
        pref.edit().clear().apply()
    }
}
