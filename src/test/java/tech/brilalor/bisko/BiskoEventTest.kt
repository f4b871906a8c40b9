package tech.brilalor.bisko

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class BiskoEventTest : BiskoTestBase() {

    @Test
    fun logEventBeforeInitThrows() {
        // resetState has set Bisko's static context to null, so no init is in force here.
        val e = assertThrows(Exception::class.java) { Bisko.logEvent("page_view", JSONObject()) }
        assertTrue(e.message!!.startsWith("BiskoSDK is not initialized."))
    }

    @Test
    fun eachEventCarriesItsOwnTypeAndContent() {
        initBisko()
        val first = logAndReceive(api, "page_view", JSONObject().put("page", "home"))
        val second = logAndReceive(api, "purchase", JSONObject().put("sku", "x1"))

        assertEquals(listOf("page_view", "purchase"), listOf(first, second).map { it["Type"].asString })
        assertEquals("home", first["Content"].asJsonObject["page"].asString)
        assertEquals("x1", second["Content"].asJsonObject["sku"].asString)
        val biskoId = first["User"].asJsonObject["BiskoId"].asString
        // Both events must carry the same 32-character lowercase alphanumeric BiskoId.
        assertTrue(biskoId.matches(Regex("[a-z0-9]{32}")))
        for (event in listOf(first, second)) {
            assertEquals(biskoId, event["User"].asJsonObject["BiskoId"].asString)
            assertEquals(42, event["Bisko"].asJsonObject["PropertyId"].asInt)
            assertEquals("tech.example.app", event["Application"].asJsonObject["Id"].asString)
            assertEquals("1.0", event["Application"].asJsonObject["Version"].asString)
            // Robolectric's default qualifiers give a phone-sized screen, reported as Mobile; the
            // sw600dp test below is reported as Tablet.
            assertEquals("Mobile", event["Device"].asJsonObject["Category"].asString)
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletIsReportedAsTablet() {
        initBisko()
        assertEquals("Tablet", logAndReceive(api, "page_view")["Device"].asJsonObject["Category"].asString)
    }

    @Test
    fun delegateHearsHowEachPushEnded() {
        initBisko(propertyId = 0)
        val delegate = RecordingDelegate()
        Bisko.apiCallback = delegate
        Bisko.logEvent("page_view", JSONObject())
        val (success, body, error) = delegate.next()
        assertEquals(false, success)
        // The body, read as JSON, must have a PropertyId key, and error is the status code as
        // text.
        assertTrue(JSONObject(body as String).has("PropertyId"))
        assertEquals("400", error)

        // With the server stopped, the push fails before any response, so the body is null and the
        // error holds the connection message.
        api.stop()
        Bisko.logEvent("page_view", JSONObject())
        val failure = delegate.next()
        assertEquals(false to null, failure.first to failure.second)
        assertTrue(failure.third.contains("Failed to connect"))
    }
}
