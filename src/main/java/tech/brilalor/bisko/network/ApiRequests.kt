/*
 * Sends one mobile event asynchronously through the service built by ApiHelper and reports the
 * outcome to an optional delegate. A success passes the response body with an empty error string.
 * An HTTP error passes the JSON "errors" object as text and the status code. If that cannot be
 * read, it passes only the status code and the exception message. A transport failure passes the
 * throwable's message.
 */
package tech.brilalor.bisko.network

import android.content.Context
import android.util.Log

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tech.brilalor.bisko.model.MobileEventModel

class ApiRequests {
    fun pushEvent(context: Context, mobileEventModel: MobileEventModel, debug: Boolean, delegate: PushEventDelegate?) {
        val apiEndpoints =
            ApiHelper.getRetrofit(context).create(ApiEndpoints::class.java)
        val call = apiEndpoints.pushEvent(mobileEventModel)
        // pushEvent returns at once; these callbacks run later, when the request finishes or
        // fails.
        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Only the log statement depends on debug; the delegate is notified either way.
                if (debug)
                try {
                    Log.d(
                        "BiskoAPI",
                        "${response.isSuccessful} : ${response.code()} : ${response.body()}"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (delegate != null) {
                    if (response.isSuccessful) {
                        delegate.onPushEventCompleted(true, response.body(), "")
                    } else {
                        try {
                            // A missing error body, invalid JSON or a missing errors key lands in
                            // the catch. For example, a 500 with an HTML body reports "500:"
                            // followed by the parse message.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            delegate.onPushEventCompleted(false, jObjError.getJSONObject("errors").toString(), "${response.code()}")
                        } catch (e: Exception) {
                            delegate.onPushEventCompleted(false, null, "${response.code()}:${e.message}")
                        }

                    }
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                if (debug)
                try {
                    Log.d("BiskoAPI", "${t.message}")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (delegate != null) {
                    // When the throwable has no message, its class name is reported instead.
                    (t.message ?: t.toString()).let {
                        delegate.onPushEventCompleted(
                            false,
                            null,
                            it
                        )
                    }
                }
            }
        })
    }
}
