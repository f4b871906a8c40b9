/*
 * Tests Bisko.init's rules: what a rejected call leaves unchanged, how a denied location
 * permission is remembered, and which context is kept. PermissionsActivity is driven by hand with
 * Robolectric, and started intents are read from the shadow application.
 */
package tech.brilalor.bisko

import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tech.brilalor.bisko.controller.PreferenceHelper
import tech.brilalor.bisko.exception.BiskoException
import tech.brilalor.bisko.helper.permission.PermissionsActivity

class BiskoInitTest : BiskoTestBase() {

    @Test
    fun blankIdentifierThrowsAndKeepsEarlierSettings() {
        initBisko()
        // Both the empty and the whitespace-only identifier must be rejected.
        for (blank in listOf("", "  \t ")) {
            assertThrows(BiskoException::class.java) { initBisko(useLocation = true, propertyId = 9, identifier = blank) }
        }
        // The rejected call asked for location, yet nothing was started, and the next event still
        // has the first call's property 42 and identifier.
        assertNull(shadowOf(app).nextStartedActivity)
        val event = logAndReceive(api, "page_view")
        assertEquals(42, event["Bisko"].asJsonObject["PropertyId"].asInt)
        assertEquals("tech.example.app", event["Application"].asJsonObject["Id"].asString)
    }

    @Test
    fun deniedLocationIsStoredAndNeverAskedAgain() {
        initBisko(useLocation = true)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PermissionsActivity::class.java.name, intent.component!!.className)
        // setup runs onCreate, whose permission request Robolectric records as a started
        // ACTION_REQUEST_PERMISSIONS intent.
        val activity = Robolectric.buildActivity(PermissionsActivity::class.java, intent).setup().get()
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).nextStartedActivity.action)
        val denied = IntArray(LOCATION_PERMISSIONS.size) { PackageManager.PERMISSION_DENIED }
        // Request code 1 matches the activity's REQUEST_CODE, and all answers are denials, so
        // onDenied runs.
        activity.onRequestPermissionsResult(1, LOCATION_PERMISSIONS, denied)
        assertTrue(activity.isFinishing)
        assertTrue(PreferenceHelper.getBoolean("key_location_denied"))

        initBisko(useLocation = true)
        // The stored denial stops a second request.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun initFromAnActivityKeepsOnlyTheApplication() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        initBisko(context = activity.get())
        activity.destroy()
        // Even after the activity is destroyed, Bisko holds the Application, and the event below
        // is still sent.
        assertSame(app, Bisko.getContext())
        logAndReceive(api, "page_view")
    }
}
