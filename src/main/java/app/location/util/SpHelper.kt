/*
 * Reads and writes single values in the private sp_config preferences through the application
 * context.
 */
package app.location.util

import android.content.Context
import android.content.SharedPreferences
import com.dqkm.dddpp.AppContextProvider

/**
 * The app's key-value preferences (SharedPreferences "sp_config").
 */
object SpHelper {
    private val sp: SharedPreferences
        get() = AppContextProvider.getContext().getSharedPreferences("sp_config", Context.MODE_PRIVATE)

    /** Stores a Boolean, a Long or (as text) anything else under [key]; null removes it. */
    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        // An Int or any other type is stored as text, so put(k, 5) stores "5" and only getString
        // reads it back.
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    /**
     * Returns false when the key is absent, and SharedPreferences throws ClassCastException for a
     * key stored as text.
     */
    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    fun contains(key: String): Boolean = sp.contains(key)
}
