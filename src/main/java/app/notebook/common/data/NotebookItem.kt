/*
 * A serializable note entry, plus the callback the editor uses to signal the list.
 */
package app.notebook.common.data

import java.io.Serializable

/**
 * A notebook entry: its photo and text. A new one (id 0) carries the ids in use, so that it
 * gets a fresh one when saved. isChecked and isEditMode are the list's state.
 */
data class NotebookItem(
    var id: Int = 0,
    val ids: IntArray = IntArray(0),
    var photo: String = "",
    var text: String = "",
    var time: Long = 0
) : Serializable {
    /**
     * Transient, so Java serialization leaves out this list-only state, and a copy read back
     * starts unchecked.
     */
    @Transient var isChecked = false
    @Transient var isEditMode = false
}

/** What the notebook editor tells the list: "add" once an item is saved. */
interface PageCallbacks {
    fun onStatusChanged(status: String)
}
