/*
 * Wraps a Retrofit client that is built from one Gson instance and exposes one method per server
 * endpoint. Each method passes its arguments to the generated ApiService proxy and enqueues the
 * call, so results arrive later on the given callback instead of being returned. The fields are
 * set up in declaration order: gson, then the builder, then retrofit, then service. createNewAd is
 * the only method that builds its own request body, as a multipart form.
 */
package ab.android.arslanbab.service

import ab.android.arslanbab.model.Ad
import ab.android.arslanbab.model.AdsResponse
import ab.android.arslanbab.model.Advertise
import ab.android.arslanbab.model.Category
import ab.android.arslanbab.model.CreateAd
import ab.android.arslanbab.model.FCMCreate
import ab.android.arslanbab.model.Information
import ab.android.arslanbab.model.WhatsApp

import com.google.gson.GsonBuilder

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiRequest {

    /**
     * The URL is read from the api.url system property once per instance. Retrofit rejects a base
     * URL whose path does not end in "/", so any override must keep the trailing slash or build()
     * throws.
     */
    val API_URL: String = System.getProperty("api.url", "http://203.0.113.10/api/")
    val TAG: String = "AppRequests"

    /**
     * Lenient mode lets Gson accept loosely formed JSON. Dates are read and written as a
     * four-digit year, month and day joined by dashes.
     */
    private val gson = GsonBuilder()
            .setLenient()
            .setDateFormat("yyyy-MM-dd")
            .create()

    private val retrofitBuilder = Retrofit.Builder()
            .baseUrl(API_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))

    private val retrofit = retrofitBuilder.build()

    /**
     * This single proxy serves every method below, and each ApiRequest instance creates its own.
     */
    private val service: ApiService = retrofit.create(ApiService::class.java)

    fun getAllAds(callback: Callback<AdsResponse>) {
        // enqueue runs the request off the calling thread. On Android, Retrofit delivers
        // onResponse or onFailure on the main thread.
        service.getAllAds().enqueue(callback)
    }

    fun getPageAds(page: Int, callback: Callback<AdsResponse>) {
        // page is sent as the query string, so page 2 becomes "?page=2".
        service.getPageAds(page).enqueue(callback)
    }

    fun getCategories(callback: Callback<ArrayList<Category>>) {
        service.getCategories().enqueue(callback)
    }

    /**
     * category_id and the other path arguments in this class are inserted into the URL without
     * escaping (see ApiService).
     */
    fun getAdsByCategory(category_id: String, page: Int, callback: Callback<AdsResponse>) {
        service.getAdsByCategory(category_id, page).enqueue(callback)
    }

    fun getSearchedAds(search: String, page: Int, callback: Callback<AdsResponse>) {
        service.getSearchedAds(search, page).enqueue(callback)
    }

    fun getSearchedCategoryAds(
            category_id: String,
            search: String,
            page: Int,
            callback: Callback<AdsResponse>
    ) {
        service.getCategorySearchedAds(category_id, search, page).enqueue(callback)
    }

    fun getSortedCategoryAds(
            category_id: String,
            asc_or_desc: String,
            page: Int,
            callback: Callback<AdsResponse>
    ) {
        service.getSortedCategoryAds(category_id, asc_or_desc, page).enqueue(callback)
    }

    fun getSortedAds(
            asc_or_desc: String,
            page: Int,
            callback: Callback<AdsResponse>
    ) {
        service.getSortedAds(asc_or_desc, page).enqueue(callback)
    }

    fun createFCM(
            fcmCreate: FCMCreate,
            callback: Callback<Void>
    ) {
        service.createFCM(fcmCreate).enqueue(callback)
    }

    fun getInfo(callback: Callback<Information?>) {
        service.getInfo().enqueue(callback)
    }

    fun getAdvertise(callback: Callback<Advertise?>) {
        service.getAdvertise().enqueue(callback)
    }

    fun createNewAd(
        createAd: CreateAd,
        callback: Callback<ResponseBody>
    ) {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)

        builder.addFormDataPart("text", createAd.text)
        // Numbers are sent as text, so a price of 1500 becomes the form value "1500".
        builder.addFormDataPart("price", createAd.price.toString())
        builder.addFormDataPart("currency", createAd.currency)
        builder.addFormDataPart("category", createAd.category.toString())
        // Every ad created here is sent as inactive, whatever the CreateAd holds.
        builder.addFormDataPart("is_active", "False")
        builder.addFormDataPart("phone_1", createAd.phone_1)
        builder.addFormDataPart("phone_2", createAd.phone_2)
        builder.addFormDataPart("phone_whats_app", createAd.phone_whats_app)

        // When the image file is missing on disk, an empty "image" text field is sent instead of a
        // file part, so the field is never absent.
        if (createAd.image.exists()) {
            builder.addFormDataPart(
                    "image",
                    createAd.image.name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), createAd.image)
            )
        } else {
            builder.addFormDataPart("image", "")
        }

        // With an empty list, one blank "galleries" field is sent. Otherwise each file gets its
        // own part under the same name. For example, three files with the second missing give
        // three parts, and the middle one is blank.
        if (createAd.galleries.size == 0) {
            builder.addFormDataPart("galleries", "")
        } else {

            for (file in createAd.galleries) {
                if (file.exists()) {
                    builder.addFormDataPart(
                            "galleries",
                            file.name,
                            RequestBody.create(
                                    MediaType.parse("multipart/form-data"),
                                    file
                            )
                    )
                } else {
                    builder.addFormDataPart("galleries", "")
                }
            }
        }
        // Only the parts are passed on, and Retrofit builds the actual multipart body from the
        // @Multipart method.
        service.createAd(builder.build().parts()).enqueue(callback)
    }

    fun getWhatsApp(callback: Callback<WhatsApp?>) {
        service.getWhatsApp().enqueue(callback)
    }

    fun getAdDetail(ad_id: String, callback: Callback<Ad>) {
        service.getAdDetail(ad_id).enqueue(callback)
    }
}
