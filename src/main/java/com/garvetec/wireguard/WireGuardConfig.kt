/*
 * Holds the VPN settings that the controller hands to WireGuardService as an Intent extra,
 * together with the per-tunnel settings in the nested TunnelConfig. Both classes implement
 * Parcelable by hand, so each one's Parcel constructor must read fields in exactly the order its
 * writeToParcel writes them. The outer class writes its TunnelConfig first as a nested parcelable
 * and then its own fields. TunnelConfig.isIncomplete is the check the controller runs before
 * starting the VPN.
 */
package com.garvetec.wireguard

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * Top-level settings bundle; the controller keeps a single instance, replaces server through
 * applyConfig and sets the other fields through its setters.
 */
class WireGuardConfig(
    var server: TunnelConfig = TunnelConfig(),
    var smartRoute: Int = 1,
    var smartRouteRemoteUrl: String = "",
    var smartRouteLocalFilename: String = "cidr.txt",
    var toChinaRouteFileName: String = "cn.txt",
    var checkPrivateKeyUrl: String = ""
) : Parcelable {
    var btReportUrlValue: String = ""

    // 路由表
    var routeList: ArrayList<String> = arrayListOf()

    /**
     * Carried to the service unchanged; only transported and printed here.
     */
    var disconnectSwitch = 0

    /**
     * Restores fields in the same order writeToParcel writes them: server, smartRoute, four
     * strings, btReportUrlValue, disconnectSwitch, routeList. Any change to one side must be
     * mirrored in the other, or later fields read the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        // The non-null assertion throws if a null server was written.
        server = parcel.readParcelable<TunnelConfig>(TunnelConfig::class.java.classLoader)!!
        smartRoute = parcel.readInt()
        // Calling toString on a null read yields the text "null", not an empty string;
        // btReportUrlValue below uses an elvis fallback to "" instead.
        smartRouteRemoteUrl = parcel.readString().toString()
        smartRouteLocalFilename = parcel.readString().toString()
        toChinaRouteFileName = parcel.readString().toString()
        checkPrivateKeyUrl = parcel.readString().toString()
        btReportUrlValue = parcel.readString() ?: ""
        disconnectSwitch = parcel.readInt()
        // A null list leaves the empty default in place rather than assigning null.
        parcel.createStringArrayList()?.let {
            routeList = it
        }
    }

    override fun toString(): String {
        return """
            server = $server,
            smartRoute = $smartRoute,
            smartRouteRemoteUrl = $smartRouteRemoteUrl,
            smartRouteLocalFilename = $smartRouteLocalFilename,
            toChinaRouteFileName = $toChinaRouteFileName,
            disconnectSwitch = $disconnectSwitch,
            checkPrivateKeyUrl = $checkPrivateKeyUrl,
            btReportUrlValue = $btReportUrlValue
            """
    }

    /**
     * Writes in the same order the Parcel constructor reads; routeList goes last as a string list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(server, flags)
        parcel.writeInt(smartRoute)
        parcel.writeString(smartRouteRemoteUrl)
        parcel.writeString(smartRouteLocalFilename)
        parcel.writeString(toChinaRouteFileName)
        parcel.writeString(checkPrivateKeyUrl)
        parcel.writeString(btReportUrlValue)
        parcel.writeInt(disconnectSwitch)
        parcel.writeStringList(routeList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable contract requires a CREATOR so the object can be rebuilt from an Intent
     * extra.
     */
    companion object CREATOR : Parcelable.Creator<WireGuardConfig> {
        override fun createFromParcel(parcel: Parcel): WireGuardConfig {
            return WireGuardConfig(parcel)
        }

        override fun newArray(size: Int): Array<WireGuardConfig?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Per-tunnel parameters supplied by applyConfig; an object built with the no-argument
     * constructor is treated as incomplete because ts stays at -1.
     */
    class TunnelConfig() : Parcelable {
        var dns: String = ""
        var action: String = ""
        var dsn: String = ""
        /**
         * -1 marks that no value was set; isIncomplete tests for it.
         */
        var ts: Long = -1
        var intervalTime: Int = 120
        var typeName: String = ""
        var ownPrivateKey: String = ""
        var ownPublicKey: String = ""
        var theirPublicKey: String = ""
        var endpoint: String = ""
        var allowIp: String = ""
        var sign: String = ""
        /**
         * These defaults match the defaults of the controller's applyConfig parameters.
         */
        var mask: Int = 32
        var listenPort: Int = 45998
        var addressPrefixLength: Int = 8
        var isBlock: Int = 0
        // 路由
        var routeAppModelState: Int = 0

        /**
         * Takes values positionally; the parameter order differs from both the field order and the
         * parcel order, so callers must match this list.
         */
        constructor(
            dns: String,
            action: String,
            dsn: String,
            ts: Long,
            type_name: String,
            ownPrivateKey: String,
            ownPublicKey: String,
            theirPublicKey: String,
            endpoint: String,
            allowIp: String,
            isBlock: Int,
            sign: String,
            routeAppModelState: Int,
            mask: Int,
            intervalTime: Int,
            listenPort: Int,
            addressPrefixLength: Int
        ) : this() {
            this.dns = dns
            this.action = action
            this.dsn = dsn
            this.ts = ts
            this.typeName = type_name
            this.intervalTime = intervalTime
            this.ownPrivateKey = ownPrivateKey
            this.ownPublicKey = ownPublicKey
            this.theirPublicKey = theirPublicKey
            this.endpoint = endpoint
            this.allowIp = allowIp
            this.isBlock = isBlock
            this.sign = sign
            this.routeAppModelState = routeAppModelState
            this.mask = mask
            this.listenPort = listenPort
            this.addressPrefixLength = addressPrefixLength
        }

        /**
         * Reads in the order writeToParcel below writes: dns, action, dsn, ts, intervalTime,
         * typeName, then the keys and the rest. A null string read becomes the text "null".
         */
        constructor(parcel: Parcel) : this() {
            dns = parcel.readString().toString()
            action = parcel.readString().toString()
            dsn = parcel.readString().toString()
            ts = parcel.readLong()
            intervalTime = parcel.readInt()
            typeName = parcel.readString().toString()
            ownPrivateKey = parcel.readString().toString()
            ownPublicKey = parcel.readString().toString()
            theirPublicKey = parcel.readString().toString()
            endpoint = parcel.readString().toString()
            allowIp = parcel.readString().toString()
            isBlock = parcel.readInt()
            sign = parcel.readString().toString()
            routeAppModelState = parcel.readInt()
            mask = parcel.readInt()
            listenPort = parcel.readInt()
            addressPrefixLength = parcel.readInt()
        }

        /**
         * True if any required field is unset, e.g. a default object with ts = -1, or one whose
         * endpoint is "". dns, keys and sign are not checked.
         */
        fun isIncomplete(): Boolean {
            return ts == -1L || TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(allowIp) || TextUtils.isEmpty(
                action
            )
        }

        override fun toString(): String {
            return """
                dns = $dns,
                action = $action,
                dsn = $dsn,
                ts = $ts,
                interval_time = $intervalTime,
                type_name = $typeName,
                ownPrivateKey = $ownPrivateKey,
                ownPublicKey = $ownPublicKey,
                theirPublicKey = $theirPublicKey,
                endpoint = $endpoint,
                allowIp = $allowIp,
                isBlock = $isBlock,
                sign = $sign,
                routeAppModelState = $routeAppModelState,
                mask = $mask,
                listenPort = $listenPort,
                addressPrefixLength = $addressPrefixLength
                """
        }

        /**
         * Order must stay in step with the Parcel constructor above.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(dns)
            parcel.writeString(action)
            parcel.writeString(dsn)
            parcel.writeLong(ts)
            parcel.writeInt(intervalTime)
            parcel.writeString(typeName)
            parcel.writeString(ownPrivateKey)
            parcel.writeString(ownPublicKey)
            parcel.writeString(theirPublicKey)
            parcel.writeString(endpoint)
            parcel.writeString(allowIp)
            parcel.writeInt(isBlock)
            parcel.writeString(sign)
            parcel.writeInt(routeAppModelState)
            parcel.writeInt(mask)
            parcel.writeInt(listenPort)
            parcel.writeInt(addressPrefixLength)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Used by readParcelable in the outer class's Parcel constructor.
         */
        companion object CREATOR : Parcelable.Creator<TunnelConfig> {
            override fun createFromParcel(parcel: Parcel): TunnelConfig {
                return TunnelConfig(parcel)
            }

            override fun newArray(size: Int): Array<TunnelConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
