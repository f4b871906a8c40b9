/*
 * Data class describing a device, so equality, hashing and copy cover every field.
 */
package tech.brilalor.bisko.model

/**
 * Only AdvertisingId and IsLimitedAddTracking are var and can change after construction.
 */
data class DeviceModel(
    var AdvertisingId: String,
    val BrandName: String = "",
    val Category: String = "",
    val InputSelector: String,
    var IsLimitedAddTracking: Boolean,
    val Language: String,
    val MarketingName: String,
    val ModelName: String = "",
    val OSHardwareModel: String,
    val OperatingSystem: String,
    val OperatingSystemVersion: String,
    val ScreenWidth: Int,
    val ScreenHeight: Int,
    val VendorId: String
)
