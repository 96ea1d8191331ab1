package app.update

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import api.request.RequestParams
import app.media.AppPreferences
import app.update.data.Product
import app.update.data.ProductArrayElement
import app.update.data.ProductParser
import app.updater.Result
import app.updater.SuruRepository
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The settings screen's update list: asks the update server for the release catalog, keeps the
 * reply as the cached OTA catalog and posts the products of its first entry.
 */
class UpdateViewModel(application: Application, private val suruRepository: SuruRepository) :
    AndroidViewModel(application) {

    private val updates = MutableLiveData<List<Product>>()

    fun getUpdates(): LiveData<List<Product>> = updates

    /** A failed request or an empty catalog leaves the list as it was. */
    fun checkForUpdates(token: String?, androidId: String?, serial: String?) {
        viewModelScope.launch {
            val params = RequestParams.Companion.buildAuthParams(token, androidId) + ("serial" to serial)
            val result = try {
                suruRepository.request(SuruRepository.Companion.url, params)
            } catch (e: Exception) {
                Result.Failure(e)
            }
            if (result is Result.Success<*>) {
                val catalog = (result.data as JSONObject).toString()
                AppPreferences.setLatestOTA(getApplication(), catalog)
                val first = ProductParser.Companion.parse(catalog).array.firstOrNull() as ProductArrayElement?
                if (first != null) {
                    @Suppress("UNCHECKED_CAST")
                    updates.value = first.products as List<Product>
                }
            }
        }
    }

    class Factory(
        private val application: Application,
        private val suruRepository: SuruRepository
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return UpdateViewModel(application, suruRepository) as T
        }
    }
}
