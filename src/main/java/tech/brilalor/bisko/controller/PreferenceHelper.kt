/*
 * Keeps string and boolean settings in one private SharedPreferences file behind process-wide
 * static accessors. init must run before any other call. Each accessor checks whether the shared
 * field has been assigned and throws BiskoException if it has not. Writes use apply, so they
 * return before the value reaches disk.
 */
package tech.brilalor.bisko.controller

import android.content.Context
import android.content.SharedPreferences
import tech.brilalor.bisko.exception.BiskoException

class PreferenceHelper {
    companion object {
        /**
         * Held in the companion, so every caller shares one instance; calling init again replaces
         * it.
         */
        private lateinit var sharedPreferences: SharedPreferences

        fun init(context: Context) {
            sharedPreferences =
                context.getSharedPreferences("tech.brilalor.bisko", Context.MODE_PRIVATE)
        }

        fun putString(key: String, value: String) {
            // The same initialization guard repeats in every accessor, so a missing init fails
            // loudly instead of with lateinit's own exception.
            if (::sharedPreferences.isInitialized) {
                sharedPreferences.edit().putString(key, value).apply()
            } else {
                throw BiskoException("PreferenceHelper is not initialized!")
            }
        }

        fun contains(key: String): Boolean {
            if (::sharedPreferences.isInitialized) {
                return sharedPreferences.contains(key)
            } else {
                throw BiskoException("PreferenceHelper is not initialized!")
            }
        }

        fun getString(key: String): String? {
            if (::sharedPreferences.isInitialized) {
                // Returns null when the key is absent.
                return sharedPreferences.getString(key, null)
            } else {
                throw BiskoException("PreferenceHelper is not initialized!")
            }
        }

        fun putBoolean(key: String, value: Boolean) {
            if (::sharedPreferences.isInitialized) {
                sharedPreferences.edit().putBoolean(key, value).apply()
            } else {
                throw BiskoException("PreferenceHelper is not initialized!")
            }
        }

        fun getBoolean(key: String): Boolean {
            if (::sharedPreferences.isInitialized) {
                // An absent key reads as false, so a missing key looks the same as a stored false;
                // contains tells them apart.
                return sharedPreferences.getBoolean(key, false)
            } else {
                throw BiskoException("PreferenceHelper is not initialized!")
            }
        }
    }
}
