/*
 * Uses the same converter and main-thread callbacks as RestClient.client, under the sheets/ path.
 */
package `in`.welmevia.brotherapp.Helper

/**
 * The sheet web app's client, built once on first use from Constants.SERVER_URL.
 */
object RestClientSheets {
    val client: SheetsInterface by lazy { RestClient.create("sheets/", SheetsInterface::class.java) }
}
