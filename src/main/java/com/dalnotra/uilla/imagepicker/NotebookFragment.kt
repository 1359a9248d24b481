/*
 * Lists the stored notebook entries in a RecyclerView and offers an edit mode for selecting
 * several entries and deleting them. reloadNotebooks fetches a fresh list from DataCenter, leaves
 * edit mode and hands the list to NotebookAdapter. It runs on initData, on every resume, after a
 * delete and when the status "add" arrives. The edit and checked state lives in the isEditMode and
 * isChecked flags of each NotebookItem, and updateSelectionUi recounts selectedCount from those
 * flags. initView must run before the click handlers and reload helpers, because they dereference
 * adapter with !!.
 */
package com.dalnotra.uilla.imagepicker

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.location.util.ClickHelper
import app.location.util.StatusBarHelper
import app.location.util.ToastUtil
import app.notebook.common.data.DataCenter
import app.notebook.common.data.DeleteDialog
import app.notebook.common.data.NotebookItem
import app.notebook.common.data.PageCallbacks
import com.dalnotra.uilla.sssf.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.qs.camera.shaoguang.R

class NotebookFragment : BaseFragment(), PageCallbacks {
    private var adapter: NotebookAdapter? = null
    private var selectedCount: Int = 0
    private var notebooks: MutableList<NotebookItem> = mutableListOf()
    /**
     * Read once when the fragment is constructed and reused as the ids of every new entry created
     * from the add button.
     */
    private val ids: IntArray = DataCenter.ids()
    private var dialog: DeleteDialog? = null

    override fun getLayoutId(): Int = R.layout.fragment_notebook

    override fun initView() {
        val host = requireActivity()
        StatusBarHelper.setTopPadding(host, requireView().findViewById(R.id.rl_notebook_top))
        StatusBarHelper.setup(host)

        ClickHelper.bindDebouncedClick(requireView().findViewById(R.id.iv_notebook_add), object : ClickHelper.ClickCallback {
            override fun onClick() {
                // Only the ids are given; every other field keeps its default
                val seed = NotebookItem(ids = ids)
                // Passes this fragment as the PageCallbacks, so onStatusChanged can reload the
                // list when the editor reports "add".
                Navigation.openEditor(requireActivity(), seed, this@NotebookFragment)
            }
        })

        requireView().findViewById<TextView>(R.id.iv_notebook_edit).setOnClickListener { onEditClick(it) }

        ClickHelper.bindDebouncedClick(requireView().findViewById(R.id.tv_delete), object : ClickHelper.ClickCallback {
            override fun onClick() {
                // selectedCount is set only by updateSelectionUi and reset by exitEditMode, so it
                // reflects the last toggle or select-all.
                if (selectedCount == 0) {
                    ToastUtil.show("请选择要删除的照相")
                    return
                }
                // The dialog is created on the first delete and reused after that; its listener is
                // set again on each click.
                if (dialog == null) {
                    dialog = DeleteDialog(requireActivity())
                }
                dialog!!.setOnDeleteListener(object : DeleteDialog.OnDeleteListener {
                    override fun delete() {
                        // Removes every checked item from DataCenter and then refetches the list,
                        // rather than editing the adapter's data in place.
                        val data = adapter!!.data
                        for (index in data.indices) {
                            val item = data[index]
                            if (item.isChecked) {
                                DataCenter.remove(item)
                            }
                        }
                        reloadNotebooks()
                    }
                })
                dialog!!.show()
            }
        })

        adapter = NotebookAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook).adapter = adapter
        adapter?.addChildClickViewIds(R.id.iv_itemcheck)

        adapter?.setOnItemClickListener { a, v, p -> openItem(a, v, p) }
        adapter?.setOnItemChildClickListener { a, v, p -> toggleItemChecked(a, v, p) }

        requireView().findViewById<ImageView>(R.id.iv_all_selector).setOnClickListener { onSelectAllClick(it) }
    }

    override fun initData() {
        reloadNotebooks()
    }

    override fun onResume() {
        super.onResume()
        reloadNotebooks()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun openItem(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Indexes notebooks by the adapter position, which relies on both lists coming from the
        // same reload and keeping the same order.
        Navigation.openEditor(requireActivity(), notebooks[position], this)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun toggleItemChecked(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.iv_itemcheck) {
            val data = this.adapter!!.data
            // Flips only the tapped row. The recount that follows updates the counter and the
            // select-all icon.
            data[position].isChecked = !data[position].isChecked
            this.adapter?.notifyDataSetChanged()
            updateSelectionUi()
        }
    }

    private fun onEditClick(view: View) {
        // A GONE panel means the fragment is not in edit mode, so this button switches between
        // entering and leaving that mode.
        if (requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility == View.GONE) {
            requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.iv_notebook_edit).text = "取消"
            val data = adapter!!.data
            for (index in data.indices) {
                // Sets the flag on every item so the adapter can draw each row in its edit state.
                data[index].isEditMode = true
                adapter?.notifyDataSetChanged()
            }
        } else {
            exitEditMode()
        }
    }

    private fun onSelectAllClick(view: View) {
        val data = adapter!!.data
        // On an empty list the loop body never runs, so the selection UI stays as it was.
        for (item in data) {
            item.isChecked = true
            adapter?.notifyDataSetChanged()
            updateSelectionUi()
        }
    }

    fun exitEditMode() {
        requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.iv_notebook_edit).text = "编辑"
        // Clears both flags on every item so that leftover checks cannot carry into the next edit
        // session.
        val data = adapter!!.data
        for (item in data) {
            item.isEditMode = false
            item.isChecked = false
            adapter?.notifyDataSetChanged()
        }
        selectedCount = 0
        requireView().findViewById<ImageView>(R.id.iv_all_selector).setImageResource(R.mipmap.no_select)
        requireView().findViewById<TextView>(R.id.tv_selector_number).text = "已选0个"
    }

    fun updateSelectionUi() {
        selectedCount = 0
        val data = adapter!!.data
        for (item in data) {
            if (item.isChecked) {
                selectedCount++
            }
        }
        val all = requireView().findViewById<ImageView>(R.id.iv_all_selector)
        // For example, with 3 items and 2 checked the count is 2, so the icon is no_select. On an
        // empty list, 0 equals 0 and the select-all icon is shown.
        if (selectedCount == data.size) {
            all.setImageResource(R.mipmap.iv_select_all)
        } else {
            all.setImageResource(R.mipmap.no_select)
        }
        requireView().findViewById<TextView>(R.id.tv_selector_number).text = "已选$selectedCount" + "个"
    }

    fun reloadNotebooks() {
        // Leaving edit mode first clears the flags and the counter before the old data is
        // replaced.
        exitEditMode()
        notebooks = DataCenter.notebooks().toMutableList()
        adapter?.setNewData(notebooks)
        // The empty view is set only when the fetched list has no entries.
        if (notebooks.isEmpty()) {
            adapter?.setEmptyView(R.layout.view_notebook_empty)
        }
    }

    override fun onStatusChanged(status: String) {
        // Any status other than "add" is ignored.
        if (status == "add") {
            exitEditMode()
            reloadNotebooks()
        }
    }
}
