/*
 * Asks the install referrer service once, at construction, for the referrer string and saves it
 * through PreferenceHelper, so PreferenceHelper.init must already have run. The constructor only
 * starts the connection. The result arrives later in the setup callback, which ends the connection
 * for every response code.
 */
package tech.brilalor.bisko.controller

import android.content.Context
import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import tech.brilalor.bisko.helper.Consts

class RefererController(private val context: Context) :
    InstallReferrerStateListener {
    private var mReferrerClient: InstallReferrerClient = InstallReferrerClient.newBuilder(context).build()

    init {
        // Registers this object as the listener, so the callback may run after the constructor
        // returns.
        mReferrerClient.startConnection(this)
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {

                try {
                    // This call can throw RemoteException. It is caught below, so nothing is
                    // stored and the connection still ends.
                    val response = mReferrerClient.installReferrer
                    val referer = response.installReferrer
                    // getString(Consts.KEY_REFERER) returns null until this line succeeds.
                    PreferenceHelper.putString(Consts.KEY_REFERER, referer)
                    mReferrerClient.endConnection()

                } catch (e: RemoteException) {
                    e.printStackTrace()
                    mReferrerClient.endConnection()
                }
            }
            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                mReferrerClient.endConnection()
            }
            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                //Connection could not be established.
                mReferrerClient.endConnection()
            }
            else -> {
                mReferrerClient.endConnection()
            }
        }
    }

    /**
     * Left empty, so no reconnect is tried and a lost connection leaves the referrer unread.
     */
    override fun onInstallReferrerServiceDisconnected() {
    }

}
