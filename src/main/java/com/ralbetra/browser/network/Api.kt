/*
 * Retrofit interface with one suspending call that sends the given Authorization header and
 * returns the raw profile response.
 */
package com.ralbetra.browser.network

import com.ralbetra.browser.data.GetProfileResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface Api {

    @GET("account/group/mobile")
    suspend fun getProfile(
        @Header("Authorization") token: String
    ): Response<GetProfileResponse>

}
