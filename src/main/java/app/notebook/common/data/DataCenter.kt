package app.notebook.common.data

import android.content.Context
import com.dqkm.dddpp.AppContextProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The notebooks, newest first, kept as JSON in SharedPreferences "notebooks". */
object DataCenter {
    private val gson = Gson()
    private val sp get() = AppContextProvider.getContext().getSharedPreferences("notebooks", Context.MODE_PRIVATE)

    fun notebooks(): List<NotebookItem> =
        gson.fromJson<List<NotebookItem>>(sp.getString("items", null) ?: "[]", object : TypeToken<List<NotebookItem>>() {}.type)

    fun ids(): IntArray = notebooks().map { it.id }.toIntArray()

    /** Adds [item] (a fresh id if it has none) or replaces the one with its id. */
    fun save(item: NotebookItem) {
        if (item.id == 0) item.id = ((item.ids + ids()).maxOrNull() ?: 0) + 1
        item.time = System.currentTimeMillis()
        store(listOf(item) + notebooks().filter { it.id != item.id })
    }

    fun remove(item: NotebookItem) = store(notebooks().filter { it.id != item.id })

    private fun store(items: List<NotebookItem>) = sp.edit().putString("items", gson.toJson(items)).apply()
}
