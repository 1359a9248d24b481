/*
 * Builds the home screen's tile grid and gives every tile a debounced click handler from
 * ClickHelper that starts another activity. setupViews runs from initView and fetches each view
 * with view?.findViewById(...)!!, so the fragment's layout must already be inflated. Category
 * tiles store a number in selectedType and pass it to openCategory, which goes through
 * openCategoryWithFlags to startCategoryActivity. There it becomes the "type" extra for
 * FunctionalDisplayActivity. The other tiles open their own activities, and some of those launches
 * carry a fixed extra.
 */
package com.dalnotra.uilla.accottt

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.bindings.checkLogin
import app.location.util.ClickHelper
import app.location.util.StatusBarHelper
import com.qs.camera.shaoguang.R
import com.dalnotra.uilla.ocr.ComicCameraActivity
import com.dalnotra.uilla.hhsnna.display.FunctionalDisplayActivity
import com.app.ui.feedback.FeedbackActivity
import com.app.ui.feedback.SettingsActivity
import com.dalnotra.uilla.sdacara.HomeCameraActivity
import com.dalnotra.uilla.sssf.BaseFragment
import com.dalnotra.uilla.camera.CameraTranslateActivity
import com.umeng.analytics.MobclickAgent

class HomeFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        setupViews()
    }

    override fun initData() {}

    override fun onDestroy() {

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setupViews() {

        // This activity reference is used only for the status bar padding. The click handlers call
        // requireActivity() again when they run, and that call throws IllegalStateException if the
        // fragment is no longer attached.
        val activity = requireActivity()


        // The !! throws NullPointerException if the fragment has no view yet or if the layout
        // lacks this id. The same holds for every lookup below.
        val titleBarView = view?.findViewById<RelativeLayout>(R.id.ry_title)!!
        StatusBarHelper.setTopPadding(activity, titleBarView)


        // The account image opens the settings screen.
        val homeAccountView = view?.findViewById<ImageView>(R.id.home_camera_image_mine)!!

        // The settings and report tiles open directly. Every tile after them goes through
        // checkLogin first.
        ClickHelper.bindDebouncedClick(
            homeAccountView,
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    // This is the only tile that records a Umeng analytics event, under the key
                    // "setting", before it starts its activity.
                    MobclickAgent.onEvent(requireActivity(), "setting")
                    startActivity(Intent(requireActivity(), SettingsActivity::class.java))
                }
            })




        val lyReport = view?.findViewById<LinearLayout>(R.id.ly_report)!!

        ClickHelper.bindDebouncedClick(lyReport, object : ClickHelper.ClickCallback {
            override fun onClick() {
                // The fixed string goes in under the "titleName" key, so FeedbackActivity is
                // opened with that text for this entry point.
                startActivity(
                    Intent(
                        requireActivity(),
                        FeedbackActivity::class.java
                    ).putExtra("titleName", "投诉举报")
                )
            }
        })


        val rlHomeTplshf = view?.findViewById<RelativeLayout>(R.id.rl_home_tplshf)!!

        ClickHelper.bindDebouncedClick(rlHomeTplshf, object : ClickHelper.ClickCallback {
            override fun onClick() {
                // The launch sits inside the block passed to checkLogin, so checkLogin decides
                // whether the block runs and when.
                requireActivity().checkLogin {
                    // The field is written before the call, so it keeps the last category that was
                    // picked. For example, a tap here sets selectedType to 11, and
                    // FunctionalDisplayActivity gets 11 as its "type" extra.
                    selectedType = 11
                    openCategory(selectedType)
                }
            }
        })


        val takePhotoView = view?.findViewById<TextView>(R.id.tv_take_photo)!!

        ClickHelper.bindDebouncedClick(takePhotoView, object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().checkLogin {
                    // This opens the camera screen directly instead of going through the category
                    // path.
                    startActivity(Intent(requireActivity(), HomeCameraActivity::class.java))
                }
            }
        })


        val rlHomeZnbm = view?.findViewById<RelativeLayout>(R.id.rl_home_znbm)!!

        ClickHelper.bindDebouncedClick(rlHomeZnbm, object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().checkLogin {
                    // Category 3 follows the same path as the tile above: selectedType, then
                    // openCategory, then the "type" extra.
                    selectedType = 3
                    openCategory(selectedType)
                }
            }
        })



        val homeBtnFgzh = view?.findViewById<RelativeLayout>(R.id.home_btn_fgzh)!!

        ClickHelper.bindDebouncedClick(homeBtnFgzh, object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().checkLogin {
                    selectedType = 23
                    openCategory(selectedType)
                }
            }
        })



        val rlHomeTpfy = view?.findViewById<RelativeLayout>(R.id.rl_home_tpfy)!!

        ClickHelper.bindDebouncedClick(rlHomeTpfy, object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().checkLogin {
                    // This tile starts CameraTranslateActivity without any extras.
                    startActivity(Intent(requireActivity(), CameraTranslateActivity::class.java))
                }
            }
        })


        val rlHomeRxmh = view?.findViewById<RelativeLayout>(R.id.rl_home_rxmh)!!

        ClickHelper.bindDebouncedClick(rlHomeRxmh, object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().checkLogin {
                    // The value 1 is also the initial value of selectedType, so the field reads
                    // the same before this tile is ever tapped.
                    selectedType = 1
                    openCategory(selectedType)
                }
            }
        })


        val rlHomeFxgl = view?.findViewById<RelativeLayout>(R.id.rl_home_fxgl)!!

        ClickHelper.bindDebouncedClick(rlHomeFxgl, object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().checkLogin {
                    selectedType = 8
                    openCategory(selectedType)
                }
            }
        })


        val homeTpld = view?.findViewById<RelativeLayout>(R.id.home_tpld)!!

        ClickHelper.bindDebouncedClick(homeTpld, object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().checkLogin {
                    selectedType = 10
                    openCategory(selectedType)
                }
            }
        })


        val rlHomeWztq = view?.findViewById<RelativeLayout>(R.id.rl_home_wztq)!!

        ClickHelper.bindDebouncedClick(rlHomeWztq, object : ClickHelper.ClickCallback {
            override fun onClick() {
                requireActivity().checkLogin {
                    // This tile uses requireContext() instead of requireActivity() to build the
                    // intent, and it passes contentType 2 to ComicCameraActivity.
                    val intent = Intent(requireContext(), ComicCameraActivity::class.java)
                        .putExtra("contentType", 2)
                    startActivity(intent)
                }
            }
        })

    }

    // Category passed as the "type" extra to FunctionalDisplayActivity
    private var selectedType: Int = 1


    /**
     * Wraps categoryType in an Intent under the "type" key and starts FunctionalDisplayActivity,
     * so callers never build that intent themselves.
     */
    fun startCategoryActivity(categoryType: Int) {
        startActivity(
            Intent(requireActivity(), FunctionalDisplayActivity::class.java)
                .putExtra("type", categoryType)


        )
    }

    /**
     * Delegates with isFlagged set to false and lets extra default to 0.
     */
    fun openCategory(categoryType: Int) {
        openCategoryWithFlags(categoryType, false)
    }

    /**
     * Starts the category screen by passing categoryType to startCategoryActivity.
     */
    fun openCategoryWithFlags(categoryType: Int, isFlagged: Boolean, extra: Int = 0) {
        startCategoryActivity(categoryType)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
