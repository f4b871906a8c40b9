package tech.brilalor.bisko.network

import android.content.Context
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tech.brilalor.bisko.R

class ApiHelper {
    companion object {
        /**
         * The base URL is the string resource bisko_api_url, which the app can override.
         */
        fun getRetrofit(context: Context): Retrofit {
            return Retrofit.Builder()
                .baseUrl(context.getString(R.string.bisko_api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }
}
