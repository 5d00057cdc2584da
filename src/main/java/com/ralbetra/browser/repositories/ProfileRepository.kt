/*
 * Fetches the profile for a token, constructing a RetrofitClient on each call and returning the
 * raw Retrofit Response unchanged.
 */
package com.ralbetra.browser.repositories

import com.ralbetra.browser.data.GetProfileResponse
import com.ralbetra.browser.network.RetrofitClient
import retrofit2.Response

class ProfileRepository {
    suspend fun getProfile(token: String): Response<GetProfileResponse> = RetrofitClient().instance.getProfile(token = token)
}
