/*
 * Pairs an id with text; AboutUsPresenter shows one through initInfo.
 */
package ab.android.arslanbab.model

data class Information(
    val id: Int,
    val text: String) {
}
