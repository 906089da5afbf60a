/*
 * Carries the device registration fields that ClientMainPresenter hands to createFCM.
 */
package ab.android.arslanbab.model

data class FCMCreate(
    val name: String,
    val device_id: String,
    val active: Boolean,
    val registration_id: String,
    val type: String) {
}
