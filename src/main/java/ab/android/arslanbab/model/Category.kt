/*
 * An ad category: numeric id, display title and image string.
 */
package ab.android.arslanbab.model

data class Category(
    val id: Int,
    val title: String,
    val image: String) {
}
