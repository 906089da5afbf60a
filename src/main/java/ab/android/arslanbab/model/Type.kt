/*
 * Pairs a numeric id with a title string.
 */
package ab.android.arslanbab.model

data class Type(
    val id: Int,
    val title: String) {
}
