package ab.android.arslanbab.repository

import android.content.ContentValues.TAG
import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands the body of a successful reply to onFinished; an error reply or a transport error is
 * logged, as InfoCallback does, and then reported to onFailed.
 */
class ResponseCallback<T>(private val onFinished: (T) -> Unit, private val onFailed: () -> Unit = {}) : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful && response.body() != null) {
            onFinished(response.body()!!)
        } else {
            Log.d(TAG, "onResponse1: " + response.code() + response.message())
            onFailed()
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        Log.d(TAG, "onFailure1: $t")
        onFailed()
    }
}
