// Stand-in for the Bisko API server, which can't be had here. It takes POST event/mobile on the address
// of the given base URL, checks the fields that an event must carry, keeps and prints each event that
// passes and answers 200 with no body; an event that fails gets 400 with {"errors": {"<field>": "<message>"}}.
package tech.brilalor.bisko.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.util.Collections

class BiskoApiStub(baseUrl: String) {
    private val uri = URI(baseUrl)
    private val server = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0)

    /**
     * The events accepted so far, in the order they came.
     */
    val events: MutableList<JsonObject> = Collections.synchronizedList(ArrayList())

    init {
        server.createContext(uri.path + "event/mobile") { exchange ->
            val errors = JsonObject()
            var event: JsonObject? = null
            if (exchange.requestMethod != "POST") errors.addProperty("Method", "Only POST is allowed.")
            else try {
                event = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
                validate(event, errors)
            } catch (e: RuntimeException) {
                errors.addProperty("Body", "The body is not a JSON object.")
            }
            if (errors.size() == 0) {
                events.add(event!!)
                println("Bisko API received: $event")
                exchange.sendResponseHeaders(200, -1)
            } else {
                val body = JsonObject().apply { add("errors", errors) }.toString().toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(400, body.size.toLong())
                exchange.responseBody.write(body)
            }
            exchange.close()
        }
    }

    private fun validate(event: JsonObject, errors: JsonObject) {
        fun text(parent: JsonObject?, name: String) =
            parent?.get(name)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

        if (text(event, "Type").isBlank()) errors.addProperty("Type", "Type is required.")
        val propertyId = event.getAsJsonObject("Bisko")?.get("PropertyId")
        if (propertyId == null || !propertyId.isJsonPrimitive || propertyId.asInt <= 0)
            errors.addProperty("PropertyId", "PropertyId must be above 0.")
        if (text(event.getAsJsonObject("User"), "BiskoId").isBlank())
            errors.addProperty("BiskoId", "BiskoId is required.")
        if (text(event.getAsJsonObject("Application"), "Id").isBlank())
            errors.addProperty("Application.Id", "The application's identifier is required.")
        if (text(event, "ClientDateTimeUtc").isBlank())
            errors.addProperty("ClientDateTimeUtc", "ClientDateTimeUtc is required.")
    }

    fun start(): BiskoApiStub {
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }
}
