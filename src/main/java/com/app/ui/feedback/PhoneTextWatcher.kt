/*
 * Implements TextWatcher with three empty callbacks, so the contact field it is attached to in
 * FeedbackActivity keeps its text unchanged.
 */
package com.app.ui.feedback

import android.text.Editable
import android.text.TextWatcher

internal class PhoneTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
    }
}
