/*
 * Turns the Retrofit outcome of an ad upload into one of two listener calls. A 2xx reply yields
 * onAdCreated. A non-2xx status or a transport failure is logged and then yields onAdCreateFailed.
 * With a null listener the result is dropped.
 */
package ab.android.arslanbab.repository

import ab.android.arslanbab.presenter.MVPContract

import android.content.ContentValues.TAG
import android.util.Log

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdCreatedCallback(private val listener: MVPContract.OnAdCreatedListener?) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Any 2xx reply means the ad was taken, with or without a body.
        if (response.isSuccessful) {
            listener?.onAdCreated()
        } else {
            Log.d(TAG, "onResponse1: " + response.code() + response.message())
            listener?.onAdCreateFailed()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.d(TAG, "onFailure1: $t")
        listener?.onAdCreateFailed()
    }
}
