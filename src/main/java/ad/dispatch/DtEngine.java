package ad.dispatch;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.evsarel.sdk.duotsdk.model.InitResponseData;
import com.evsarel.sdk.duotsdk.model.InitReturnData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ad.dispatch.util.Logger;

/**
 * The SDK's state: the settings made before init, what init fetched from the server, the
 * dispatcher and its channels, and the load waiting for init to finish.
 */
public class DtEngine {

    public Context context;

    public boolean debug = false;

    public boolean downCheck = false;

    public Map<String, Object> params = new HashMap<>();

    public String appKey;

    public String appVersion;

    public String sdkVersion = "1.0.0";

    public String deviceId;

    public String userId;

    public boolean initialized = false;

    /** Set once init has finished, whether or not it succeeded. */
    public boolean ready = false;

    /** Null until the server config arrives; stays null when the fetch fails. */
    public InitReturnData initData;

    public Map<String, InitResponseData.AdInfo> adInfos = new HashMap<>();

    public AdDispatcher dispatcher = new AdDispatcher().setConfig(this);

    public Runnable pendingLoad;

    public Object getParam(String key) {
        return params.get(key);
    }

    /**
     * One provider has answered its init: a ready one joins the dispatcher's channels. Once every
     * provider has answered, the SDK is ready and the load kept while waiting runs.
     */
    public static void handleResult(DtEngine config, boolean[] flags, int index, BaseSdkProvider channel, Map extraParams,
                                    Readiness readiness, String errorCode, String errorMsg) {
        Logger.log(String.format("渠道(%s)初始化结果 : %s, errorCode : %s, errorMsg : %s", channel.providerId, readiness, errorCode, errorMsg));
        if (flags[index]) {
            return;
        }
        flags[index] = true;
        if (readiness == Readiness.READY) {
            config.dispatcher.channels.add(channel);
        }
        for (boolean flag : flags) {
            if (!flag) {
                return;
            }
        }
        config.setReady();
    }

    public void setReady() {
        ready = true;
        Runnable load = pendingLoad;
        pendingLoad = null;
        if (load != null) {
            load.run();
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** The first IPv4 address of this device that is not a loopback, or "". */
    public static String getIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void writeFile(String dir, String name, String content, String charset) {
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(content.getBytes(charset));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
