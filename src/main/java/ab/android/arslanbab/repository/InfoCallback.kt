/*
 * Adapts a Retrofit response for Information to OnInfoGetListener.
 */
package ab.android.arslanbab.repository

import ab.android.arslanbab.model.Information
import ab.android.arslanbab.presenter.MVPContract

import android.content.ContentValues.TAG
import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InfoCallback(private val listener: MVPContract.OnInfoGetListener): Callback<Information?> {

    override fun onResponse(call: Call<Information?>, response: Response<Information?>) {
        // The listener is called only when the status is successful and the body is non-null, so
        // the !! below relies on this check.
        if (response.isSuccessful && response.body() != null) {
            listener.onInfoGetFinished(response.body()!!)
        } else {
            // Error statuses and empty bodies are only logged; the listener gets no call.
            Log.d(TAG, "onResponse1: " + response.code() + response.message());
        }
    }

    override fun onFailure(call: Call<Information?>, t: Throwable) {
        Log.d(TAG, "onFailure1: $t")
    }
}
