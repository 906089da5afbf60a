/*
 * Declares the server endpoints, relative to the base URL, as a Retrofit interface, and Retrofit
 * creates the implementation inside ApiRequest. The paginated listings take the page number as a
 * query parameter and carry their filters as path segments. Each method returns a Call that does
 * nothing until it is enqueued or executed.
 */
package ab.android.arslanbab.service

import ab.android.arslanbab.model.Ad
import ab.android.arslanbab.model.AdsResponse
import ab.android.arslanbab.model.Advertise
import ab.android.arslanbab.model.Category
import ab.android.arslanbab.model.FCMCreate
import ab.android.arslanbab.model.Information
import ab.android.arslanbab.model.WhatsApp

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * These headers are attached to this request only.
     */
    @Headers("Accept: application/json", "Content-Type: application/json")
    @GET("ads")
    fun getAllAds(): Call<AdsResponse>

    @GET("ads/with_pagination")
    fun getPageAds(@Query("page") page: Int): Call<AdsResponse>

    @GET("categories")
    fun getCategories(): Call<ArrayList<Category>>

    @GET("ads/by/category/{category_id}/with_pagination")
    fun getAdsByCategory(@Path(value = "category_id", encoded = true) category_id: String, @Query("page") page: Int): Call<AdsResponse>

    @GET("ads/search/{search}/with_pagination")
    fun getSearchedAds(@Path(value = "search", encoded = true) search: String, @Query("page") page: Int): Call<AdsResponse>

    /**
     * This shares the "ads/search" prefix with getSearchedAds, and the two are told apart by the
     * number of segments before with_pagination.
     */
    @GET("ads/search/{category_id}/{search}/with_pagination")
    fun getCategorySearchedAds(
            @Path(value = "category_id", encoded = true) category_id: String,
            @Path(value = "search", encoded = true) search: String,
            @Query("page") page: Int
    ): Call<AdsResponse>

    /**
     * asc_or_desc fills a path segment as given, so the server decides which values it accepts.
     */
    @GET("ads/sort/by/price/{category_id}/{asc_or_desc}/with_pagination")
    fun getSortedCategoryAds(
            @Path(value = "category_id", encoded = true) category_id: String,
            @Path(value = "asc_or_desc", encoded = true) asc_or_desc: String,
            @Query("page") page: Int
    ): Call<AdsResponse>

    @GET("ads/sort/by/price/{asc_or_desc}/with_pagination")
    fun getSortedAds(
            @Path(value = "asc_or_desc", encoded = true) asc_or_desc: String,
            @Query("page") page: Int
    ): Call<AdsResponse>

    /**
     * Each Part in the list is added as it stands, so the field names come from the builder in
     * ApiRequest.createNewAd.
     */
    @Multipart
    @POST("create/ads")
    fun createAd(
            @Part files: List<MultipartBody.Part>
    ): Call<ResponseBody>

    /**
     * The FCMCreate body is serialized to JSON by the Gson converter.
     */
    @PUT("create/fcm")
    fun createFCM(
            @Body fcmCreate: FCMCreate
    ): Call<Void>

    @GET("information")
    fun getInfo(): Call<Information?>

    @GET("advertise/with_us")
    fun getAdvertise(): Call<Advertise?>

    @GET("whats_app_number")
    fun getWhatsApp(): Call<WhatsApp?>

    /**
     * This is the only endpoint under the "v1/" prefix, and it returns a single Ad rather than a
     * page.
     */
    @GET("v1/ads/{ad_id}")
    fun getAdDetail(@Path(value = "ad_id", encoded = true) ad_id: String): Call<Ad>

}
