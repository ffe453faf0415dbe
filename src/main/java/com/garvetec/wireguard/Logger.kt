/*
 * Offers a debug-log extension on every object, switched by the global enabled flag, and turns
 * numeric VPN state codes into readable names.
 */
package com.garvetec.wireguard

import android.util.Log

var TAG: String = "WireGuard"
var enabled = true

fun Any.log(something: Any?) {
    if (enabled) {
        Log.d("WireGuard.Android", "${javaClass.simpleName}: $something")
    }
}

/**
 * Unknown codes fall back to their digits, so 7 becomes "7".
 */
fun stateToString(state: Int): String {
    return when (state) {
        4 -> "disconnected"
        1 -> "connecting"
        2 -> "connected"
        3 -> "disconnecting"
        else -> state.toString()
    }
}
