/*
 * Builds Retrofit clients that parse JSON with Gson and deliver callbacks on the main thread.
 * create makes a new Retrofit each time, and its base must end with a slash or Retrofit throws.
 */
package `in`.welmevia.brotherapp.Helper

import android.os.Handler
import android.os.Looper

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's API client, built once on first use from Constants.SERVER_URL.
 */
object RestClient {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first uses still get one client.
     */
    val client: ApiInterface by lazy { create("api/", ApiInterface::class.java) }

    /** A client for the calls of api, served under path of Constants.SERVER_URL. */
    fun <T> create(path: String, api: Class<T>): T =
        Retrofit.Builder().baseUrl(Constants.SERVER_URL + path)
            .addConverterFactory(GsonConverterFactory.create())
            // Answers are handled on the main thread, where the screens are updated.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build().create(api)
}
