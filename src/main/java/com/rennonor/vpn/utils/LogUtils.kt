/*
 * Wraps Android logging at info, debug, error, verbose and warn levels behind one switch. Every
 * method writes only when isDebug is true and the message is non-null, using either the fixed TAG
 * or a tag the caller passes.
 */
package com.rennonor.vpn.utils

import android.util.Log

class LogUtils private constructor() {
    init {
        // Throwing here makes construction fail even through reflection, so the class serves only
        // as a holder for its companion functions.
        throw UnsupportedOperationException("cannot be instantiated")
    }

    companion object {
        private const val TAG = "HEHEVPN"
        /**
         * Defaults to false, so nothing is logged until a caller sets it to true.
         */
        var isDebug = false

        fun i(msg: String?) {
            if (isDebug && msg != null) {
                Log.i(TAG, msg)
            }
        }

        fun d(msg: String?) {
            if (isDebug && msg != null) {
                Log.d(TAG, msg)
            }
        }

        fun e(msg: String?) {
            if (isDebug && msg != null) {
                Log.e(TAG, msg)
            }
        }

        fun v(msg: String?) {
            if (isDebug && msg != null) {
                Log.v(TAG, msg)
            }
        }

        fun w(msg: String?) {
            if (isDebug && msg != null) {
                Log.w(TAG, msg)
            }
        }

        /**
         * These overloads match the ones above but log under the given tag instead of TAG, and a
         * null msg is still dropped.
         */
        fun i(tag: String, msg: String?) {
            if (isDebug && msg != null) {
                Log.i(tag, msg)
            }
        }

        fun d(tag: String, msg: String?) {
            if (isDebug && msg != null) {
                Log.d(tag, msg)
            }
        }

        fun e(tag: String, msg: String?) {
            if (isDebug && msg != null) {
                Log.e(tag, msg)
            }
        }

        fun v(tag: String, msg: String?) {
            if (isDebug && msg != null) {
                Log.v(tag, msg)
            }
        }

        fun w(tag: String, msg: String?) {
            if (isDebug && msg != null) {
                Log.w(tag, msg)
            }
        }
    }
}
