/*
 * Edits a notebook item received as the "item" extra. The text field and the photo start from that
 * item. A tap on the photo opens the image picker under request code 9001, and a returned
 * "imageUri" replaces the item's photo. Save refuses while the photo is empty. Otherwise it copies
 * the text in, stores the item, notifies the callbacks kept in Navigation and closes.
 */
package com.dalnotra.uilla.imagepicker

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import app.location.util.StatusBarHelper
import app.location.util.ToastUtil
import app.notebook.common.data.DataCenter
import app.notebook.common.data.NotebookItem
import com.bumptech.glide.Glide
import com.dalnotra.uilla.sssf.BaseActivity
import com.qs.camera.shaoguang.R

/** The notebook editor: the item's photo, picked from the gallery, and its text. */
class NotebookEditorActivity : BaseActivity() {
    private lateinit var item: NotebookItem

    override fun getLayoutId(): Int = R.layout.activity_notebook_editor

    override fun initView(savedInstanceState: Bundle?) {
        // The cast throws if the activity starts without the extra; Navigation.openEditor always
        // supplies it.
        item = intent.getSerializableExtra("item") as NotebookItem
        StatusBarHelper.setTopPadding(this, findViewById(R.id.rl_top))
        StatusBarHelper.setup(this)
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<EditText>(R.id.et_text).setText(item.text)
        showPhoto()
        findViewById<ImageView>(R.id.iv_photo).setOnClickListener {
            startActivityForResult(Intent(this, ImagePickerActivity::class.java), 9001)
        }
        findViewById<android.view.View>(R.id.tv_save).setOnClickListener { save() }
    }

    override fun initData() {}

    private fun showPhoto() {
        if (item.photo.isNotEmpty()) Glide.with(this).load(item.photo).into(findViewById(R.id.iv_photo))
    }

    private fun save() {
        // Checked before the text is read, so a refused save leaves the item untouched.
        if (item.photo.isEmpty()) {
            ToastUtil.show("请选择照片")
            return
        }
        item.text = findViewById<EditText>(R.id.et_text).text.toString()
        DataCenter.save(item)
        Navigation.callbacks?.onStatusChanged("add")
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must be 9001. A result without imageUri leaves
        // the current photo in place.
        if (requestCode == 9001 && resultCode == 9001) {
            item.photo = data?.getStringExtra("imageUri") ?: return
            showPhoto()
        }
    }
}
