/*
 * Tracks open activities through the lifecycle callbacks, adding each created activity and
 * removing each destroyed one, so the list holds only what is still alive. clearAndRestart
 * finishes every tracked activity and launches the package's launcher entry in a new, cleared
 * task. Only activities created after the callbacks were registered are seen.
 */
package app.base.manager.common

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.dqkm.dddpp.AppContextProvider

/** Keeps the open activities (the Application registers it) to close them all and start again. */
class Navigator private constructor() : Application.ActivityLifecycleCallbacks {
    private val activities = ArrayList<Activity>()

    /** Finishes every activity and starts the launcher again. */
    fun clearAndRestart() {
        val context = AppContextProvider.getContext()
        // A copy is iterated so that removals made by onActivityDestroyed cannot change the list
        // during the loop.
        activities.toList().forEach { it.finish() }
        // With no launch intent for the package, the activities still finish but nothing new is
        // started.
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val navigator by lazy { Navigator() }
        fun getInstance(): Navigator = navigator
    }
}
