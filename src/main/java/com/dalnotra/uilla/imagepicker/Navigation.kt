/*
 * Sends the item to the editor as an intent extra and keeps the caller's callbacks in a static
 * field, which the editor reads when it saves.
 */
package com.dalnotra.uilla.imagepicker

import android.app.Activity
import android.content.Intent
import app.notebook.common.data.NotebookItem
import app.notebook.common.data.PageCallbacks

object Navigation {
    /** The list that opened the editor last; the editor tells it when an item is saved. */
    var callbacks: PageCallbacks? = null

    fun openEditor(activity: Activity, item: NotebookItem, callbacks: PageCallbacks) {
        this.callbacks = callbacks
        activity.startActivity(Intent(activity, NotebookEditorActivity::class.java).putExtra("item", item))
    }
}
