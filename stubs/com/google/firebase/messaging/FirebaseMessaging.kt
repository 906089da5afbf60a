/*
 * Stand-in for Firebase Cloud Messaging: the real SDK gets its token only from Google's servers,
 * which can't be reached here. The token is a registration id made on this device and kept for the
 * app's life, handed out as a completed Task like the real one.
 */
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    private val registrationId = UUID.randomUUID().toString()

    val token: Task<String>
        get() = Tasks.forResult(registrationId)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
