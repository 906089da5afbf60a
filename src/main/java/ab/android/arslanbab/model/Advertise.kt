/*
 * A single text value, the only field this model holds.
 */
package ab.android.arslanbab.model

data class Advertise(
    val text: String) {
}
