package tech.brilalor.bisko.example

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.android.installreferrer.api.InstallReferrerClient
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.brilalor.bisko.Bisko
import tech.brilalor.bisko.R
import tech.brilalor.bisko.network.PushEventDelegate
import tech.brilalor.bisko.stub.BiskoApiStub

/**
 * Plays a host app under Robolectric: the Play Store recorded a referrer, the user allowed location and the
 * device has a fix; the app initializes the SDK and logs two events to the API stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val api = BiskoApiStub(app.getString(R.string.bisko_api_url)).start()
        InstallReferrerClient.recordedReferrer = "utm_source=example&utm_medium=banner"
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        // Arguments are property id, application identifier, user, extra data and useLocation;
        // because both permissions are already held, Permissions.check calls onGranted at once and
        // no PermissionsActivity starts.
        Bisko.init(app, 1001, "com.example.shop", "user-7", hashMapOf("plan" to "premium"), true)
        // One count per logged event; each finished push, successful or not, counts it down once.
        val pushes = CountDownLatch(2)
        Bisko.apiCallback = object : PushEventDelegate {
            override fun onPushEventCompleted(success: Boolean, body: Any?, error: String) {
                println("Delegate heard: success=$success body=$body error='$error'")
                pushes.countDown()
            }
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 41.3275; longitude = 19.8187 })
        // Draining the main looper runs the posted referrer answer and any location callbacks
        // bound to that looper.
        shadowOf(Looper.getMainLooper()).idle()

        Bisko.logEvent("page_view", JSONObject().put("page", "home"))
        Bisko.logEvent("purchase", JSONObject().put("sku", "A-42").put("price", 9.99))
        // await returns false after 20 seconds without throwing, so the count printed next can be
        // below two.
        pushes.await(20, TimeUnit.SECONDS)
        println("The API received ${api.events.size} events.")
        api.stop()
    }
}
