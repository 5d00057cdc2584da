/*
 * Tests how the messaging service uploads tokens to the local backend. A token is sent as device
 * info only once a user email is stored, and the service then sets the
 * is_firebase_instance_id_saved preference. awaitUploadOf waits for both of these. It then
 * requires exactly one recorded upload, carrying the expected token, and the flag set to true. A
 * parsed push message is also handed to onMessageReceived.
 */
package com.ralbetra.browser.signin

import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.RemoteMessage
import com.ralbetra.browser.via.services.MyFirebaseMessagingService
import example.backend.BackendServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FirebaseServiceTest {
    @get:Rule val backend = BackendRule()
    /**
     * Lazy, so the service is created in the test body, after BackendRule has pointed the backend
     * setting at the server.
     */
    private val service by lazy { MyFirebaseMessagingService.create(ApplicationProvider.getApplicationContext()) }

    private fun awaitUploadOf(token: String) {
        // Both the recorded request and the saved flag are awaited before either is asserted.
        backend.await { BackendServer.deviceInfos.isNotEmpty() && backend.prefs.contains("is_firebase_instance_id_saved") }
        assertEquals(listOf(token), BackendServer.deviceInfos.map { JSONObject(it).getString("FirebaseInstanceId") })
        assertEquals(true, backend.prefs.getBoolean("is_firebase_instance_id_saved", false))
    }

    @Test
    fun newTokenUploadsDeviceInfoForSignedInUser() {
        // Neither call may upload. The first service is made by the plain constructor, and the
        // second call comes before any user_email is stored. awaitUploadOf later requires the list
        // to hold only token-1.
        MyFirebaseMessagingService().onNewToken("dropped")
        service.onNewToken("no-user")
        backend.prefs.edit().putString("user_email", "ann@example.com").commit()
        service.onNewToken("token-1")
        awaitUploadOf("token-1")
        val info = JSONObject(BackendServer.deviceInfos[0])
        assertEquals("Mango", info.getString("Source"))
        assertEquals("Android", info.getString("Type"))
    }

    @Test
    fun tokenTaskUploadsOnlyOnSuccess() {
        // A failed task must upload nothing. The token from the successful result is the one that
        // must reach the backend.
        service.onTokenTaskComplete(Tasks.forException<InstanceIdResult>(Exception("no token")))
        service.onTokenTaskComplete(Tasks.forResult(object : InstanceIdResult {
            override fun getId() = "id"
            override fun getToken() = "token-2"
        }))
        awaitUploadOf("token-2")
    }

    @Test
    fun messageWithDataAndNotificationIsHandled() {
        // Data keys plus gcm.n. notification keys, so RemoteMessage parses a notification whose
        // title is read back below.
        val message = RemoteMessage(Bundle().apply {
            putString("from", "sender")
            putString("study", "on")
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Hello")
            putString("gcm.n.body", "Body")
        })
        assertEquals("Hello", message.notification!!.title)
        // Only checks that handling a message carrying both data and a notification does not
        // throw.
        MyFirebaseMessagingService().onMessageReceived(message)
    }
}
