/*
 * Pairs a numeric id with a phone number string.
 */
package ab.android.arslanbab.model

data class WhatsApp(
    val id: Int,
    val phone: String)
