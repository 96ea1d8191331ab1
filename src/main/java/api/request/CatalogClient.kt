package api.request

import android.content.Context
import app.media.AppPreferences
import app.update.data.Product
import app.update.data.ProductArrayElement
import app.update.data.ProductParser
import app.updater.Result
import app.updater.SuruRepository
import org.json.JSONObject

/**
 * Fetches the update catalog from the update server (AppPreferences.getUpdateUrl) with the app's token and device id, and gives
 * the products of its first entry. Null when the request fails or the catalog has no entry.
 */
class CatalogClient(private val context: Context, private val suruRepository: SuruRepository) {
    /** The last catalog fetched, as the server gave it ({"array":[...]}), the shape AppPreferences.setLatestOTA caches. */
    var catalog: String? = null

    suspend fun fetchProducts(token: String?, id: String?): List<Product>? {
        val params = RequestParams.Companion.buildAuthParams(token, id)
        val result = suruRepository.request(AppPreferences.getUpdateUrl(context), params)
        if (result !is Result.Success<*>) {
            return null
        }
        catalog = (result.data as JSONObject).toString()
        val response = ProductParser.Companion.parse(catalog)
        val first = response.getArray().firstOrNull() as ProductArrayElement? ?: return null
        @Suppress("UNCHECKED_CAST")
        return first.getProducts() as List<Product>?
    }
}
