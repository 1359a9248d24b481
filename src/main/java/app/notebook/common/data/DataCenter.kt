/*
 * Every call reads or rewrites the whole list in PrefStore; save also stamps the item it is given
 * with an id and a time.
 */
package app.notebook.common.data

import app.location.util.PrefStore

/** The notebooks, newest first, kept in PrefStore under "notebooks" (cleared with the local data). */
object DataCenter {
    fun notebooks(): List<NotebookItem> = PrefStore.getInstance().getDataList<NotebookItem>("notebooks")

    fun ids(): IntArray = notebooks().map { it.id }.toIntArray()

    /** Adds [item] (a fresh id if it has none) or replaces the one with its id. */
    fun save(item: NotebookItem) {
        // The new id is one above every id in use: carried ids [3] and stored ids [1, 5] give 6,
        // and with no ids at all it is 1.
        if (item.id == 0) item.id = ((item.ids + ids()).maxOrNull() ?: 0) + 1
        item.time = System.currentTimeMillis()
        // Putting the item first and dropping its old copy keeps one entry per id, with the newest
        // first.
        store(listOf(item) + notebooks().filter { it.id != item.id })
    }

    fun remove(item: NotebookItem) = store(notebooks().filter { it.id != item.id })

    private fun store(items: List<NotebookItem>) = PrefStore.getInstance().putDataList("notebooks", items)
}
