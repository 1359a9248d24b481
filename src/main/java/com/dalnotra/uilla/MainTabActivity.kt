/*
 * Hosts a four-tab bottom bar whose tabs swap fragments in the R.id.content container. initView
 * styles the status bar, puts a HomeFragment in place through showDefaultFragment and wires each
 * tab row to its click handler. Each tab handler works in one FragmentTransaction, in this order:
 * hide every fragment created so far, reset all tab visuals, show its own fragment (or create and
 * add it on first use), mark its tab selected, then commit. The isSelected flag on the tab rows is
 * the shared record of which tab is current. Exiting with back takes two presses.
 */
package com.dalnotra.uilla

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.qs.camera.shaoguang.R
import com.dalnotra.uilla.accottt.HomeFragment
import com.dalnotra.uilla.airquality.AirQualityFragment
import com.dalnotra.uilla.image.TwoTabFragment
import com.dalnotra.uilla.imagepicker.NotebookFragment
import com.dalnotra.uilla.sssf.BaseActivity
import com.umeng.analytics.MobclickAgent

import com.gyf.immersionbar.ImmersionBar

class MainTabActivity : BaseActivity() {
    /**
     * Time of the last back press that showed the toast; starting at 0 means the first press
     * always falls outside the two-second window.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Tab fragments are created lazily and kept, so switching tabs hides and shows them instead of
     * rebuilding them; null means that tab has not been opened yet.
     */
    private var oneFragment: HomeFragment? = null
    private var twoFragment: TwoTabFragment? = null
    private var threeFragment: AirQualityFragment? = null
    private var fourFragment: NotebookFragment? = null

    /**
     * Cleared in onDestroy so that no queued message outlives the activity.
     */
    private val handler = Handler()

    override fun getLayoutId() = R.layout.activity_main_tab

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView(savedInstanceState: Bundle?) {

        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            statusBarColor(R.color.colorPrimary)
            init()
        }
        val startTime = System.currentTimeMillis()
        // HomeFragment must exist before showDefaultFragment runs, because that method adds it
        // with a non-null assertion.
        if (oneFragment == null)
            oneFragment = HomeFragment()
        showDefaultFragment()
        findViewById<LinearLayout>(R.id.ll_one)
            .setOnClickListener(this::onOneTabClick)
        findViewById<LinearLayout>(R.id.ll_two)
            .setOnClickListener(this::onTwoTabClick)
        findViewById<LinearLayout>(R.id.ll_three)
            .setOnClickListener(this::onThreeTabClick)
        findViewById<LinearLayout>(R.id.ll_four)
            .setOnClickListener(this::onFourTabClick)
    }

    fun showDefaultFragment() {
        val fragments = supportFragmentManager.fragments
        // Fragments the manager already holds, such as those restored after recreation, are
        // removed one transaction each, so the container holds only the new home fragment; the
        // nullable fields start empty after recreation and would not track those restored
        // instances.
        if (fragments.size > 0) {
            fragments.forEach { fragment ->
                supportFragmentManager.beginTransaction().remove(fragment).commit();
            }
        }
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            init()
        }
        // Added rather than replaced, so the tab handlers can later hide and show it alongside the
        // others.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.content, oneFragment!!)
            commit()
        }
        // Marks tab one as current here because every click handler checks isSelected to decide
        // whether to act.
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.ic_home_selected)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    fun onOneTabClick(view: View) {
        if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
            // 当前已经是home界面，不进行操作
            return
        }
        // View updates inside this block take effect at once, while the fragment hide, show or add
        // is applied only when the committed transaction runs.
        supportFragmentManager.beginTransaction().apply {
            hideFragments(this)
            resetTabs()
            // Reports a "home" analytics event through the Umeng SDK on each switch to this tab.
            MobclickAgent.onEvent(this@MainTabActivity, "home")
            ImmersionBar.with(this@MainTabActivity).apply {
                statusBarDarkFont(true)
                init()
            }
            // Shows the kept instance, or on first use creates it and adds it to the content
            // container.
            oneFragment?.let {
                show(it)
            } ?: run {
                oneFragment = HomeFragment()
                add(R.id.content, oneFragment!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.ic_home_selected)
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            commit()
        }
    }




    /**
     * Same sequence as onOneTabClick, applied to the second tab and without the analytics event.
     */
    fun onTwoTabClick(view: View) {
        if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
            return
        }
        supportFragmentManager.beginTransaction().apply {
            hideFragments(this)
            resetTabs()

            ImmersionBar.with(this@MainTabActivity).apply {
                statusBarDarkFont(true)
                init()
            }
            twoFragment?.let {
                show(it)
            } ?: run {
                twoFragment = TwoTabFragment()
                add(R.id.content, twoFragment!!)
            }
            findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.ic_image_selected)
            findViewById<LinearLayout>(R.id.ll_two).isSelected = true
            commit()
        }
    }

    /**
     * Same sequence again for the third tab, lazily creating AirQualityFragment.
     */
    fun onThreeTabClick(view: View) {
        if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
            // 当前已经是3界面，不进行操作
            return
        }
        supportFragmentManager.beginTransaction().apply {
            hideFragments(this)
            resetTabs()
            ImmersionBar.with(this@MainTabActivity).apply {
                statusBarDarkFont(true)
                init()
            }
            threeFragment?.let {
                show(it)
            } ?: run {
                threeFragment = AirQualityFragment()
                add(R.id.content, threeFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.ic_wifi_selected)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            commit()
        }

    }

    fun onFourTabClick(view: View) {
        if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
            // 当前已经是4界面，不进行操作
            return
        }
        supportFragmentManager.beginTransaction().apply {
            hideFragments(this)
            resetTabs()
            ImmersionBar.with(this@MainTabActivity).apply {
                statusBarDarkFont(true)
                init()
            }
            // Creates NotebookFragment only the first time the fourth tab is chosen; later visits
            // reuse it.
            fourFragment?.let {
                show(it)
            } ?: run {
                fourFragment = NotebookFragment()
                add(R.id.content, fourFragment!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_four).setImageResource(R.drawable.ic_text_selected)
            findViewById<LinearLayout>(R.id.ll_four).isSelected = true
            commit()
        }
    }



    /**
     * Clears every tab's selected flag, text colour and icon, and sets the bottom bar background;
     * callers restyle only the chosen tab afterwards, so this must run before that step.
     */
    fun resetTabs() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false

        findViewById<LinearLayout>(R.id.ll_bot).setBackgroundColor(resources.getColor(R.color.div_line))

        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.img_bg))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.img_bg))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.img_bg))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.img_bg))

        findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.ic_home_unselected)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.ic_image_unselected)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.ic_wifi_unselected)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.drawable.ic_text_unselected)
    }

    /**
     * Hides every fragment created so far, including the one about to be shown; the caller's later
     * show call in the same transaction reverses that for the chosen tab.
     */
    fun hideFragments(transaction: FragmentTransaction) {
        oneFragment?.let { transaction.hide(it) }
        twoFragment?.let { transaction.hide(it) }
        threeFragment?.let { transaction.hide(it) }
        fourFragment?.let { transaction.hide(it) }
    }

    override fun initData() {
    }

    /**
     * Exit needs two presses within 2000 ms. With presses at 10000 and 11500 ms the gap is 1500,
     * so the activity finishes. A second press at 12500 ms gives a gap of 2500, so the toast shows
     * again and the window restarts.
     */
    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTimeMillis
        } else {
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 移除所有在handler队列中的Runnable任务
        handler.removeCallbacksAndMessages(null)
    }



}
