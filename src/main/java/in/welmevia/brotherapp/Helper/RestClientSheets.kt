package `in`.welmevia.brotherapp.Helper

import android.os.Handler
import android.os.Looper

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The sheet web app's client, built once on first use from Constants.SERVER_URL.
 */
object RestClientSheets {
    val client: SheetsInterface by lazy {
        Retrofit.Builder().baseUrl(Constants.SERVER_URL + "sheets/")
            .addConverterFactory(GsonConverterFactory.create())
            // Answers are handled on the main thread, where the screens are updated.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build().create(SheetsInterface::class.java)
    }
}
