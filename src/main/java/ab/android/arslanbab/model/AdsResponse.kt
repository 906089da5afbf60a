package ab.android.arslanbab.model

/**
 * One page of ads; next is the URL of the following page, ending in "page=N", or null on the last.
 */
data class AdsResponse(
    val count: Int,
    val next: String?,
    val results: ArrayList<Ad>) {
}
