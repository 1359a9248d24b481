/*
 * Stores lists as JSON under keys in a private preference file. Reads deserialise through Gson
 * into an ArrayList of the reified element type, and each write replaces the whole list.
 */
package app.location.util

import android.content.Context
import com.dqkm.dddpp.AppContextProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Lists kept per key (as JSON in SharedPreferences "pref_store"), e.g. the saved pictures under
 * "templates", newest first as the callers put them.
 */
class PrefStore private constructor() {
    @PublishedApi internal val gson = Gson()
    @PublishedApi internal val sp
        get() = AppContextProvider.getContext().getSharedPreferences("pref_store", Context.MODE_PRIVATE)

    inline fun <reified T> getDataList(key: String): ArrayList<T> {
        val json = sp.getString(key, null) ?: return arrayListOf()
        // T's runtime class is used to build the ArrayList type, so a generic element type loses
        // its own type arguments.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList::class.java, T::class.java).type)
    }

    fun <T> putDataList(key: String, list: List<T>) {
        // apply() writes to disk asynchronously, while the in-memory preferences change at once.
        sp.edit().putString(key, gson.toJson(list)).apply()
    }

    fun clear() {
        sp.edit().clear().apply()
    }

    companion object {
        private val store by lazy { PrefStore() }
        fun getInstance(): PrefStore = store
    }
}
