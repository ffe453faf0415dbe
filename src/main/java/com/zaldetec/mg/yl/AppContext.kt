/*
 * Process-wide holder for the application context and channel name, filled in by MyApp.onCreate.
 */
package com.zaldetec.mg.yl

import android.content.Context

object AppContext {
    lateinit var context: Context
    var channel: String = ""

}
