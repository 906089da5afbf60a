/*
 * Keeps a phone number and a notification flag in a private shared-preferences file. The getters
 * read the preferences directly, and the setters write through one editor created with the object
 * and commit synchronously. An unset phone reads as null, and an unset flag reads as true.
 */
package ab.android.arslanbab.utils

import android.content.Context
import android.content.SharedPreferences

class PreferencesManager(private val context: Context) {
    private val PREF_NAME = "user_settings"
    private val PHONE = "phone"
    private val NOTIF = "notification"
    private var PRIVATE_MODE = Context.MODE_PRIVATE

    private val pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
    private val editor: SharedPreferences.Editor = pref.edit()

    init {
        editor.apply()
    }

    var phone: String?
        get() = pref.getString(PHONE, null)
        set(phone) {
            editor.putString(PHONE, phone)
            // commit writes to storage on the calling thread before returning, so the new value is
            // saved when the setter finishes.
            editor.commit()
        }

    var notif: Boolean
        get() = pref.getBoolean(NOTIF, true)
        set(notification) {
            editor.putBoolean(NOTIF, notification)
            editor.commit()
        }

}
