package tech.brilalor.bisko

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Looper
import com.android.installreferrer.api.InstallReferrerClient
import com.google.gson.JsonObject
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.brilalor.bisko.model.GeoLocationModel
import tech.brilalor.bisko.network.PushEventDelegate
import tech.brilalor.bisko.stub.BiskoApiStub

internal val app: Application get() = RuntimeEnvironment.getApplication()

internal val LOCATION_PERMISSIONS =
    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/**
 * Each test starts as a new process would: the static state that Bisko and the store stand-in keep is
 * cleared, and the API stand-in listens where the URL setting points.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BiskoTestBase {
    protected val api = BiskoApiStub(app.getString(R.string.bisko_api_url)).start()

    @Before
    fun resetState() {
        val fresh = mapOf("context" to null, "geoLocation" to GeoLocationModel(), "locationController" to null, "apiCallback" to null)
        for ((name, value) in fresh) Bisko::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        InstallReferrerClient.recordedReferrer = null
    }

    @After
    fun stopApi() = api.stop()
}

internal fun initBisko(
    useLocation: Boolean = false, propertyId: Int = 42, identifier: String = "tech.example.app", context: Context = app
) = Bisko.init(context, propertyId, identifier, "user-1", hashMapOf("plan" to "free"), useLocation)

internal fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Keeps what a [PushEventDelegate] is told, as (success, body, error).
 */
internal class RecordingDelegate : PushEventDelegate {
    private val calls = LinkedBlockingQueue<Triple<Boolean, Any?, String>>()

    override fun onPushEventCompleted(success: Boolean, body: Any?, error: String) {
        calls.add(Triple(success, body, error))
    }

    fun next() = calls.poll(20, TimeUnit.SECONDS) ?: throw AssertionError("The delegate was not called.")
}

/**
 * Logs one event, waits until the API stand-in accepted it and returns it as received.
 */
internal fun logAndReceive(api: BiskoApiStub, type: String, content: JSONObject = JSONObject()): JsonObject {
    val delegate = RecordingDelegate()
    Bisko.apiCallback = delegate
    Bisko.logEvent(type, content)
    assertEquals(Triple(true, null, ""), delegate.next())
    return api.events.last()
}
