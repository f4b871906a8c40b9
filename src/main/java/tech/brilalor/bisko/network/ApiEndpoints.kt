/*
 * Declares the Retrofit call that posts a mobile event to event/mobile, expecting no response
 * body.
 */
package tech.brilalor.bisko.network

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

import tech.brilalor.bisko.model.MobileEventModel

interface ApiEndpoints {

    @POST("event/mobile")
    fun pushEvent(@Body mobileEventModel: MobileEventModel): Call<Void>

}
