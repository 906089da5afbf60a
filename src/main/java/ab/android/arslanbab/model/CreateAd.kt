package ab.android.arslanbab.model

import java.io.File

/**
 * A new ad from NewAdActivity, sent by ApiRequest.createNewAd as a multipart form.
 */
data class CreateAd(
    val id: Int?,
    val text: String,
    val price: Float,
    val currency: String,
    val category: Int,
    val is_active: Boolean,
    val image: File,
    val phone_1: String,
    val phone_2: String,
    val phone_whats_app: String,
    val galleries: ArrayList<File>) {
}
