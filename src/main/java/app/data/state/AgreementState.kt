/*
 * Saves the consent flag as a Boolean through SpHelper, replacing any earlier value.
 */
package app.data.state

import app.location.util.SpHelper

/** Whether the user agreed to the user and privacy terms ("agreement_checked"). */
object AgreementState {
    fun setChecked(checked: Boolean) = SpHelper.put("agreement_checked", checked)
}
