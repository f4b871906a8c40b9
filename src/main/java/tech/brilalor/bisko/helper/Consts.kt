/*
 * Groups compile-time constants in a companion object: one date-time format pattern and several
 * string keys.
 */
package tech.brilalor.bisko.helper

class Consts {
    companion object {
        /**
         * In this pattern style, HH means a 24-hour clock.
         */
        const val DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
        const val KEY_REFERER = "referer_key"
        const val KEY_LOCATION = "location_key"
        const val KEY_BISKO_ID = "bisko_key"
        const val KEY_LOCATION_DENIED = "key_location_denied"
        const val KEY_LAST_LOCATION_UPDATE = "key_last_location_update"
    }
}
