/*
 * Holds a single image string for one gallery entry.
 */
package ab.android.arslanbab.model

data class Gallery(
    val image: String
) {
}
