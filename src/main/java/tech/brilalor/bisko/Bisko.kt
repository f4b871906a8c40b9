package tech.brilalor.bisko

import android.Manifest
import android.content.Context
import android.util.Log
import com.brilalor.bisko_sdk.interface_.LocationDelegate
import com.google.gson.Gson
import com.google.gson.JsonObject
import net.danlew.android.joda.JodaTimeAndroid
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.json.JSONObject
import tech.brilalor.bisko.controller.AdsHelperController
import tech.brilalor.bisko.controller.LocationController
import tech.brilalor.bisko.controller.PreferenceHelper
import tech.brilalor.bisko.controller.RefererController
import tech.brilalor.bisko.exception.BiskoException
import tech.brilalor.bisko.helper.Consts
import tech.brilalor.bisko.helper.permission.PermissionHandler
import tech.brilalor.bisko.helper.permission.Permissions
import tech.brilalor.bisko.model.DeviceModel
import tech.brilalor.bisko.model.GeoLocationModel
import tech.brilalor.bisko.model.MobileEventModel
import tech.brilalor.bisko.model.UserModel
import tech.brilalor.bisko.network.ApiRequests
import tech.brilalor.bisko.network.PushEventDelegate

class Bisko {

    companion object {

        /**
         * Log or request TAG
         */
        private const val TAG = "BiskoSDK"

        /**
         * Application context initialized
         */
        internal lateinit var context: Context

        /**
         * Property id for bisko analytics properties
         */
        private var BISKO_PROPERTY_ID = 0

        /**
         * Package name of property
         */
        private var BISKO_IDENTIFIER: String = ""

        /**
         * User id for bisko analytics user model
         */
        private var BISKO_USER_ID: String = ""

        /**
         * Additional user properties for bisko analytics user model
         */
        private var BISKO_USER_PROPERTIES: HashMap<String, String> = hashMapOf()

        /**
         * Flag to initialize locations for geolocation
         */
        private var BISKO_USE_LOCATION = false

        /**
         * Flag to initialize Tablet detection for device model
         */
        private var isTablet = false

        /**
         * Google advertising id
         */
        private var advertisingId: String = ""
        /**
         * Only updated together with a non-null advertising id, so it stays false while
         * advertisingId is empty.
         */
        private var isLimitedAddTracking = false
        /**
         * Starts as an empty model and is replaced by the stored location in initPermissions or by
         * a new fix in getLocation.
         */
        private var geoLocation: GeoLocationModel = GeoLocationModel()


        /**
         * [LocationController] object to initialize the location service for the device model
         */
        private var locationController: LocationController? = null

        /**
         * generic [ApiRequests] object
         */
        private var apiRequests: ApiRequests = ApiRequests()

        /**
         * Debug flag
         */
        internal var DEBUG = false

        /**
         * Override sdk callbacks
         */
        var apiCallback: PushEventDelegate? = null

        /**
         * Initialize Bisko sdk to able to push events
         *
         * @param context
         * @param propertyId
         * @param identifier
         * @param userId
         * @param userProperties
         * @param useLocation
         */
        fun init(
            context: Context,
            propertyId: Int,
            identifier: String,
            userId: String,
            userProperties: HashMap<String, String>,
            useLocation: Boolean,
            isDebug: Boolean = false
        ): Bisko {

            // A blank or whitespace-only identifier is rejected before any state is assigned, so a
            // failed call leaves earlier settings untouched.
            if (identifier.trim().isEmpty())
                throw BiskoException("Invalid Identifier. Package name of the app cannot be empty.")

            // Must be assigned first, because getContext() throws until it is set and the helpers
            // below call it. Only the application context is kept, so an activity is not held.
            this.context = context.applicationContext
            BISKO_PROPERTY_ID = propertyId
            BISKO_IDENTIFIER = identifier
            BISKO_USE_LOCATION = useLocation

            BISKO_USER_ID = userId
            BISKO_USER_PROPERTIES = userProperties

            DEBUG = isDebug
            isTablet = context.resources.getBoolean(R.bool.isTablet)
            // Preferences have to be ready before initPermissions and getReferer, which both read
            // them.
            initStoragePreferences()
            initPermissions()


            // Joda must be initialized before any DateTime use, such as the timestamp written in
            // getLocation.
            JodaTimeAndroid.init(context)
            // The id arrives through a callback, so events logged before it arrives carry an empty
            // advertising id.
            getAdInformation()
            // A referer is fetched only when none was stored yet, so this runs once per install.
            if (getReferer() == null)
                RefererController(context)
            return Bisko()
        }

        /**
         * Get referer for first install
         *
         * @return
         */
        internal fun getReferer(): String? {
            // Returns null when no referer has been stored.
            return PreferenceHelper.getString(Consts.KEY_REFERER)
        }

        /**
         * Initialize [PreferenceHelper] for storage needs
         */
        private fun initStoragePreferences() {
            PreferenceHelper.init(getContext())
        }

        /**
         * Public library method to push any kind of event
         *
         * @param type
         * @param content
         */
        fun logEvent(type: String, content: JSONObject) {

            // Fails early when the sdk is not initialized
            getContext()
            // Built anew on each call, with the location and advertising id held now; only the
            // Bisko id is made once and kept.
            // Get device information
            val device: DeviceModel = Bisko.getDeviceInformation(
                getContext(), advertisingId, isTablet,
                isLimitedAddTracking
            )

            // Get application (log iniciator) information
            val application = Bisko.getApplicationModel(BISKO_IDENTIFIER)

            // Get mobile event content
            var jsonContent = JsonObject()
            try {
                // On a parse failure the content stays an empty JsonObject and the event is
                // still sent.
                jsonContent = Gson().fromJson(content.toString(), JsonObject::class.java)
            } catch (e: Exception) {
                if (DEBUG) Log.e(TAG, e.message.toString())
                e.printStackTrace()
            }

            // Get user bisko id
            var biskoId: String? = PreferenceHelper.getString(Consts.KEY_BISKO_ID)
            // Generated once and persisted, so the same id is sent across launches.
            if (biskoId == null) {
                biskoId = Bisko.generateBiskoId()
                PreferenceHelper.putString(Consts.KEY_BISKO_ID, biskoId)
            }
            // Set user model for analytics
            val user = UserModel(BISKO_USER_ID, biskoId, BISKO_USER_PROPERTIES)

            // Create Mobile Event object
            val mobileEventModel = MobileEventModel(
                type,
                jsonContent,
                user,
                getBiskoModel(BISKO_PROPERTY_ID),
                getClientDateTime(),
                getClientDateTime(true),
                application,
                device,
                geoLocation
            )

            if (DEBUG) {
                Log.d(TAG, "Device= " + Gson().toJson(device))
                Log.d(TAG, "Application= " + Gson().toJson(application))
                Log.d(
                    TAG,
                    "MobileEventModel= " + Gson().toJson(mobileEventModel)
                )
            }

            // locationController stays null until permission is granted, so without permission no
            // request is made.
            if (shouldUpdateLocation())
                locationController?.requestLastLocation()

            // Push mobile event to api analytics service
            pushEvent(mobileEventModel, apiRequests, apiCallback)
        }

        /**
         * Initialize runtime permissions to use user location
         */
        private fun initPermissions() {

            /**
             * Restore the stored location
             */
            try {
                // Restored before the permission check, so a stored location is still sent when
                // permission is not granted now; bad stored JSON keeps the empty default.
                if (PreferenceHelper.contains(Consts.KEY_LOCATION))
                    geoLocation = Gson().fromJson(
                        PreferenceHelper.getString(Consts.KEY_LOCATION),
                        GeoLocationModel::class.java
                    )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            // After a denial is stored, later inits never ask again, even when useLocation is
            // true.
            if (BISKO_USE_LOCATION && !PreferenceHelper.getBoolean(Consts.KEY_LOCATION_DENIED)) {
                Permissions.check(getContext(), permissions, null, null, object : PermissionHandler() {
                    override fun onGranted() {
                        getLocation()
                    }

                    override fun onDenied() {
                        PreferenceHelper.putBoolean(Consts.KEY_LOCATION_DENIED, true)
                    }
                })
            }
        }

        /**
         * Java callers see this method as getContext1.
         */
        @JvmName("getContext1")
        fun getContext(): Context {
            // Every public entry point calls this, so use before init fails with this message.
            if (this::context.isInitialized)
                return context
            else
                throw Exception("BiskoSDK is not initialized. Call Bisko.init() from your activity's onCreate().")
        }

        /**
         * Initialize [LocationController] and set the determined location to [geoLocation]
         *
         */
        internal fun getLocation() {
            // Only reached from onGranted, so a controller exists only once location permission is
            // held.
            locationController = LocationController(getContext(), object : LocationDelegate {
                override fun onLocationCompleted(geoLocationModel: GeoLocationModel?) {

                    // A null result keeps the previous location and leaves the stored values
                    // unchanged.
                    if (geoLocationModel != null) {
                        geoLocation = geoLocationModel
                        // Serialize location object
                        val serializedLocation = Gson().toJson(geoLocation)
                        // Store it to local preferences
                        PreferenceHelper.putString(Consts.KEY_LOCATION, serializedLocation)
                        // Store last update
                        val dtfOut = DateTimeFormat.forPattern(Consts.DATETIME_FORMAT)
                        // The time is printed in the device's default time zone with the pattern
                        // above.
                        val serializedTime = dtfOut.print(DateTime.now())
                        PreferenceHelper.putString(Consts.KEY_LAST_LOCATION_UPDATE, serializedTime)
                    }
                }
            })
        }

        /**
         * Get google advertising id for [DeviceModel] object
         *
         */
        private fun getAdInformation() {
            val adsHelperController = AdsHelperController()
            adsHelperController.getAdInfo(
                getContext(),
                object : AdsHelperController.AdHelperDelegate {
                    override fun onAdInformationCompleted(
                        _advertisingId: String?,
                        _isLimitAdTrackingEnabled: Boolean
                    ) {
                        // A null id leaves both the id and the limit-tracking flag at their
                        // previous values.
                        if (_advertisingId != null) {
                            advertisingId = _advertisingId
                            isLimitedAddTracking = _isLimitAdTrackingEnabled
                        }
                    }
                })
        }
    }
}
