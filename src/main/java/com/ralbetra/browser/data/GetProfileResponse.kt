/*
 * Immutable value holders for a profile response: an account with an id, a record of boolean study
 * flags, package-name lists and optional snapshot maps, a personal profile and optional device
 * lists, plus a numeric version. The classes hold values only and contain no logic.
 */
package com.ralbetra.browser.data

data class GetProfileResponse (
    val account: Account,
    val appActivityVersion: Double
) {

    data class Account (
        val accountId: String,
        val activeStudy: ActiveStudy,
        val profile: Profile,
        val userDevices: UserDevices?
    )

    data class ActiveStudy (
        val eBookmarks: Boolean,
        val eBrowsing: Boolean,
        val eCookies: Boolean,
        val eShopping: Boolean,
        val eSnapshots: Map<String, SnapShot>?,
        val mSnapshots: Map<String, SnapShot>?,
        val mAppA: Boolean,
        val mAppI: Boolean,
        val mBBrowsing: Boolean,
        val mBShopping: Boolean,
        val mBrowsing: Boolean,
        val mLocation: Boolean,
        val wallet: Boolean,
        val packageNames: List<String>,
        val ordersExtract: List<String>?
    )

    data class Profile (
        val birthday: String,
        val gender: String,
        val location: String,
        val name: String,
    )

    data class SnapShot (
        val participantId: String,
        val active: Boolean
    )

    /**
     * Every field is nullable; only updatedDate defaults to null when omitted.
     */
    data class UserDevices (
        val laptop: List<String>?,
        val mobile: List<String>?,
        val tablet: List<String>?,
        val updatedDate: String? = null
    )
}
