/*
 * Sends a sign-up request and reports the outcome as a status code for the UI to observe. signUp
 * posts the request parameters through the repository to the sign-up URL from AppPreferences. It
 * then decodes the JSON reply into a LoginResponse, publishes its status code and saves the
 * returned token. A network, parsing or non-success outcome publishes STATUS_INVALID's code
 * instead.
 */
package suru

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.auth.LoginResponse
import app.media.AppPreferences
import app.ui.DebugToast.showDebugToast
import app.updater.SuruRepository
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.json.JSONObject

class SignUpViewModel(application: Application, private val suruRepository: SuruRepository) :
    AndroidViewModel(application) {

    /**
     * Each path through signUp sets this exactly once, on the main thread that viewModelScope
     * uses.
     */
    val result: MutableLiveData<Int> = MutableLiveData<Int>()

    fun signUp(email: String, token:String, identifier: String) {
        viewModelScope.launch {
            // An exception while building or sending the request becomes a Failure, so it reaches
            // the same else branch as a failed response.
            val result = try {
                val body = LoginResponse.Companion.buildRequestParams(email, token, identifier)
                suruRepository.request(AppPreferences.getSignUpUrl(getApplication()), body)
            } catch (e: Exception) {
                app.updater.Result.Failure(Exception("Network request failed"))
            }
            if (result is app.updater.Result.Success<*>) {
                val responseData = try {
                    val jsonString = (result.data as JSONObject).toString()
                    Json.Default.decodeFromString(LoginResponse.Companion.serializer(), jsonString)
                } catch (e: Exception) {
                    // If the data is not a JSONObject or does not match the serializer, the result
                    // is invalid and no token is saved.
                    this@SignUpViewModel.result.value = LoginResponse.ResponseStatus.STATUS_INVALID.code
                    return@launch
                }
                showDebugToast(getApplication(),"${(result.data as JSONObject).toString()} ID: $identifier")
                // Observers are notified synchronously by this assignment, so they run before the
                // token below is saved.
                this@SignUpViewModel.result.value = responseData.statusCode
                AppPreferences.setToken(getApplication(), responseData.token)
            } else {
                this@SignUpViewModel.result.value = LoginResponse.ResponseStatus.STATUS_INVALID.code
            }
        }
    }

    class SignUpViewModelFactory(
        private val application: Application,
        private val suruRepository: SuruRepository
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored and a SignUpViewModel is always returned, so the factory must only
         * be asked for that class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SignUpViewModel(application, suruRepository) as T
        }
    }
}
