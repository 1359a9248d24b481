/*
 * Plays a keyboard-tap haptic on a view and ignores whether the view performed it.
 */
package app.bindings.feedback

import android.view.HapticFeedbackConstants
import android.view.View

object HapticFeedback {
    /** A haptic tap on [view], for a state it has just changed. */
    fun showFeedback(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
    }
}
