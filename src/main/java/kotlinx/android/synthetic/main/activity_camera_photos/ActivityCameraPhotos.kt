// The views of layout activity_camera_photos, as the Kotlin Android Extensions plugin (gone) gave them.
package kotlinx.android.synthetic.main.activity_camera_photos

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dalnotra.uilla.ocr.CropOverlayView
import com.dalnotra.uilla.ocr.PhotoCropView
import com.qs.camera.shaoguang.R

/**
 * Every property here is an extension on any Activity and calls findViewById on each read, so
 * nothing is cached. Keep the result in a local when it is used often.
 */
val Activity.complte_dui: View get() = findViewById(R.id.complte_dui)
val Activity.complte_next: View get() = findViewById(R.id.complte_next)
/**
 * The declared type is the cast target, so if the view with this id is not a PhotoCropView,
 * reading it throws ClassCastException.
 */
val Activity.crop_view: PhotoCropView get() = findViewById(R.id.crop_view)
val Activity.fl_crop: View get() = findViewById(R.id.fl_crop)
val Activity.fy_imags: View get() = findViewById(R.id.fy_imags)
val Activity.imgs_viewpager: ViewPager2 get() = findViewById(R.id.imgs_viewpager)
/**
 * In an Activity whose layout lacks this id, findViewById returns null, and the non-null type
 * makes the read throw NullPointerException.
 */
val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.iv_back_photo: ImageView get() = findViewById(R.id.iv_back_photo)
val Activity.iv_corp_colse: View get() = findViewById(R.id.iv_corp_colse)
val Activity.iv_corp_complate: View get() = findViewById(R.id.iv_corp_complate)
val Activity.iv_delete: View get() = findViewById(R.id.iv_delete)
val Activity.iv_left_colse: View get() = findViewById(R.id.iv_left_colse)
val Activity.iv_left_complate: View get() = findViewById(R.id.iv_left_complate)
val Activity.iv_next_photo: ImageView get() = findViewById(R.id.iv_next_photo)
/**
 * iv_one and iv_two are typed ImageView, so callers can set pictures on them without casting.
 */
val Activity.iv_one: ImageView get() = findViewById(R.id.iv_one)
val Activity.iv_two: ImageView get() = findViewById(R.id.iv_two)
val Activity.ly_buttom: View get() = findViewById(R.id.ly_buttom)
val Activity.ly_complte: View get() = findViewById(R.id.ly_complte)
val Activity.ly_selector_index: View get() = findViewById(R.id.ly_selector_index)
val Activity.nv_img_two: View get() = findViewById(R.id.nv_img_two)
/**
 * Typed as the overlay class itself, so its own methods can be called without a cast.
 */
val Activity.overlay_view: CropOverlayView get() = findViewById(R.id.overlay_view)
val Activity.rl_top: View get() = findViewById(R.id.rl_top)
val Activity.ry_corp: View get() = findViewById(R.id.ry_corp)
val Activity.ry_to_left: View get() = findViewById(R.id.ry_to_left)
val Activity.tv_agin_shoot: View get() = findViewById(R.id.tv_agin_shoot)
val Activity.tv_copy: View get() = findViewById(R.id.tv_copy)
val Activity.tv_corp_photo: TextView get() = findViewById(R.id.tv_corp_photo)
val Activity.tv_export: View get() = findViewById(R.id.tv_export)
val Activity.tv_immediate_verification: TextView get() = findViewById(R.id.tv_immediate_verification)
/**
 * TextView-typed entries allow setText directly. Entries typed View offer only View members, such
 * as click listeners and visibility, unless cast.
 */
val Activity.tv_photo_number: TextView get() = findViewById(R.id.tv_photo_number)
val Activity.tv_qr_text: TextView get() = findViewById(R.id.tv_qr_text)
val Activity.tv_right: TextView get() = findViewById(R.id.tv_right)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_to_left: View get() = findViewById(R.id.tv_to_left)
val Activity.tv_to_left_one: View get() = findViewById(R.id.tv_to_left_one)
val Activity.tv_to_left_one_action: View get() = findViewById(R.id.tv_to_left_one_action)
/**
 * Each property name matches its R.id name. Renaming an id in the layout means renaming the
 * property and every caller.
 */
val Activity.tv_wate_matermark: View get() = findViewById(R.id.tv_wate_matermark)
