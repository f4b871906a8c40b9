/*
 * Holds one mobile event posted as the request body; string fields default to empty and Content
 * may be null.
 */
package tech.brilalor.bisko.model

import com.google.gson.JsonObject

class MobileEventModel(
    val Type: String = "",
    val Content: JsonObject?,
    val User: UserModel,
    val Bisko: BiskoModel,
    val ClientDateTime: String = "",
    val ClientDateTimeUtc: String = "",
    val Application: ApplicationModel,
    val Device: DeviceModel,
    val GeoLocation: GeoLocationModel
) {
}
