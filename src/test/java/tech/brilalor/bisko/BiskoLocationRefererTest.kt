package tech.brilalor.bisko

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.android.installreferrer.api.InstallReferrerClient
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tech.brilalor.bisko.controller.PreferenceHelper
import tech.brilalor.bisko.helper.permission.PermissionsActivity

class BiskoLocationRefererTest : BiskoTestBase() {
    /**
     * A getter, so every use wraps the current LocationManager in a new shadow.
     */
    private val locationManager get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    private fun reportFix(latitude: Double, longitude: Double) {
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        })
        // Runs the main-looper work the fix queued, so listeners bound to that looper have run
        // before the test reads storage.
        idleMainLooper()
    }

    private fun geoLocationOf(type: String) = logAndReceive(api, type)["GeoLocation"].asJsonObject.toString()

    /**
     * Backdates the stored update time in the same yyyy-MM-dd HH:mm:ss form the SDK writes.
     */
    private fun storeLastUpdate(minutesAgo: Int) = PreferenceHelper.putString(
        "key_last_location_update", DateTime.now().minusMinutes(minutesAgo).toString("yyyy-MM-dd HH:mm:ss"))

    @Test
    fun fixWithHeldPermissionIsStoredAndSent() {
        shadowOf(app).grantPermissions(*LOCATION_PERMISSIONS)
        initBisko(useLocation = true)
        reportFix(41.33, 19.82)

        // Latitude and longitude are stored as JSON strings, not numbers.
        assertEquals("{\"Latitude\":\"41.33\",\"Longitude\":\"19.82\"}", PreferenceHelper.getString("location_key"))
        assertTrue(PreferenceHelper.getString("key_last_location_update")!!.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))
        assertEquals(PreferenceHelper.getString("location_key"), geoLocationOf("page_view"))
    }

    @Test
    fun permissionAllowedInActivityStartsLocation() {
        initBisko(useLocation = true)
        val activity = Robolectric.buildActivity(PermissionsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Granted before the result arrives, so any permission check the SDK makes afterwards
        // passes.
        shadowOf(app).grantPermissions(*LOCATION_PERMISSIONS)
        // Two GRANTED results, one per entry in LOCATION_PERMISSIONS.
        activity.onRequestPermissionsResult(1, LOCATION_PERMISSIONS, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        reportFix(1.5, 2.5)
        assertEquals("{\"Latitude\":\"1.5\",\"Longitude\":\"2.5\"}", PreferenceHelper.getString("location_key"))
    }

    @Test
    fun initRestoresStoredLocationWithoutPermission() {
        PreferenceHelper.init(app)
        // Stored text that is not JSON yields a GeoLocation with both fields empty.
        PreferenceHelper.putString("location_key", "not json")
        initBisko(useLocation = true)
        assertEquals("{\"Latitude\":\"\",\"Longitude\":\"\"}", geoLocationOf("page_view"))

        // Valid stored JSON is sent as it is, although this test grants no permission.
        PreferenceHelper.putString("location_key", "{\"Latitude\":\"3.0\",\"Longitude\":\"4.0\"}")
        initBisko(useLocation = true)
        assertEquals("{\"Latitude\":\"3.0\",\"Longitude\":\"4.0\"}", geoLocationOf("page_view"))
    }

    @Test
    fun newFixIsAskedOnlyWhenTheLastIsTenMinutesOld() {
        shadowOf(app).grantPermissions(*LOCATION_PERMISSIONS)
        initBisko(useLocation = true)
        reportFix(1.0, 1.0)

        // Nine minutes old: logging opens no update request, so no listener is registered.
        storeLastUpdate(9)
        geoLocationOf("page_view")
        assertTrue(locationManager.locationUpdateListeners.isEmpty())

        // Ten minutes old: logging requests a fix, and the fix at 2.0, 2.0 is the one sent next.
        storeLastUpdate(10)
        geoLocationOf("page_view")
        reportFix(2.0, 2.0)
        assertEquals("{\"Latitude\":\"2.0\",\"Longitude\":\"2.0\"}", geoLocationOf("page_view"))
    }

    @Test
    fun withoutPermissionNoFixIsAsked() {
        // With location off and no permission, logging registers no listener.
        initBisko(useLocation = false)
        geoLocationOf("page_view")
        assertTrue(locationManager.locationUpdateListeners.isEmpty())
    }

    @Test
    fun referrerIsStoredOnceAndSent() {
        InstallReferrerClient.recordedReferrer = "utm_source=shop"
        initBisko()
        idleMainLooper()
        assertEquals("utm_source=shop", PreferenceHelper.getString("referer_key"))

        InstallReferrerClient.recordedReferrer = "utm_source=other"
        // A second init meets a stored referrer and keeps it, so the install event still carries
        // utm_source=shop.
        initBisko()
        idleMainLooper()
        assertEquals("utm_source=shop", logAndReceive(api, "install")["Application"].asJsonObject["InstallSource"].asString)
    }

    @Test
    fun referrerIsNotStoredWhenTheStoreHasNone() {
        initBisko()
        idleMainLooper()
        assertNull(PreferenceHelper.getString("referer_key"))
        assertEquals("", logAndReceive(api, "install")["Application"].asJsonObject["InstallSource"].asString)
    }
}
