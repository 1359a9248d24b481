// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served here): requestEach asks the
// platform, through a headless fragment, for the permissions not granted yet and emits one
// Permission per name; requestEachCombined emits one Permission for them all.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean = false
)

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Asks at once when called, not on subscription as RxPermissions does, and emits the names
     * already granted before the asked ones instead of in the given order.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        val granted = Observable.fromIterable(permissions.filter { it !in missing }.map { Permission(it, true) })
        if (missing.isEmpty()) return granted
        val fragment = RequestFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        fragment.launch(missing.toTypedArray())
        return granted.concatWith(fragment.results.take(missing.size.toLong()))
    }

    /** Granted when every permission is; with a rationale when any denied one has it. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().toObservable().map { answers ->
            Permission(answers.joinToString(", ") { it.name }, answers.all { it.granted },
                answers.any { it.shouldShowRequestPermissionRationale })
        }

    class RequestFragment : Fragment() {
        val results: PublishSubject<Permission> = PublishSubject.create()
        private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { answers ->
            for ((name, ok) in answers) {
                results.onNext(Permission(name, ok, !ok && shouldShowRequestPermissionRationale(name)))
            }
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

        fun launch(permissions: Array<String>) = launcher.launch(permissions)
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
