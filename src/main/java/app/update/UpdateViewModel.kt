package app.update

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import api.request.CatalogClient
import app.update.data.Product
import app.updater.SuruRepository
import kotlinx.coroutines.launch

/**
 * The settings screen's update list: the products of the update server's release catalog.
 */
class UpdateViewModel(application: Application, suruRepository: SuruRepository) :
    AndroidViewModel(application) {

    private val catalogClient = CatalogClient(application, suruRepository)
    private val updates = MutableLiveData<List<Product>>()

    fun getUpdates(): LiveData<List<Product>> = updates

    /**
     * Fetches the catalog with the app's token and device id; the monitor's serial is not part of
     * the request. A failed request leaves the list as it was.
     */
    fun checkForUpdates(token: String?, androidId: String?, serial: String?) {
        viewModelScope.launch {
            catalogClient.fetchProducts(token, androidId)?.let { updates.value = it }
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
