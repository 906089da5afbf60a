/*
 * Sends an FCMCreate registration to the server and logs either the reply's status code and
 * message, success or not, or the transport error. Nothing is reported back to a caller.
 */
package ab.android.arslanbab.repository

import ab.android.arslanbab.model.FCMCreate
import ab.android.arslanbab.presenter.MVPContract
import ab.android.arslanbab.service.ApiRequest

import android.content.ContentValues.TAG
import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserRepository : MVPContract.UserRepository {

    override fun createFCM(fcmCreate: FCMCreate) {
        // The contract has no listener, so the reply is only logged.
        ApiRequest().createFCM(fcmCreate, object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                // Error statuses are logged here too, since isSuccessful is not checked.
                Log.d(TAG, "createFCM: " + response.code() + response.message())
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                Log.d(TAG, "onFailure1: $t")
            }
        })
    }
}
