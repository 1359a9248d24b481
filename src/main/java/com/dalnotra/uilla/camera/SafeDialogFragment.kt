/*
 * Turns the layout, title, animation and width choices that subclasses supply into a shown dialog,
 * and shows and dismisses it without state-loss exceptions. onCreateView removes the title, stores
 * displayMetrics and inflates the layout. onViewCreated calls onContentViewCreated, then keeps the
 * root view and starts the enter animation. onStart makes the window background transparent and
 * sets its width from getWidthRatio. showSafely and dismiss both run under lock and update the
 * stateSaveFailed flag that decides whether showSafely adds the fragment. On state save,
 * forceNoteStateNotSaved reads the host activity's mFragments field by reflection and calls its
 * noteStateNotSaved method.
 */
package com.dalnotra.uilla.camera

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.lang.reflect.Field
import java.lang.reflect.Method

abstract class SafeDialogFragment : DialogFragment() {
    var stateSaveFailed = false
    var dialogWidth: Int = 0
    /**
     * This is a fraction of the screen width; onStart copies getWidthRatio() here each time it
     * runs.
     */
    @JvmField var widthRatio = 1f
    /**
     * fragmentList and noteStateNotSavedMethod are filled by the first successful reflection in
     * forceNoteStateNotSaved and reused afterwards.
     */
    var fragmentList: Any? = null
    var displayMetrics: DisplayMetrics? = null
    var noteStateNotSavedMethod: Method? = null
    lateinit var mRootView: View
    val lock = Any()
    /**
     * These are the simple class names at which forceNoteStateNotSaved stops climbing the
     * activity's superclasses.
     */
    val parentClassNames = arrayOf("Activity", "FragmentActivity")
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Dismissal never throws a state-loss error. A failure only sets stateSaveFailed, and success
     * clears it so showSafely can run again; so does any other end of the dialog (onDismiss).
     */
    override fun dismiss() {
        synchronized(lock) {
            try {
                super.dismissAllowingStateLoss()
                stateSaveFailed = false
            } catch (e: Exception) {
                stateSaveFailed = true
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        stateSaveFailed = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature must be requested before content is added. onStart reads
        // displayMetrics whenever getWidthRatio() is non-zero.
        if (shouldRemoveTitle() && dialog != null) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        displayMetrics = activity!!.resources.displayMetrics
        if (getLayoutId() == 0) {
            throw RuntimeException("需要设置布局文件")
        }
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        forceNoteStateNotSaved()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            // This sets a fully transparent window background.
            this.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
            widthRatio = getWidthRatio()
            // Example: widthPixels 1080 and ratio 0.8 give 864 px, while ratio 0 leaves the width
            // to the content.
            dialogWidth = if (widthRatio == 0f) {
                WindowManager.LayoutParams.WRAP_CONTENT
            } else {
                (displayMetrics!!.widthPixels * widthRatio).toInt()
            }
            this.attributes = this.attributes.apply { width = dialogWidth }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The hook runs before mRootView is assigned, so subclasses must use contentView there;
        // reading the lateinit mRootView during the first call throws.
        onContentViewCreated(view, savedInstanceState)
        mRootView = view
        if (getEnterAnimation() != 0) {
            mRootView.startAnimation(AnimationUtils.loadAnimation(activity, getEnterAnimation()))
        }
    }

    fun showSafely(manager: FragmentManager) {
        setCancelable(isCancelable())
        synchronized(lock) {
            // The fragment is removed before being added again, so it is never attached twice.
            // After a successful add the flag stays true, and later calls stop after this removal
            // until the dialog ends (dismiss() or onDismiss) and resets it.
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (stateSaveFailed) {
                return
            }
            try {
                // commitAllowingStateLoss does not run the removal at once, so the fragment can
                // still be added here. dismiss then removes it, and the second isAdded check
                // decides whether to add it.
                if (isAdded) {
                    this.dismiss()
                }
                if (!isAdded) {
                    val ft = manager.beginTransaction()
                    ft.add(this, "QIIITA")
                    ft.commitAllowingStateLoss()
                    stateSaveFailed = true
                }
            } catch (e: Exception) {
                // A failed add leaves the flag false, so the next showSafely call tries again.
                stateSaveFailed = false
            }
        }
    }

    /**
     * This looks only at fields declared by c itself, not inherited ones. A missing name throws
     * NoSuchFieldException, which forceNoteStateNotSaved swallows.
     */
    @Throws(NoSuchFieldException::class)
    open fun findField(c: Class<*>, fieldName: String): Field? {
        try {
            return c.getDeclaredField(fieldName).apply { this.isAccessible = true }
        } finally {
            c.superclass
        }
    }

    /**
     * getDeclaredMethod sees only the methods one class declares, so this climbs from the object's
     * class toward Any. It returns the first match, or null if none is found.
     */
    open fun findMethod(`object`: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var cls: Class<*>? = `object`.javaClass
        while (cls != Any::class.java) {
            try {
                return cls!!.getDeclaredMethod(methodName, *parameterTypes)
            } catch (e: Exception) {
                cls = cls!!.superclass
            }
        }
        return null
    }

    fun showWithBackStack(fragmentManager: FragmentManager) {
        val transaction = fragmentManager.beginTransaction()
        val prevFragment = fragmentManager.findFragmentByTag(tag)
        if (prevFragment != null) {
            transaction.remove(prevFragment)
        }
        transaction.addToBackStack(null)
        showSafely(fragmentManager)
    }

    open fun forceNoteStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return
        }
        try {
            // After the first successful lookup, later saves call the cached method directly.
            if (this.noteStateNotSavedMethod != null && this.fragmentList != null) {
                this.noteStateNotSavedMethod!!.invoke(this.fragmentList)
                return
            }
            // The do-while starts at the direct superclass, so the activity's own class is never
            // compared with parentClassNames.
            var cls: Class<*> = activity!!.javaClass
            do {
                cls = cls.superclass!!
            } while (!(parentClassNames[0] == cls.simpleName || parentClassNames[1] == cls.simpleName))
            val fragmentsField = findField(cls, "mFragments")
            if (fragmentsField != null) {
                fragmentList = fragmentsField.get(activity)
                noteStateNotSavedMethod = fragmentList?.run { findMethod(fragmentList!!, "noteStateNotSaved") }
                noteStateNotSavedMethod?.invoke(fragmentList)
            }
        } catch (e: Exception) {
            // 反射失败时忽略
        }
    }

    abstract fun shouldRemoveTitle(): Boolean

    /**
     * A value of 0 skips the enter animation in onViewCreated.
     */
    abstract fun getEnterAnimation(): Int

    /**
     * Returning 0 makes onCreateView throw.
     */
    abstract fun getLayoutId(): Int

    abstract fun onContentViewCreated(contentView: View, savedInstanceState: Bundle?)

    /**
     * A value of 0 gives a wrap-content width; any other value is multiplied by the screen width
     * in pixels.
     */
    abstract fun getWidthRatio(): Float

    /**
     * onDestroyView calls this; subclasses override it to empty their own caches instead of
     * viewCache.
     */
    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
