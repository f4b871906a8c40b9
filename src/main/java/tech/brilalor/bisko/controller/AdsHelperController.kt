/*
 * Fetches the Google Play advertising id on a background thread and reports it to a delegate.
 * getAdInfo returns at once. The delegate is called once, on the worker thread, with the id and
 * the limit-tracking flag, or with an empty id and false when any of the three caught exceptions
 * occurs.
 */
package tech.brilalor.bisko.controller

import android.content.Context
import android.os.AsyncTask
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException

internal class AdsHelperController {
    interface AdHelperDelegate {
        fun onAdInformationCompleted(advertisingId: String?, isLimitAdTrackingEnabled: Boolean)
    }

    /**
     * Callers that touch UI from onAdInformationCompleted must switch back to the main thread
     * themselves.
     */
    fun getAdInfo(context: Context?, adHelperDelegate: AdHelperDelegate) {
        AsyncTask.execute(Runnable {
            try {
                // This call blocks, which is why it runs inside AsyncTask.execute and not on the
                // caller's thread.
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)

                // Check if user has opted out of tracking
                val advertisingId = if (adInfo != null) adInfo.id else ""
                val isLimitAdTrackingEnabled = (adInfo != null && adInfo.isLimitAdTrackingEnabled)
                adHelperDelegate.onAdInformationCompleted(advertisingId, isLimitAdTrackingEnabled)
            } catch (exception: IOException) {

                // Report an empty id when the ad info can't be read
                adHelperDelegate.onAdInformationCompleted("", false)

            } catch (exception: GooglePlayServicesRepairableException) {

                adHelperDelegate.onAdInformationCompleted("", false)

            } catch (exception: GooglePlayServicesNotAvailableException) {

                adHelperDelegate.onAdInformationCompleted("", false)

            }
        })
    }
}
