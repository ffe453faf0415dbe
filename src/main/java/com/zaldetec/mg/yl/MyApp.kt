/*
 * Sets AppContext's context before anything reads it, initializes Hawk storage, then caches the
 * channel read from the installed package.
 */
package com.zaldetec.mg.yl

import com.meituan.android.walle.WalleChannelReader
import com.orhanobut.hawk.Hawk
import io.flutter.app.FlutterApplication

open class MyApp : FlutterApplication() {

    override fun onCreate() {
        super.onCreate()
        AppContext.context = this
        Hawk.init(this).build()
        AppContext.channel = WalleChannelReader.getChannel(AppContext.context) ?: ""
    }
}
