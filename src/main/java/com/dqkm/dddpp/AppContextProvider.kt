/*
 * Keeps context.applicationContext, so passing an Activity does not keep that Activity alive.
 * Calling getContext before init throws.
 */
package com.dqkm.dddpp

import android.content.Context

/** The application context for code that has none at hand; the Application sets it. */
object AppContextProvider {
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun getContext(): Context = context
}
