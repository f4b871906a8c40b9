/*
 * Gathers app, device, locale and clock details into the model objects sent with analytics events,
 * and forwards events to ApiRequests. Every function is an extension on Bisko's companion and
 * reads its Android context through getContext(), so that context must be set before any of them
 * is called. getDeviceInformation combines Build fields, the input type, the display language and
 * the screen size. shouldUpdateLocation reads back a stored timestamp using the same pattern that
 * getClientDateTime writes with.
 */
package tech.brilalor.bisko

import android.content.Context
import android.hardware.input.InputManager
import android.os.Build
import java.util.Locale
import kotlin.random.Random
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import tech.brilalor.bisko.controller.PreferenceHelper
import tech.brilalor.bisko.helper.Consts
import tech.brilalor.bisko.helper.Utils
import tech.brilalor.bisko.model.ApplicationModel
import tech.brilalor.bisko.model.BiskoModel
import tech.brilalor.bisko.model.DeviceModel
import tech.brilalor.bisko.model.MobileEventModel
import tech.brilalor.bisko.network.ApiRequests
import tech.brilalor.bisko.network.PushEventDelegate

fun Bisko.Companion.getAppVersionName(): String {
    // Reads the installed package info for this app's own package name; flags 0 requests no extra
    // data.
    val pInfo = getContext().packageManager.getPackageInfo(Bisko.context.packageName, 0)
    return pInfo.versionName
}

fun Bisko.Companion.getSDKVersionName(): String {
    return "1.0"
}

/**
 * Returns "Pen" if the lowercased name of any attached input device contains "pen" as a substring,
 * and "Touch" otherwise.
 */
fun Bisko.Companion.getInputSelector(): String {
    var hasPen = false

    val inputManager = getContext().getSystemService(Context.INPUT_SERVICE) as InputManager
    val inputs = inputManager.inputDeviceIds

    for (idx in inputs.indices) {
        val inputDevice = inputManager.getInputDevice(inputs[idx])
        inputDevice.name.toLowerCase().let {
            if (it.contains("pen")) {
                hasPen = true
            }
        }
    }

    return if (hasPen) "Pen" else "Touch"
}

fun Bisko.Companion.getApplicationModel(IDENTIFIER: String): ApplicationModel {
    // A null referer is sent as an empty string.
    return ApplicationModel(
        IDENTIFIER,
        Build.DISPLAY,
        getReferer() ?: "",
        Utils.getUDID(getContext()),
        getAppVersionName()
    )
}

fun Bisko.Companion.getLanguage(): String {
    return Locale.getDefault().displayLanguage
}

fun Bisko.Companion.getDeviceInformation(
    context: Context,
    advertisingId: String,
    isTablet: Boolean,
    isLimitedAddTracking: Boolean
): DeviceModel {
    return DeviceModel(
        advertisingId,
        Build.BRAND,
        if (isTablet) "Tablet" else "Mobile",
        getInputSelector(),
        isLimitedAddTracking,
        getLanguage(),
        Build.MANUFACTURER,
        Build.MODEL,
        Build.HARDWARE,
        "Android",
        Build.VERSION.RELEASE,
        Utils.getScreenWidth(context),
        Utils.getScreenHeight(context),
        Build.ID
    )
}

fun Bisko.Companion.getBiskoModel(biskoPropertyId: Int): BiskoModel {
    return BiskoModel(
        biskoPropertyId,
        getSDKVersionName()
    )
}

fun Bisko.Companion.getClientDateTime(isUTC: Boolean = false): String {
    // With isUTC true the current instant is formatted in UTC; otherwise it uses the device's
    // default zone, with the same Consts.DATETIME_FORMAT pattern in both cases.
    return if (isUTC) DateTime(DateTimeZone.UTC).toString(Consts.DATETIME_FORMAT)
    else DateTime().toString(Consts.DATETIME_FORMAT)
}

fun Bisko.Companion.pushEvent(
    mobileEventModel: MobileEventModel,
    apiRequests: ApiRequests,
    pushEventDelegate: PushEventDelegate? = null
) {
    // Passes the companion's DEBUG flag through; the delegate may be null.
    apiRequests.pushEvent(getContext(), mobileEventModel, DEBUG, pushEventDelegate)
}

fun Bisko.Companion.generateBiskoId(): String {
    // There are 36 allowed characters (26 letters and 10 digits), each drawn uniformly and
    // independently, so there are 36^32 possible ids.
    val allowedChars = ('a'..'z') + ('0'..'9')
    return (1..32)
        .map { Random.nextInt(0, allowedChars.size) }
        .map(allowedChars::get)
        .joinToString("")
}

fun Bisko.Companion.shouldUpdateLocation(): Boolean {
    // With no stored time, the function returns true. A stored string that does not match the
    // pattern makes parseDateTime throw.
    PreferenceHelper.getString(Consts.KEY_LAST_LOCATION_UPDATE)?.let {
        val formatter: DateTimeFormatter = DateTimeFormat.forPattern(Consts.DATETIME_FORMAT)
        val lastLocationUpdateTime: DateTime = formatter.parseDateTime(it)
        val duration = Duration(lastLocationUpdateTime, DateTime.now())

        // standardMinutes truncates, so an update stored at 12:00 and checked at 12:09:59 gives 9
        // and returns false, while 12:10:00 gives 10 and returns true.
        val minutes: Long = duration.standardMinutes

        return minutes >= 10
    } ?: run {
        return true
    }
}
