/*
 * Read-only holder that bundles an event's type, nullable JSON content, client timestamps and its
 * user, application, device and location models.
 */
package tech.brilalor.bisko.model

import com.google.gson.JsonObject

/**
 * Type and both timestamps default to empty strings, and every other field has to be passed in.
 */
class MobileEventParametersWrapperModel(
    val Type : String = "",
    val Content : JsonObject?,
    val User : UserModel,
    val Bisko : BiskoModel,
    val ClientDateTime: String = "",
    val ClientDateTimeUtc: String = "",
    val Application : ApplicationModel,
    val Device : DeviceModel,
    val GeoLocation : GeoLocationModel
)
