package tech.brilalor.bisko.helper

import android.content.Context
import android.provider.Settings

class Utils {
    companion object {
        /**
         * The device's ANDROID_ID, or empty when the device gives none.
         */
        fun getUDID(context: Context): String {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        }

        /**
         * Display width in pixels.
         */
        fun getScreenWidth(context: Context): Int {
            return context.resources.displayMetrics.widthPixels
        }

        /**
         * Display height in pixels.
         */
        fun getScreenHeight(context: Context): Int {
            return context.resources.displayMetrics.heightPixels
        }
    }
}
