/*
 * Bridges a Flutter app to the DUOTSDK ad library: Dart calls arrive on the "ylj_flutter_ad_sdk"
 * method channel, and ad events return as maps over the "ylj.ad.event" event channel. Engine
 * attach prepares the SDK and both channels. Activity attach supplies the activity and its content
 * frame that the ad calls need. Each show call builds a loader, wires a lifecycle callback from
 * the shared companion factory, and answers the method call at once, before any ad event. Every
 * event map carries the caller's "id" and the event "name", so Dart can route it to the request
 * that started it.
 */
package com.galneza.lq.ylj_flutter_ad_sdk

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.evsarel.sdk.duotsdk.DUOTSDK
import com.evsarel.sdk.duotsdk.ExParams
import com.galneza.lq.ylj_flutter_ad_sdk.view.factory.AdViewFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.lang.ref.SoftReference

/**
 * One instance is the method handler, the event stream handler and the activity listener. Methods
 * that use activity or contentView throw if they run before an activity is attached, because those
 * fields are lateinit.
 */
class YljFlutterAdSdkPlugin: FlutterPlugin, MethodCallHandler,
                             ActivityAware, EventChannel.StreamHandler {

    companion object {
        private const val CHANNEL_NAME : String = "ylj_flutter_ad_sdk"
        private const val EVENT_CHANNEL_NAME : String = "ylj.ad.event"
        private const val AD_VIEW_TYPE = "com.galneza.android.view.ad.container"
        /**
         * Replaced on every activity attach and readable from any code through the companion.
         * Being soft, it may be cleared, so get() can return null.
         */
        var activityRef: SoftReference<Activity>? = null
            private set

        //生命周期回调
        fun createNormalAdLifeCallback(
            callbackId: String,
            sink : EventChannel.EventSink?,
            filter : ((name : String, map : Map<String, Any>)->Unit)?=null
        ): DUOTSDK.ADLifeCycle {
            // Each event handler follows the same steps: reset the map, fill "id" and "name" (plus
            // error fields for failures), send it to the sink, then pass it to the optional
            // filter.
            return object : DUOTSDK.ADLifeCycle {
                /**
                 * One map per returned callback object, reused for every event it reports.
                 */
                val callbackMap = mutableMapOf<String, Any>()
                override fun onAdClicked() {
                    // Clearing first stops keys from an earlier event, such as errorCode from a
                    // failure, from riding along with this one.
                    callbackMap.clear()
                    callbackMap.put("id", callbackId)
                    callbackMap.put("name", "onAdClicked")
                    // The sink is the one passed in when the callback was built. If it was null
                    // then, events go only to the filter.
                    sink?.success(callbackMap)
                    filter?.invoke(
                        callbackMap["name"] as String,
                        callbackMap
                    );
                }

                override fun onAdClosed() {
                    callbackMap.clear()
                    callbackMap.put("id", callbackId)
                    callbackMap.put("name", "onAdClosed")
                    sink?.success(callbackMap)
                    filter?.invoke(
                        callbackMap["name"] as String,
                        callbackMap
                    );
                }

                /**
                 * Example: errorCode "E1" with a null errorMsg produces {"id": callbackId, "name":
                 * "onLoadFailed", "errorCode": "E1"}, with no errorMsg key.
                 */
                override fun onLoadFailed(errorCode: String?, errorMsg: String?) {
                    callbackMap.clear()
                    callbackMap.put("id", callbackId)
                    callbackMap.put("name", "onLoadFailed")
                    errorCode?.let { callbackMap.put("errorCode", errorCode) }
                    errorMsg?.let { callbackMap.put("errorMsg", errorMsg) }
                    sink?.success(callbackMap)
                    filter?.invoke(
                        callbackMap["name"] as String,
                        callbackMap
                    );
                }

                override fun onLoadSuccess() {
                    callbackMap.clear()
                    callbackMap.put("id", callbackId)
                    callbackMap.put("name", "onLoadSuccess")
                    sink?.success(callbackMap)
                    filter?.invoke(
                        callbackMap["name"] as String,
                        callbackMap
                    );
                }

                override fun onShowFailed(errorCode: String?, errorMsg: String?) {
                    callbackMap.clear()
                    callbackMap.put("id", callbackId)
                    callbackMap.put("name", "onShowFailed")
                    errorCode?.let { callbackMap.put("errorCode", errorCode) }
                    errorMsg?.let { callbackMap.put("errorMsg", errorMsg) }
                    sink?.success(callbackMap)
                    filter?.invoke(
                        callbackMap["name"] as String,
                        callbackMap
                    );
                }

                override fun onShowSuccess() {
                    callbackMap.clear()
                    callbackMap.put("id", callbackId)
                    callbackMap.put("name", "onShowSuccess")
                    sink?.success(callbackMap)
                    filter?.invoke(
                        callbackMap["name"] as String,
                        callbackMap
                    );
                }

                override fun startDown() {
                    callbackMap.clear()
                    callbackMap.put("id", callbackId)
                    callbackMap.put("name", "startDown")
                    sink?.success(callbackMap)
                    filter?.invoke(
                        callbackMap["name"] as String,
                        callbackMap
                    );
                }

            }
        }
    }

  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * Holds the last attached activity. The detach hooks leave it set until the next attach replaces
   * it.
   */
  private lateinit var activity: Activity
  private lateinit var context : Context
  /**
   * Null until Dart listens and again after it cancels. Ad calls made meanwhile deliver no
   * lifecycle events to Dart.
   */
  private var eventSink: EventChannel.EventSink? = null;
  private lateinit var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
  private lateinit var contentView : FrameLayout;


  /**
   * A config-change reattach also runs this method, so activityRef and contentView follow the
   * recreated activity.
   */
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
      this.activity=binding.activity;
      activityRef= SoftReference(this.activity);
      // The splash container is added to this frame, over the Flutter view.
      this.contentView=activity.findViewById<View>(android.R.id.content) as FrameLayout;

  }

  override fun onDetachedFromActivityForConfigChanges() {

  }

  /**
   * Rebinding through the normal attach path keeps activity, activityRef and contentView pointing
   * at the new activity.
   */
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
      onAttachedToActivity(binding)
  }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding;
        // The SDK gets the application context as soon as the engine attaches; "sdkAttach" repeats
        // this call with the same context.
        DUOTSDK.onAttachBaseContext(flutterPluginBinding.applicationContext);
        DUOTSDK.setProperty("isInFlutter", true);
        DUOTSDK.setDownCheck(true);

        // The stream handler is this plugin, so onListen and onCancel manage eventSink.
        EventChannel(
            flutterPluginBinding.binaryMessenger,
            EVENT_CHANNEL_NAME
        ).setStreamHandler(this);

        channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL_NAME)
        context = flutterPluginBinding.applicationContext

        channel.setMethodCallHandler(this)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // 保存 eventSink 便于之后的广播操作
        this.eventSink = events;
        // The platform view factory is registered here, not at engine attach, because it needs the
        // event sink; a relisten keeps the first factory, and each view takes the sink present
        // when it is created.
        flutterPluginBinding.platformViewRegistry
            .registerViewFactory(
                AD_VIEW_TYPE,
                AdViewFactory(
                    flutterPluginBinding.binaryMessenger
                ) { eventSink }
            )
    }

    /**
     * Dispatches on the method name. Each branch reads its arguments from a map and casts them
     * directly, so a missing key or a wrong type throws before result is answered.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else if ("sdkAttach" == call.method) {
            DUOTSDK.onAttachBaseContext(context);
            result.success("sdkAttach finish!!");
        } else if ("sdkInit" == call.method) {
            // Required keys: "cp_id", "app_id" and "channel" as strings, and "debug" as a boolean.
            val args = call.arguments<Map<String, Any>>();
            val cpId = args?.get("cp_id") as String;
            val appId = args?.get("app_id") as String;
            val channelId = args?.get("channel") as String;
            val debugEnable = args?.get("debug") as Boolean;
            // Debug mode is set before init, so it is in effect while the SDK initialises.
            DUOTSDK.setDebug(debugEnable);
            // Init uses the attached activity's Application, so this call needs an activity
            // attached first.
            DUOTSDK.init(
                activity.application,
                cpId,
                appId,
                channelId
            )
            result.success("sdkInit call finish!!");
        }else if("showSplashAd"==call.method){
            val args = call.arguments<Map<String, Any>>();
            val appAdId = args?.get("appAdId") as String;
            // The standard codec turns a Dart int that fits in 32 bits into an Integer, which this
            // cast requires.
            val timeout = args?.get("timeout") as Int;
            val callbackId = args?.get("callbackId") as String;
            val adContainer = FrameLayout(activity)
            // A full-size container is placed over the Flutter content for the SDK to draw the
            // splash into.
            contentView.addView(adContainer,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // The window callback is saved and removed while the splash is up. The filter puts it
            // back only on a closing, failing, timeout or skip event; if none arrives, it stays
            // null.
            val windowCallback=activity.window.callback;
            activity.window.callback=null;
            // Receives both lifecycle events and splash events. "onShowSuccess" raises the
            // container above its siblings; any closing or failing name removes the container and
            // restores the window callback.
            val filter = fun (name: String, map: Map<String, Any>) {
                when(name){
                    "onShowSuccess"->{
                        contentView.bringChildToFront(adContainer);
                        Unit
                    }
                    "onAdClosed","onLoadFailed","onShowFailed","onAdTimeOver","onAdSkip"->{
                        contentView.removeView(adContainer);
                        activity.window.callback=windowCallback;
                    }
                }
            };
            // The lifecycle callback captures eventSink as it is at this moment. The splash
            // callback below reads the field on every event instead.
            val adLoader = DUOTSDK.createSplashLoader().setADLifeCycle(
                YljFlutterAdSdkPlugin.createNormalAdLifeCallback(
                    callbackId, eventSink,filter
                )
            )
            adLoader.loadAndShowSplashAd(
                activity,
                appAdId,
                adContainer,
                object : DUOTSDK.SplashAdCallback {
                    // Skip and time-over events travel the same map-to-sink path, then run the
                    // same filter, so they also tear down the container.
                    val callbackMap = mutableMapOf<String, Any>()
                    override fun onAdSkip() {
                        callbackMap.clear()
                        callbackMap.put("id", callbackId)
                        callbackMap.put("name", "onAdSkip")
                        eventSink?.success(callbackMap)
                        filter(
                            callbackMap["name"] as String,
                            callbackMap
                        );
                    }

                    override fun onAdTimeOver() {
                        callbackMap.clear()
                        callbackMap.put("id", callbackId)
                        callbackMap.put("name", "onAdTimeOver")
                        eventSink?.success(callbackMap)
                        filter(
                            callbackMap["name"] as String,
                            callbackMap
                        );
                    }
                },timeout
            )
            // Answers Dart right away. Load and show results arrive later as events tagged with
            // callbackId.
            result.success("show splash ad call finish!!");
        }
        else if ("showRewardAd" == call.method) {
            // Required string keys: "appAdId", "extInfo", "userId" and "callbackId".
            val args = call.arguments<Map<String, Any>>();
            val appAdId = args?.get("appAdId") as String;
            val extInfo = args?.get("extInfo") as String;
            val userId = args?.get("userId") as String;
            val callbackId = args?.get("callbackId") as String;
            val adLoader = DUOTSDK.createRewardVideoAdLoader().setADLifeCycle(
                YljFlutterAdSdkPlugin.createNormalAdLifeCallback(
                    callbackId, eventSink
                )
            )
            // The extra info and user id reach the SDK through ExParams as customData and userId.
            val exParams = ExParams();
            exParams.customData = extInfo;
            exParams.userId = userId;
            adLoader.loadAndShowRewardVideoAd(
                activity,
                appAdId,
                exParams,
                object : DUOTSDK.RewardVideoAdCallback {
                    // Reward-specific events (show, reward, skip, video complete) go only to the
                    // sink; no filter runs for them.
                    val callbackMap = mutableMapOf<String, Any>()
                    override fun onADShow() {
                        callbackMap.clear()
                        callbackMap.put("id", callbackId)
                        callbackMap.put("name", "onADShow")
                        eventSink?.success(callbackMap)
                    }

                    override fun onReward() {
                        callbackMap.clear()
                        callbackMap.put("id", callbackId)
                        callbackMap.put("name", "onReward")
                        eventSink?.success(callbackMap)
                    }

                    override fun onSkip() {
                        callbackMap.clear()
                        callbackMap.put("id", callbackId)
                        callbackMap.put("name", "onSkip")
                        eventSink?.success(callbackMap)
                    }

                    override fun onVideoComplete() {
                        callbackMap.clear()
                        callbackMap.put("id", callbackId)
                        callbackMap.put("name", "onVideoComplete")
                        eventSink?.success(callbackMap)
                    }
                }
            )
            result.success("show reward ad call finish!!");
        } else if ("showInteractiondAd" == call.method) {
            val args = call.arguments<Map<String, Any>>();
            val appAdId = args?.get("appAdId") as String;
            val callbackId = args?.get("callbackId") as String;
            // This loader gets no filter, so its events reach only the sink, with no native view
            // cleanup.
            val adLoader = DUOTSDK.createInteractionExpressAdLoader().setADLifeCycle(
                YljFlutterAdSdkPlugin.createNormalAdLifeCallback(
                    callbackId, eventSink
                )
            )
            // Needs only the activity and ad id; every event comes through the lifecycle callback.
            adLoader.loadAndShowInteractionExpressAd(
                activity,
                appAdId
            );
            result.success("show Interactiond ad call finish!!");
        } else if ("showFullScreenVideoAd" == call.method) {
            val args = call.arguments<Map<String, Any>>();
            val appAdId = args?.get("appAdId") as String;
            val callbackId = args?.get("callbackId") as String;
            val adLoader = DUOTSDK.createFullScreenVideoAdLoader().setADLifeCycle(
                YljFlutterAdSdkPlugin.createNormalAdLifeCallback(
                    callbackId, eventSink
                )
            )
            adLoader.loadAndShowFullScreenVideoAd(
                activity,
                appAdId,
                object : DUOTSDK.FullVideoAdCallback {
                    // Video start and complete events go to the current eventSink; loading and
                    // closing come through the lifecycle callback.
                    val callbackMap = mutableMapOf<String, Any>()
                    override fun onVideoComplete() {
                        callbackMap.clear()
                        callbackMap.put("id", callbackId)
                        callbackMap.put("name", "onVideoComplete")
                        eventSink?.success(callbackMap)
                    }

                    override fun onVideoStart() {
                        callbackMap.clear()
                        callbackMap.put("id", callbackId)
                        callbackMap.put("name", "onVideoStart")
                        eventSink?.success(callbackMap)
                    }
                }
            );
            result.success("show full screen video ad call finish!!");
        }
        else {
        // Any other method name is reported to Dart as not implemented.
        result.notImplemented()
      }
  }

    /**
     * Lifecycle callbacks created earlier keep the sink they captured. Later calls see null and
     * send no lifecycle events.
     */
    override fun onCancel(arguments: Any?) {
        eventSink = null;
    }

  /**
   * Nothing is released here, so activity and activityRef keep the last activity.
   */
  override fun onDetachedFromActivity() {

  }

  /**
   * Only the method channel handler is cleared. The event channel's stream handler stays
   * registered.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
