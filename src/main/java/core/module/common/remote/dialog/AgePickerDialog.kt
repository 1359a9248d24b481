/*
 * The NumberPicker starts at 5. Each button dismisses the dialog first and then calls back: cancel
 * with no value, confirm with the picker's current value.
 */
package core.module.common.remote.dialog

import android.app.Dialog
import android.content.Context
import android.widget.NumberPicker
import android.widget.TextView
import com.qs.camera.shaoguang.R

/** The age picker: 1 to 100 years. */
class AgePickerDialog(context: Context) : Dialog(context) {
    interface Callback {
        fun onSelect(years: Int)

        fun cancel()
    }

    /**
     * Optional; when none is set, the buttons only dismiss.
     */
    private var callback: Callback? = null

    init {
        setContentView(R.layout.dialog_age_picker)
        // The bounds are set before value, because NumberPicker clamps value to its current
        // bounds.
        val picker = findViewById<NumberPicker>(R.id.np_age).apply { minValue = 1; maxValue = 100; value = 5 }
        findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dismiss(); callback?.cancel() }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener { dismiss(); callback?.onSelect(picker.value) }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /** 0: the first choice; else a change of the age chosen. */
    fun setMode(mode: Int) {
        findViewById<TextView>(R.id.tv_dialog_title).text = if (mode == 0) "选择年龄" else "修改年龄"
    }
}
