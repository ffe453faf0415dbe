package com.galneza.lq.ylj_flutter_ad_sdk.view.factory

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.evsarel.sdk.duotsdk.DUOTSDK
import com.galneza.lq.ylj_flutter_ad_sdk.YljFlutterAdSdkPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Makes the ad container platform view: its creation arguments name the slot ("appAdId") and the
 * "callbackId" its events are keyed by.
 */
class AdViewFactory(
    messenger: BinaryMessenger,
    private val events: () -> EventChannel.EventSink?
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * The events sink is read once, when the view is made. Missing or non-map creation params make
     * the cast throw.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return AdContainerView(context, args as Map<*, *>, events())
    }
}

/**
 * A container in which the slot (banner or info flow, as configured) is loaded and shown; every
 * lifecycle event goes to the event sink.
 */
class AdContainerView(
    context: Context,
    args: Map<*, *>,
    events: EventChannel.EventSink?
) : PlatformView {
    private val container = FrameLayout(context)

    init {
        // Both keys must hold strings; a missing or non-string value throws here and no view is
        // made.
        val appAdId = args["appAdId"] as String
        val callbackId = args["callbackId"] as String
        // activityRef may be empty, in which case the load gets a null activity.
        DUOTSDK.NormalDUOTAdLoader()
            .setADLifeCycle(YljFlutterAdSdkPlugin.createNormalAdLifeCallback(callbackId, events))
            .loadAndShowAd(YljFlutterAdSdkPlugin.activityRef?.get(), appAdId, container)
    }

    override fun getView(): View = container

    // The view is gone from the Flutter UI: the ad's views leave the container.
    override fun dispose() {
        container.removeAllViews()
    }
}
