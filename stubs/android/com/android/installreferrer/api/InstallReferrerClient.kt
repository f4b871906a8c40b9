// Stand-in for the Play Store's install-referrer client (com.android.installreferrer:installreferrer),
// whose store service is missing here. Only what RefererController calls: it answers OK with the
// referrer that the store recorded for this install (recordedReferrer, set by whoever plays the store),
// and SERVICE_UNAVAILABLE while none is recorded.
package com.android.installreferrer.api

import android.content.Context
import android.os.Handler
import android.os.Looper

interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)

    fun onInstallReferrerServiceDisconnected()
}

class ReferrerDetails(val installReferrer: String)

class InstallReferrerClient private constructor() {
    companion object {
        /**
         * What the store recorded for this install; null while it has none.
         */
        @Volatile
        var recordedReferrer: String? = null

        fun newBuilder(context: Context) = Builder()
    }

    class Builder {
        fun build() = InstallReferrerClient()
    }

    object InstallReferrerResponse {
        const val SERVICE_UNAVAILABLE = 1
        const val FEATURE_NOT_SUPPORTED = 2
        const val OK = 0
    }

    /**
     * Answers on the main thread, as the store's service does.
     */
    fun startConnection(listener: InstallReferrerStateListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onInstallReferrerSetupFinished(
                if (recordedReferrer != null) InstallReferrerResponse.OK else InstallReferrerResponse.SERVICE_UNAVAILABLE
            )
        }
    }

    fun endConnection() {
    }

    val installReferrer: ReferrerDetails
        get() = ReferrerDetails(recordedReferrer ?: "")
}
