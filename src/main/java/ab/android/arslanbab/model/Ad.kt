package ab.android.arslanbab.model

/**
 * One ad as the API sends it. A price of 0 means "by agreement"; create_at is a date-time string.
 */
data class Ad(
    val id: Int,
    val text: String,
    val price: Int,
    val currency: String,
    val category: Category,
    val image: String?,
    val galleries: List<Gallery>,
    val phone_1: String,
    val phone_2: String?,
    val phone_whats_app: String?,
    val is_top: Boolean,
    val create_at: String) {
}
